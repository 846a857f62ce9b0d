/*
 * Shows configured web content in a pull-to-refresh WebView: a fetched HTML page, an OpenContent
 * list built from asset templates, or an RSS article rendered as inline HTML. Most paths fetch
 * through ReadWebPageAsyncTask, which copies WebView cookies into the shared HTTP client,
 * downloads the body, passes it through CommandHandler and parseCmdsInHTML, then loads it with
 * loadDataWithBaseURL. Link taps go through m_wvc, which rewrites custom schemes, sends PDFs to
 * RetreivePdfTask and asks the static LinkClicked handler first. Constructors set different
 * subsets of widget, m_conf and m_Context, and the clients and tasks later read those shared
 * fields.
 */
package se.selrebex.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import se.selrebex.app.SAX.JSONParserOpenContent;
import se.selrebex.app.SAX.SaxParserConfigData;
import se.selrebex.app.SAX.SaxParserRSSData;
import se.selrebex.app.tables.En_Content;
import se.selrebex.app.tables.En_contentsManager;

/**
 * Extends PullToRefreshWebView, so getRefreshableView() supplies the WebView that every method
 * drives, and mHeaderLayout/mFooterLayout carry the pull labels each constructor sets.
 */
public class WidgetHTML4 extends PullToRefreshWebView {

	static final String tag = "WidgetHTML4";
	Dialog dialog;
	String myData;
	String parsedURL;
	public int iArticleIndex = -1;
	
	@Deprecated
	public String parseCmdsInHTML(String htmlString)
	{	
		// The stages below run in a fixed order, and each works on the output of the one before:
		// command handler, link rewrite, npr get_value, plain get_value, getTableAsHTML, then the
		// camera input. A value inserted by an earlier stage can therefore still be matched by a
		// later one.
		String retString = htmlString;
		
		// Apply CMDs
		retString = CommandHandler.ApplyCommandsStatic(m_Context, new String[] { retString }, null)[0];
		
		// If we're looking at a connect-widget:
		if(widget != null && widget.destinations != null && widget.destinations.size() > 0) {
			retString= retString.replaceAll("<a([^>]*)href=\"http://","<a$1href=\"mghttp://");	
		}
		
		if(retString.indexOf("{cmd:get_value(npr://") != -1) {
			Log.d(tag, "Caught cmd:get_value(npr://");
			
			// Only the first npr get_value command in the string is handled; any further ones stay
			// as text for the later stages.
			int pos = retString.indexOf("{cmd:get_value(npr://");
			String cmd1 = retString.substring(pos);
			Log.d(tag, "cmd1: "+cmd1);
			
			int pos2 = cmd1.indexOf("(npr://");
			int pos3 = cmd1.indexOf(")");
			String cmd2 = cmd1.substring(0, pos3+2);
			String path = cmd1.substring(pos2+7,pos3);
			Log.d(tag, "cmd2: "+cmd2);
			Log.d(tag, "path: "+path);
			
			// The path must have at least four "/" segments; segment 2 is ignored. For
			// "p1/w2/x/Body" the lookup field is "p1_w2_Body". A path with fewer segments throws
			// ArrayIndexOutOfBoundsException here.
			String pathComponents[] = path.split("/");
			String page = pathComponents[0];
			String widget = pathComponents[1];
			String scopeVariable = pathComponents[3];

			String field = page + "_" + widget + "_" + scopeVariable;
			
			Log.d(tag, "field to get: " + field);
			if(m_Context == null) {
				Log.d(tag, "context was null");
			}
			// A "form" scope reads the live value from FormCache using the full path. Any other
			// scope reads the stored row for the built field name, and a missing row removes the
			// command from the text.
			if(scopeVariable.equals("form")) {	
				// This is a form-item. Thus, the original code shall be replaced by the 
				// dynamic value of that form-item, fetched from FormCache and then inserted into the 
				// returned retString which is similar to a javascript document.write anywhere
				
				// Get and return form item
				String source = FormCache.getInstance().GetValue(path);
				retString = retString.replace(cmd2,source);
				
			} else {
				En_contentsManager myManager = new En_contentsManager(m_Context);
				En_Content myContent = myManager.getRow(field);
				if(myContent != null) {
					String source = myContent.getBody();
					Log.d(tag, "jebemsource: "+source);
					retString = retString.replace(cmd2,source);
				} else {
					retString = retString.replace(cmd2,"");
				}
				
				myManager.close();
			}
			
		}
		
		// Process get_value. get_value has 2 parameters:
		// {cmd:get_value("HTML_Body", "content1_1_Body")}
		// {cmd:get_value("HTML_Body2", "content1_1_Subhead1")} 
		// first parameter determines the identifier for this field, 
		// and the second the name of the already downloaded dataset 
		// to use as a resource. I know this is code to perform "document.write"
		// anywhere in text.
			
		if(retString.indexOf("{cmd:get_value") != -1) {		
			Log.d(tag, "Caught cmd:get_value");	
			
			En_contentsManager myManager = new En_contentsManager(m_Context);
			// The lazy groups split at the first comma and the first ")}". group(2) goes to getRow
			// exactly as written, with no trimming: for {cmd:get_value("A", "B")} it is ` "B"`,
			// with the leading space and the quotes.
			Pattern p = Pattern.compile("\\{cmd:get_value\\((.*?),(.*?)\\)\\}");
			Matcher m = p.matcher(retString);
			// The matcher scans the string as it was before the loop, because reassigning
			// retString does not change it. String.replace swaps every identical occurrence, so a
			// repeated command is filled on its first match and later matches replace nothing.
			while (m.find()) {
				En_Content myContent = myManager.getRow(m.group(2));
				
				if(myContent != null) {
					String source = myContent.getBody();
					Log.d(tag, "replacing " + m.group(0) + " with " + source);
					retString = retString.replace(m.group(0), source);
				} else {
					retString = retString.replace(m.group(0), "");				
				}
			}
			myManager.close();
		}
		
		Log.d(tag,"retString is now string is: "+retString);
		
		// Check if the string even contains our field of interest, if so, replace it 
		// with all items that are members of an external id...
		// {cmd:getTableAsHTML(npr://HTML_Body1, <tr><td><font size="2">{Overskrift_Mellantid}: </td><td><font size="2">{Text_Mellantid}</td></tr>, false)}
		//{cmd:getTableAsHTML(npr://HTML_Body1, <tr><td><font size="2">{}: </td></tr>, false)}
		if(retString.indexOf("{cmd:getTableAsHTML") != -1) {
			Log.d(tag, "parseCmdsInHTML -> getTableAsHTML");
			
			// First, get the actual command, which is clean and thus will be nothing more 
			// than {cmd:getTableAsHTML(npr://HTML_Body1, <tr><td><font size="2">{Overskrift_Mellantid}: </td><td><font size="2">{Text_Mellantid}</td></tr>, false)}
			// We will get it by looking for the main-command:
			int pos = retString.indexOf("{cmd:getTableAsHTML");
			// cmd is everything from the command to the end of the page. Splitting on every comma
			// means the row template in the second parameter must not contain a comma of its own.
			String cmd = retString.substring(pos);
			String head = retString.substring(0, pos);
			
			// The three parameters are at this point separated by a comma, so let us split the 
			// cmd into its three parameters:
			String [] pathComponents = cmd.split(",");
			
			// We will get
			// 1. the reference URL
			String param1 = pathComponents[0];
			
			// 2. the HTML-body to be looped for each external identifier
			String param2 = pathComponents[1];

			// 3. a boolean
			String param3 = pathComponents[2];
			
			// The reference URL is cut to start at its first "http". The first parameter must
			// contain that text, or substring(-1) throws.
			pos = param1.indexOf("http");
			param1 = param1.substring(pos);
			
			// Cut the third parameter down to the part before </body>
			param3 = param3.substring(1, param3.indexOf("</body>") - 2);
			
			En_contentsManager myManager = new En_contentsManager(m_Context);
			// For each external id linked to the reference URL, one copy of the row template is
			// appended and its {Title} placeholders are filled. Example: ids [A, B] and template
			// "<tr><td>{Name}</td></tr>", with Name=Ann for A and Name=Bo for B, give two rows,
			// Ann then Bo.
			ArrayList<String> extIds = myManager.getListOfIdsFromRefUrl(param1);
			
			String valueString = "";
			// Go through ALL external identifiers to get each value for each individual field_name...
			for(String extId: extIds) {
				valueString += param2;
				
				ArrayList<En_Content> content = myManager.getRowsWithExtId(extId);
				
				for(En_Content elem : content) {
					String fieldName = "{"+elem.getTitle()+"}";
					// The replacement runs over the whole accumulated string. A placeholder that
					// stays unfilled for an earlier id is therefore filled by the next id that has
					// a row with that title.
					valueString = valueString.replace(fieldName, elem.getBody());
				}
			}
			retString = valueString;
			
			// The generated rows are cut just before their last ")" and also lose the character in
			// front of it. If the rows contain no ")", nothing is cut.
			if(retString.lastIndexOf(")") != -1) {
				retString = retString.substring(0, retString.lastIndexOf(")")-1);
			}
			// The page is rebuilt as the text before the command, the rows, and everything from
			// the first "</body>" after the command. Any other text between the command and
			// "</body>" is dropped, and a page without "</body>" after the command throws.
			retString = head + retString + cmd.substring(cmd.indexOf("</body>"));
			Log.d(tag,"getTableAsHTML retString: "+retString);
			myManager.close();
		}
		
		if(retString.indexOf("input type=\"camera\"") != -1) {
			Log.d(tag, "parseCmdsInHTML. Caught: input type=\"camera\"");
			retString = inputTypeCamera(retString);
		}
		
		Log.d(tag,"returned string is: "+retString);

		return retString ;
	}
	
	private String inputTypeCamera(String str) {
		Log.d(tag, "inputTypeCamera()");
		
		// The tag must appear exactly as <input type="camera" with that spacing and quoting. The
		// caller's check omits the "<", so any other form fails here.
		int start = str.indexOf("<input type=\"camera\"");
		String temp = str.substring(start, str.length());
		// If the tag has a name="attachment" attribute and "</input>" follows within 40
		// characters, the replaced span runs through "</input>" (8 characters). Otherwise it ends
		// at the first ">". A missing attribute makes the search start at the tag itself.
		int end = Math.max(temp.indexOf("name=\"attachment\""), 0);
		if (temp.substring(end, Math.min(end+40, temp.length())).contains("</input>")) {
			end = temp.indexOf("</input>")+8;
		} else {
			end = temp.indexOf(">")+1;
		}
		String strToReplace = temp.substring(0, end);
		
		String name = "attachment";
				
		String value = "loadImage";
		
		String cameraBtnPath = "\"file:///android_asset/camerabutton.png\"";
		String firstString = "<a href=\"npr://camera//pickimage\">";
		String secondString = "<img src="+cameraBtnPath+" /></a><input type=\"hidden\" name=\""+name+"\" value="+value+"/></input>";
		
		System.out.println("firstString&secondString \n: "+firstString+secondString);
		String returnString = str.replace(strToReplace, firstString+secondString);
		return returnString;
	}
	
	/**
	 * Field initializers run after the superclass constructor, so getContext() is already
	 * available here.
	 */
	String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 

	ProgressDialog m_Progress = null;

	ReadWebPageAsyncTask mMyAsyncTask = null;
	
	/**
	 * One client is shared by every download from this widget. Each doInBackground replaces its
	 * cookie store with the WebView's cookies for the URL being fetched.
	 */
	DefaultHttpClient client = Util.getDefaultHttpClient();
	
	WebChromeClient m_wcc = new WebChromeClient() {
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
		
		// Geolocation is granted only to origins whose host matches the login URL or a widget
		// source. The final false means the choice is not retained, so the prompt is checked again
		// on each request.
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
					// Allow geolocation for the config's login and source hosts only
					callback.invoke(origin, isConfiguredHost(Uri.parse(origin).getHost(), ((ApplicationMediaGuru) getContext()
							.getApplicationContext()).GetConf().global), false);
			}
	};

	WebViewClient m_wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String uri_str)
		{
			// Fetched only for the log line; it does not affect routing.
			String cookies = CookieManager.getInstance().getCookie(uri_str);
			Log.d(tag,"ASYNC shouldOverrideURLLoading: " + uri_str + ", cookies present: "+ (cookies != null));
			
			
			boolean changedTheURL = false;
			if(uri_str.startsWith("npr://")) {
					myWebView.loadUrl("about:blank");
					changedTheURL = true;
			}
		
			
			if(uri_str.startsWith("mghttp://")) {
				uri_str = uri_str.substring(2);
				changedTheURL = true;
			} 

			if(uri_str.startsWith("ahttp://")) {
				Log.d(tag,"shouldOverrideURLLoading Replacing ahttp to http");
				uri_str = uri_str.substring(1);
				changedTheURL = true;
			}
			
			if(uri_str.endsWith(".pdf")) {
				new RetreivePdfTask().execute(uri_str);
				return true;
			}
			
			boolean myReturnValue = true;

			shouldReadWebPageAsync = true;
			// Returning true keeps the WebView from loading the URL. Only the last branch returns
			// false and lets the WebView navigate by itself. A handled URL marks the widget as at
			// home. If it also holds a {cmd: template, the expanded URL is fetched again through
			// the async reader.
			if (myLinkClickHandler != null && myLinkClickHandler.OnLink(uri_str, m_conf)) {
				Log.d(tag,"GenCard.shouldOverrideURLLoading returning true " + uri_str);
				m_bAtHome = true;
				if(uri_str.contains("{cmd:")) {
					String[] slArray = {uri_str};
					String[] resultArray = CommandHandler.ApplyCommandsStatic(m_Context, slArray, null);
					Log.d(tag,"GenCard.resultArray: "+resultArray[0]);
					uri_str = resultArray[0];
					ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
					myAsyncTask.execute(resultArray);
					
					Log.d(tag,"GenCard.shouldOverrideURLLoading returning true " + uri_str);
				}

			} else if(uri_str.contains("{cmd:")) {
				// Add support for "cmd-uris", convert "{....}" to real command.
				String[] slArray = {uri_str};
				String[] resultArray = CommandHandler.ApplyCommandsStatic(m_Context, slArray, null);
				Log.d(tag,"GenCard.resultArray: "+resultArray[0]);
				uri_str = resultArray[0];
				ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
				myAsyncTask.execute(resultArray);
				
				Log.d(tag,"GenCard.shouldOverrideURLLoading returning true " + uri_str);
			} else
				if(changedTheURL) {
				Log.d(tag,"GenCard.shouldOverrideURLLoading returning true " + uri_str);
				// When a handler exists but declined in the first check, it is asked again here
				// with the rewritten URL, and its answer is ignored.
				if (myLinkClickHandler != null) {
									// Open if in link-handler
									myLinkClickHandler.OnLink(uri_str, m_conf);
							}
						else
						{
							// Open here if no link-handler.
							myWebView.loadUrl(uri_str);
						}
						
					
				} else {
					Log.d(tag,"GenCard.shouldOverrideURLLoading returning false " + uri_str);
					myReturnValue = false;
				}
			return myReturnValue;
		}
	
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Credentials are supplied only for configured hosts. Any other host gets the default
			// WebViewClient response to the auth request.
			if (!proceedWithLogin(handler, host)) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
				
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Only the sync call has an effect: it persists cookies the page set, so the next
			// doInBackground can copy them into the HTTP client. The first two results are
			// discarded.
			WidgetHTML4.this.client.getCookieStore().getCookies();
			CookieManager.getInstance().getCookie(url);
			CookieSyncManager.getInstance().sync();
		    Log.v(tag, "GenCard.onPageStarted.url finished: "+ url);
		}
		
		// Each cookie for the domain is written back. A plain name=value pair keeps its value, and
		// a token that does not split into exactly two parts on "=" gets an empty value. For
		// example, "a=1; b=x=y" rewrites "a=1;" and "b=;".
		public void clearCookies (String domain)
		{
			CookieSyncManager.createInstance(m_Context);
			CookieManager cookieManager = CookieManager.getInstance();
			String[] cookies = cookieManager.getCookie(domain).split(";");
			for (int i = 0 ;i < cookies.length; i++) {
				String[] cookieParts = cookies[i].split("=");
				if (cookieParts.length == 2)
					cookieManager.setCookie(domain, cookieParts[0].trim() + "=" + cookieParts[1] + ";");
				else
					cookieManager.setCookie(domain, cookieParts[0].trim() + "=;");
			}
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			String cookies = CookieManager.getInstance().getCookie(url);
			Log.d(tag,"ASYNC onPageStarted: " + url + ", cookies present: "+ (cookies != null));
			
			// With formCache on, every started URL feeds FormCache.SetValueFromURL, and navigation
			// is not reported. Otherwise a page other than the first source's contentURL is
			// reported to the link handler, and the handler's answer is only logged.
			if(m_conf != null && m_conf.formCache) {
				Log.d(tag,"m_conf != null && m_conf.formCache");
				
				FormCache fc = FormCache.getInstance();
				fc.SetValueFromURL(m_conf, url);
			} else {
				Log.d(tag,"ELSE-part");
				if(m_conf == null) {
					Log.d(tag, "m_conf was null!");
					return;
				}
				else
					if(!m_conf.formCache) {
					Log.d(tag, "formCache was false");
				}
				// Assumes the configuration has at least one source; get(0) throws on an empty
				// list.
				if( m_conf != null &&!url.equals(m_conf.sources.get(0).contentURL)) {
					oldURL = url;
					Log.d(tag,"GenCard.ELSE-PART AND m_CONF != null and m_conf.sources.get(0).contentURL not equals!");

					if (myLinkClickHandler != null && myLinkClickHandler.OnLink(url, m_conf)) {
						Log.d(tag,"GenCard.OnLink returned TRUE");
					} else {
						Log.d(tag,"GenCard.OnLink returned FALSE");
					}
				} else {
					Log.d(tag,"ELSE-part m_conf != null && !url.equals(m_conf.sources.get(0).contentURL)");
				}
			}
			 Log.d(tag, "GenCard.onPageStarted: reached end of onPageStarted");
		}
	};
	
	PullToRefreshWebView refreshView;
	WebView myWebView;
	private SaxParserConfigData.Page.Widget m_conf = null;
	/**
	 * Read by the context button override, which is enabled only while this is false. In the code
	 * shown, it is only ever set back to true.
	 */
	private Boolean m_bAtHome = true;

	/**
	 * Set to true after each navigation and fetch, and by sleepThenSetBools. It is read only
	 * through its getter.
	 */
	boolean shouldReadWebPageAsync;
	public boolean isShouldReadWebPageAsync() {
		return shouldReadWebPageAsync;
	}

	public void setShouldReadWebPageAsync(boolean shouldReadWebPageAsync) {
		this.shouldReadWebPageAsync = shouldReadWebPageAsync;
	}

	
	/**
	 * Implementations return true when they have taken over the URL. shouldOverrideUrlLoading then
	 * keeps the WebView from loading it.
	 */
	public interface LinkClicked {
		boolean OnLink(String url, SaxParserConfigData.Page.Widget conf);
	}

	/**
	 * Static, so one handler serves every instance, and the last SetOnLinkListener call wins.
	 */
	static LinkClicked myLinkClickHandler = null;

	public static void SetOnLinkListener(LinkClicked lc) {
		myLinkClickHandler = lc;
	}
	
	public LinkClicked getMyLinkClickHandler() {
		return myLinkClickHandler;
	}

	void SetAuthHandler() {
		// This replaces the whole WebViewClient with one that only answers auth requests. Link
		// routing and page callbacks from m_wvc are active only if InitWebContent or
		// InitRssArticle installs m_wvc afterwards. For OpenContent widgets this auth-only client
		// stays in place.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				if (!proceedWithLogin(handler, host)) {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
		});
	}

	/**
	 * Answers an auth request from the login host or a source host with the config's login.
	 */
	boolean proceedWithLogin(HttpAuthHandler handler, String host) {
		// Credentials come from the global configuration on the application object, so every
		// configured host receives the same login user and password.
		SaxParserConfigData.Global g = ((ApplicationMediaGuru) getContext()
				.getApplicationContext()).GetConf().global;
		if (!isConfiguredHost(host, g)) {
			return false;
		}
		handler.proceed(g.loginUser, g.loginPassword);
		return true;
	}

	/**
	 * Hosts are compared case-insensitively with the host of the trimmed login URL and of each
	 * source contentURL. With no widget set, only the login host matches, and a null host never
	 * matches.
	 */
	private boolean isConfiguredHost(String host, SaxParserConfigData.Global g) {
		if (host == null) {
			return false;
		}
		if (g.loginURL != null && host.equalsIgnoreCase(Uri.parse(g.loginURL.trim()).getHost())) {
			return true;
		}
		if (widget != null && widget.sources != null) {
			for (SaxParserConfigData.Page.Widget.Source s : widget.sources) {
				if (s.contentURL != null && host.equalsIgnoreCase(Uri.parse(s.contentURL.trim()).getHost())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds the last started URL that differed from the first source, as recorded by
	 * onPageStarted.
	 */
	String oldURL;
	
	boolean asyncDone;
	
	/**
	 * Layout-inflated variant: no WebViewClient is installed and no content is loaded. m_Context
	 * and widget stay null.
	 */
	public WidgetHTML4(Context context, AttributeSet attr) {
		super(context, attr);
		
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();

		Log.d(tag, "Constructor WidgetHTML inflater");

		myWebView = getRefreshableView();
		myWebView.setHorizontalScrollBarEnabled(false);

		urlList = new LinkedList<String>();

		oldURL = "";
	}

	
	/**
	 * initialString is both the pull label and the URL fetched by the async reader. Without a
	 * widget, onAttachedToWindow skips its reloads.
	 */
	public WidgetHTML4(Context context, String initialString) {
		super(context, initialString);
		
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		
		mHeaderLayout.mPullLabel = initialString;
		mHeaderLayout.mReleaseLabel =
				((ApplicationMediaGuru) getContext().getApplicationContext())
						.Translate("Release-to-update");
		mHeaderLayout.mRefreshingLabel =
				((ApplicationMediaGuru) getContext().getApplicationContext())
						.Translate("Loading");

		mFooterLayout.mPullLabel =
				((ApplicationMediaGuru) getContext().getApplicationContext())
						.Translate("Pull-down-to-update");
		mFooterLayout.mReleaseLabel =
				((ApplicationMediaGuru) getContext().getApplicationContext())
						.Translate("Release-to-update");
		mFooterLayout.mRefreshingLabel =
				((ApplicationMediaGuru) getContext().getApplicationContext())
						.Translate("Loading");

		Log.d(tag, "Constructor (Context context)");

		m_Context = context;
		
		myWebView = getRefreshableView();

		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		KeyboardFix(getRefreshableView());

		myWebView.clearCache(true);
		
		ReadWebPageAsyncTask myAsyncTask = new ReadWebPageAsyncTask();
		myAsyncTask.execute(initialString);
	}
	
	Context m_Context;
	
	/**
	 * Loads sLink straight into the WebView instead of through the async reader, so the HTML
	 * commands are not expanded. m_Context is left null here.
	 */
	public WidgetHTML4(Context context, String sLink, String initialString) {
		super(context, initialString);


		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		
		mHeaderLayout.mPullLabel = initialString;
		mHeaderLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mHeaderLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		mFooterLayout.mPullLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Pull-down-to-update");					
		mFooterLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mFooterLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		Log.d(tag, "Constructor (Context context, String sLink)");
		
		myWebView = getRefreshableView();
		myWebView.setHorizontalScrollBarEnabled(false);
		
			
		
		
		SetAuthHandler();

		urlList = new LinkedList<String>();
		KeyboardFix(myWebView);

		
		oldURL = "";

		Log.d(tag, "Constructor WidgetHTML " + sLink);
		adjustZoom();
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setJavaScriptEnabled(true);

		Log.d(tag, "loadURL sLink: " + sLink);
		myWebView.loadUrl(sLink);
	}

	
	public WidgetHTML4(Context context, String a_feedURL, String initialString, SaxParserConfigData.Page.Widget widgetConf) {
		super(context, initialString);


		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		
		mHeaderLayout.mPullLabel = initialString;
		mHeaderLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mHeaderLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		mFooterLayout.mPullLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Pull-down-to-update");					
		mFooterLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mFooterLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		Log.d(tag, "Constructor (Context context)");

		m_Context = context;

		// widget must be set before InitWebContent so that setUserAgent inside it sees the
		// configuration. The page fetched is a_feedURL, not the source's contentURL.
		widget = widgetConf;
		myWebView = getRefreshableView();
		InitWebContent(widgetConf);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		KeyboardFix(getRefreshableView());

		myWebView.clearCache(true);
		
		ReadWebPageAsyncTask myAsyncTask = new ReadWebPageAsyncTask();
		myAsyncTask.execute(a_feedURL);
	}

	SaxParserConfigData.Page.Widget widget;
	  
	@SuppressWarnings("static-access")
	public WidgetHTML4(Context context, SaxParserConfigData.Page.Widget conf, String initialString) {
		super(context, initialString);
		
		

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		
		mHeaderLayout.mPullLabel = initialString;
		mHeaderLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mHeaderLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		mFooterLayout.mPullLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Pull-down-to-update");					
		mFooterLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mFooterLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		// refreshView must be set before setBoolsForWidgetHTML4, which calls
		// setPullToRefreshEnabled on it.
		refreshView = this;
		Log.d(tag, "Constructor (Context context, SaxParserConfigData.Page.Widget conf)");
		
		myWebView = getRefreshableView();
		myWebView.setHorizontalScrollBarEnabled(false);
		
		
		// Set a listener to be invoked when the list should be refreshed.
		this.setOnRefreshListener(defaultOnRefreshListener);
		
		widget = conf;
		urlList = new LinkedList<String>();
		oldURL = "";
		shouldReadWebPageAsync = true;
		asyncDone = false;
		
		// Overwritten at once by setBoolsForWidgetHTML4 from the configuration.
		forceReload = true;
		
		setBoolsForWidgetHTML4(widget);		

		adjustZoom();
		setUserAgent();
		
		// The auth-only client installed here is replaced by m_wvc when the type is HTML5, because
		// InitWebContent runs later. OpenContent widgets keep the auth-only client.
		SetAuthHandler();
		KeyboardFix(getRefreshableView());

		m_Context = context;
		Log.d(tag,"conf type = "+ conf.type);
		// HTML5 widgets fetch their first source asynchronously. OpenContent widgets are built
		// from templates right away, and any other type loads nothing.
		if(conf.type.equals("HTML5")) {
			InitWebContent(conf);
			shouldReadWebPageAsync = true;
			asyncDone = false;
			if(widget != null && widget.sources.size() > 0) {
				ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
				myAsyncTask.execute(widget.sources.getFirst().contentURL);
			}
		} else if(conf.type.equals("OpenContent")) {
			InitOpenContent(context, conf);

		}
		
		// This replaces the focus listener installed on the WebView just above. When the
		// configuration is not scrollable, move events are consumed and the page cannot scroll.
		// Taps still pass through.
		myWebView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Swallow move events when the widget is not scrollable
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					return !scrollable;
				return false;
			}
		});
		
		requestFocus(View.FOCUS_DOWN);
		// Returning false leaves the event to normal handling; the listener only makes sure this
		// view takes focus on press or release.
		setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_UP:
	                if (!v.hasFocus()) {
	                    v.requestFocus();
	                }
	                break;
	            }
	            return false;
	        }
	    });

	}

	
	public WidgetHTML4(Context context, SaxParserRSSData Data, String styleCSSURL, Boolean bWebContent, String initialString) {
		super(context, initialString);

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		
		Log.d(tag, "zenko opening WidgetHTML4 1");

		mHeaderLayout.mPullLabel = initialString;
		mHeaderLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mHeaderLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		mFooterLayout.mPullLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Pull-down-to-update");					
		mFooterLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mFooterLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");


		Log.d(tag, "zenko Constructor (Context context, SaxParserRSSData Data, String styleCSSURL, Boolean bWebContent)");
		
		myWebView = getRefreshableView();
		myWebView.setHorizontalScrollBarEnabled(false);
		
		
		m_Context = context;

		SetAuthHandler();
		KeyboardFix(myWebView);

		urlList = new LinkedList<String>();

		Log.d(tag, "zenko is webcontent: " + bWebContent);

		// Without web content, the article is rendered from the feed item itself. Otherwise
		// Data.sLink is fetched, and a link ending in .pdf is downloaded and opened instead of
		// loaded. widget stays null here, so the PDF task shows no progress indicator.
		if (bWebContent == false) {
			InitRssArticle(Data, styleCSSURL);
		} else {

			adjustZoom();
			myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			Log.d(tag,"zenko Data.sLink 2, url to open: " + Data.sLink);
			
			if(Data.sLink.endsWith(".pdf")) {
				new RetreivePdfTask().execute(Data.sLink);
			}
			else {
			ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
			myAsyncTask.execute(Data.sLink);
			}
			
		}
		requestFocus(View.FOCUS_DOWN);
		setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_UP:
	                if (!v.hasFocus()) {
	                    v.requestFocus();
	                }
	                break;
	            }
	            return false;
	        }
	    });


	}

	

	public WidgetHTML4(Context context, SaxParserRSSData Data, String styleCSSURL, Boolean bWebContent,
			String initialString, SaxParserConfigData.Page.Widget conf) {
	
		super(context, initialString);

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		
		// Unlike the previous variant, m_conf and widget are set, so onPageStarted and the PDF
		// progress use this configuration.
		m_conf = conf;
		widget = conf;
		m_Context = context;
		mHeaderLayout.mPullLabel = initialString;
		mHeaderLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mHeaderLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		mFooterLayout.mPullLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Pull-down-to-update");					
		mFooterLayout.mReleaseLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Release-to-update");
		mFooterLayout.mRefreshingLabel = ((ApplicationMediaGuru) getContext().getApplicationContext()).Translate("Loading");

		Log.d(tag, "Constructor (Context context, SaxParserRSSData Data, String styleCSSURL, Boolean bWebContent)");

		myWebView = getRefreshableView();
		myWebView.setHorizontalScrollBarEnabled(false);
		
		
		SetAuthHandler();
		KeyboardFix(myWebView);
		oldURL = "";

		urlList = new LinkedList<String>();

		 

		if (bWebContent == false) {
			InitRssArticle(Data, styleCSSURL);
		} else {

			adjustZoom();
			myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			Log.d(tag,"Data.sLink 1: " + Data.sLink);
			ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
			// The web-content path fetches the widget's first source, not Data.sLink.
			myAsyncTask.execute(widget.sources.getFirst().contentURL);
		}

		
		
		requestFocus(View.FOCUS_DOWN);
		setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_UP:
	                if (!v.hasFocus()) {
	                    v.requestFocus();
	                }
	                break;
	            }
	            return false;
	        }
	    });

	}

	List<String> urlList;

	

	/**
	 * Splits on ";" and then on "=". A name keeps any leading space, so "a=1; b=2" gives the names
	 * "a" and " b". A token without exactly one "=" becomes a cookie with a null value. Every
	 * cookie is given the passed domain.
	 */
	public static BasicCookieStore getCookieStore(String cookieString, String domain) {
		String[] cookieValues = cookieString.split(";");
		BasicCookieStore cookieStore = new BasicCookieStore();
		Log.d(tag, "cookieStore: "+ cookieValues.length + " cookies");
		
		
		for (int i = 0; i < cookieValues.length; i++)
		{
			String[] cookieParts = cookieValues[i].split("=");
			
			BasicClientCookie cookie;
			if (cookieParts.length == 2)
				cookie = new BasicClientCookie(cookieParts[0],
						cookieParts[1]);
			else
				cookie = new BasicClientCookie(cookieParts[0], null);
			cookie.setDomain(domain);
			cookieStore.addCookie(cookie);
		}
		return cookieStore;
	}

	/**
	 * Set to true by InitWebContent and reset to false by sleepThenSetBools. It decides whether
	 * onAttachedToWindow reloads again when forceReload is set.
	 */
	boolean reloadCompleted;
	
	@Override
	protected void onAttachedToWindow() {
		//Check force-reload:
		
		if(widget != null && widget.sources != null) {
			// A refetch happens only once the WebView already has a URL, and then if forceReload
			// is set or the URL differs from the first source.
			if(myWebView.getUrl() != null) {
				Log.v(tag, "onAttachedToWindow: loadURL contentURL");
				if(forceReload || !myWebView.getUrl().equals(widget.sources.getFirst().contentURL)) {
					ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
					myAsyncTask.execute(widget.sources.getFirst().contentURL);
				}
			}
		}
				
		// Can start a second fetch in the same attach. widget is used without a null check here;
		// forceReload is only set to true by setBoolsForWidgetHTML4, which runs in the constructor
		// that also sets widget.
		if(forceReload && !reloadCompleted) {
			Log.v(tag, "onAttachedToWindow: forceReload==TRUE. Reloading / executing myWebView.reload().");
			ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
			myAsyncTask.execute(widget.sources.getFirst().contentURL);
		} else { 
			Log.v(tag, "onAttachedToWindow: forceReload==FALSE. Won't reload.");
		}
		
		if(widget != null && widget.zoomLevel != null) {
			Log.d(tag,"onAttached: widget.zoomLevel was NOT null! calling adjustZoom!");
			adjustZoom();
		}
		
		super.onAttachedToWindow();
	}

	private void setUserAgent() {
		Log.v(tag, "setUserAgent!");
		if(widget != null && widget.userAgent != null) {
			Log.v(tag, "setUserAgent. widget.userAgent has values, setting it to: "+widget.userAgent);
			// An empty configured agent leaves the WebView's default user agent in place.
			if(!widget.userAgent.equalsIgnoreCase("")) {
				myWebView.getSettings().setUserAgentString(widget.userAgent);
			}
		}
	}

	class ReadWebPageAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			
			Log.d(tag, "widget.progressImage: "+(widget == null ? null : widget.progressImage));
			
			// Set HTML5 settings.
			Log.d(tag,"setting html5 settings");
			// Runs on the UI thread before the download, so storage, geolocation and JavaScript
			// are on before the fetched HTML is loaded.
			myWebView.getSettings().setAppCacheEnabled(true);
			myWebView.getSettings().setDatabaseEnabled(true);
	        myWebView.getSettings().setDomStorageEnabled(true);
	        myWebView.getSettings().setGeolocationEnabled(true);
			myWebView.getSettings().setJavaScriptEnabled(true);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String response = "";
			
			Log.d(tag, "Starting ReadWebPageAsyncTask.doInBackground download");
											
			CookieSyncManager.getInstance().sync();
			// The URL is first passed through CommandHandler.ApplyCommandsStatic, and its first
			// result is what gets fetched. It is stored in the task's own url field so that
			// onPostExecute can use it as the base URL.
			url = params[0];

			String[] slArray = { url };
			url = CommandHandler.ApplyCommandsStatic(m_Context, slArray, null)[0];

			Log.v(tag, "Started reading webPage ASYNC: " + url);

			HttpGet lHttpGet = new HttpGet(url.trim());
			try {
				String domain = Util.getDomainName(url);
				Log.d(tag, "my domain is " + domain);

				// The WebView's cookies for this URL are copied into the shared client. The fetch
				// then carries the same session as pages loaded in the WebView.
				String cookieList = CookieManager.getInstance().getCookie(url); // Get the cookies
				Log.d(tag, "cookies present: " + (cookieList != null));
				if (cookieList != null)
				{
					BasicCookieStore lCS = getCookieStore(cookieList, domain);

					WidgetHTML4.this.client.setCookieStore(lCS);
				}

				// Download the page with the shared client
				
				HttpResponse lHttpResponse = client.execute(lHttpGet);
				
				InputStream content = lHttpResponse.getEntity().getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// Every line gets a "\n", so CRLF endings become LF and the text always ends with
				// a newline. On any exception, the task returns whatever was read up to that
				// point, which may be "".
				while ((line = reader.readLine()) != null)
					response += line + "\n";

			} catch (Exception e) {
				e.printStackTrace();
			}
		Log.d(tag, "GenCard.response " + response);
		
			return response;
		}

		String parsedResult;
		
		String url;
		
		@Override
		protected void onPostExecute(String result) {
		
			Log.v(tag, "ReadWebPageAsyncTask is done reading.");
			CookieSyncManager.getInstance().sync();
            CommandHandler cmdH = new CommandHandler();
            // The command handler reports back through this callback. The page is loaded only
            // after CommandFinished runs, and then only after parseCmdsInHTML has also processed
            // the result.
            cmdH.m_Callback = new CommandHandler.CallbackInterface() {
				
				@Override
				public void CommandFinished(String[] Results, Object extra) {
					parsedResult = Results[0];
					Log.d(tag,"CommandHandler.CommandFinished");
					Log.d(tag,"parsedResult onPostExecute: "+parsedResult);
					parsedResult = parseCmdsInHTML(parsedResult);

					String baseURL = "";
					URL myURL;
					try {
						myURL = new URL(url);
						
						baseURL = myURL.getProtocol() + "://" + myURL.getHost() + "/";
					} catch (MalformedURLException e) {
					}
					
					Log.d(tag,"Executing loadDataWithBaseURL " + baseURL);
					 
					shouldReadWebPageAsync = true;
					// The full fetched URL, not the host root, is passed as both base and history
					// URL, so relative links resolve against the page itself. A javascript: URL is
					// run with loadUrl, and the downloaded text is not shown.
					if (!url.startsWith("javascript:")) {
						myWebView.loadDataWithBaseURL(url, parsedResult, null, "utf-8", url);
					} else {
						myWebView.loadUrl(url);
					}
					 
					Log.v(tag, "tarvo result: " + parsedResult);
				}
			};
			
			
			String[] slArray = { result };
			cmdH.ApplyCommands(m_Context, slArray, null);

		}
	}

	public void InitOpenContent(Context context, SaxParserConfigData.Page.Widget conf) {
	
		// Exactly one source is required; otherwise nothing is loaded. The parser receives
		// soc.position - 1, so a configured position of 1 becomes 0.
		if(conf.sources.size() == 1) {
			Log.d(tag, "InitOpenContent. Valid number of sources for OpenContent widget!");

			SaxParserConfigData.Page.Widget.Source soc = conf.sources.getFirst();
			
			widget = conf;
			
			JSONParserOpenContent jp = new JSONParserOpenContent(NetworkUtil.getByteStream(soc.contentURL), ((ApplicationMediaGuru) context.getApplicationContext()).GetConf().global.loginURL, soc.position - 1, soc.limit);
									
	    	String sDataString = "";
			for (SaxParserRSSData data : jp.getData()) {
				try {
					// load content from opencontent-item-template.txt
		   			InputStream is = context.getAssets().open("opencontent-item-template.txt");
        			int size = is.available();
        			byte[] buffer = new byte[size];
	        		is.read(buffer);
	                is.close();

	                String text = new String(buffer);
	                text = text.replace("#headline#", data.sTitle);
	                text = text.replace("#leadin#", data.sDescription);
	                text = text.replace("#body#", data.sContent);
	                text = text.replace("#image#", data.sImageUrl);
	                
					sDataString = sDataString + text;
		   
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			// Load content from template... 
			myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			myWebView.getSettings().setJavaScriptEnabled(true);
			adjustZoom();
			setUserAgent();
			try {
	   			InputStream is = context.getAssets().open("opencontent-document-template.txt");
	        	int size = is.available();
	        	byte[] buffer = new byte[size];
	        	is.read(buffer);
		        is.close();

		        String text = new String(buffer);
       	
		        String css = CssCache.GetCachedCSS(soc.styleCSSURL);
		        // The document template receives the cached CSS, or an empty string if none is
		        // cached, plus the joined items. A null base URL gives the content no origin for
		        // relative links.
		        myWebView.loadDataWithBaseURL(null, text.replace("#cssdata#", css == null ? "" : css).replace("#content#", sDataString), "text/html", "utf-8", null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(tag, "InitOpenContent. Invalid number of sources for OpenContent widget!");
		}
		
	}
	
	public void InitWebContent(SaxParserConfigData.Page.Widget conf) {
		// reloadCompleted is set to true below in both branches, even when the source count is
		// wrong and nothing is configured.
		if(conf.sources.size() != 1) {
			Log.d(tag, "InitWebContent. Invalid number of sources for HTML widget!");
		} else {
			Log.d(tag, "InitWebContent. Valid number of sources for HTML widget!");
			
			myWebView.getSettings().setJavaScriptEnabled(true);
			
			myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			m_conf = conf;
			
			myWebView.getSettings().setLoadWithOverviewMode(true);
			myWebView.getSettings().setGeolocationEnabled(true);
			
			widget = conf;
			setUserAgent();
			
			setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
		
			SaxParserConfigData.Page.Widget.Source[] sourceListCopy = m_conf.getSources();
			Log.d(tag, "ContentURL: " + conf.sources.getFirst().contentURL + ", " + sourceListCopy[0].contentURL);
			if(sourceListCopy[0].contentURL.startsWith("ahttp://")) {
			}
	
			// Installing m_wvc and m_wcc here replaces the auth-only client from SetAuthHandler.
			// This step is what turns on link routing, page callbacks and geolocation prompts.
			myWebView.setWebViewClient(m_wvc);
			myWebView.setWebChromeClient(m_wcc);
			// The configuration's context button is enabled only after navigating away from home.
			// Clicking it marks the widget as at home again, which disables the button.
			conf.contextButtonOverride = new SaxParserConfigData.Page.Widget.ContextOverride() {
				public Boolean IsEnabled() {
					return (m_bAtHome == false);
				}
	
				public void OnClick() {
					m_bAtHome = true;
					SaxParserConfigData.Page.Widget.Source[] sourceListCopy = m_conf.getSources();
					
					Log.d(tag, "contextButtonOverride.OnClick");
					if(sourceListCopy[0].contentURL.startsWith("ahttp://")) {
					}
				}
	
				public Bitmap GetIcon() {
					return BitmapFactory.decodeResource(getResources(), R.drawable.btn_context_up);
				}
			};
		}
		Log.v(tag, "InitWebContent completed, set reloadCompleted to true");
		reloadCompleted = true;
	}

	public void InitRssArticle(SaxParserRSSData Data, String styleCSSURL) {
		String m_ArticleCSS = CssCache.GetCachedCSS(styleCSSURL);

		myWebView.setWebViewClient(m_wvc);
		myWebView.setWebChromeClient(m_wcc);
		pullDownToReload = false;
		
		Log.d(tag,"zenko InitRSSArticle: " + Data.sLink);
		// The article HTML is built inline: cached CSS, title, date only when its year is after
		// 2000, content (or description if content is empty), and author.
		myWebView.loadDataWithBaseURL(
				null,
				"<HTML><HEAD><STYLE>"+ m_ArticleCSS	+ "</STYLE></HEAD><BODY><H1>" 
						+ Data.sTitle
						+ "</H1>"
						+ (Data.m_calendar.get(GregorianCalendar.YEAR) > 2000 ? "<H6>"+ Data.getFormattedDate(true) + "</H6>": "") + "<P>"
						+ (Data.sContent.equals("") ? Data.sDescription: Data.sContent) + "</P><H5>"
						+ Data.sAuthor + "</H5></BODY></HTML>",
				"text/html", "utf-8", null);

		Log.d(tag, "zenko InitRssArticle. Scrolling to 0, 0");
		scrollTo(0, 0);

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
    /**
     * After the delay, a background thread clears reloadCompleted, so the next attach with
     * forceReload set fetches the page again.
     */
    protected void sleepThenSetBools(final int ms) {
        new Thread(new Runnable() {
                @Override
                public void run() {
                        try {
                                Thread.sleep(ms);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                        }
                        Log.d(tag,"GenCard.sleepThenSetBools!");
                        shouldReadWebPageAsync = true;
                        reloadCompleted = false;
                       
                        
                }
        }).start();
}

	/**
	 * onRefreshComplete is called right after the fetch starts, so the refresh header closes
	 * before the new page arrives.
	 */
	private final PullToRefreshBase.OnRefreshListener defaultOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		public void onRefresh() {
			Log.d(tag, "Refresh 1");
			
			ReadWebPageAsyncTask myAsyncTask =  new ReadWebPageAsyncTask();
			myAsyncTask.execute(widget.sources.getFirst().contentURL);
			onRefreshComplete();
		}
	};

	private void adjustZoom() {
		zoomHasBeenAdjusted = true;
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		
		// A scale of 0 leaves the initial scale to the WebView. It stays that way when zoomLevel
		// is missing, empty or below 0.1.
		myWebView.setInitialScale(0);
			
		if(widget != null && widget.zoomLevel != null) {	
			if (widget.zoomLevel.length() > 0) {
				double zoom = Double.parseDouble(widget.zoomLevel);
				if(zoom < 0.1) {
					Log.d(tag, "Adjust zoom. Zoom was 0, setting \"scale to fit\"");
				} else {
					Log.d(tag, "Adjust zoom. Zoom was greater than 0.0, setting the zoom level.");
					// A larger zoomLevel gives a smaller initial scale: 0.25 becomes 25 and then
					// setInitialScale(75). A non-numeric zoomLevel throws NumberFormatException.
					int zt = (int) (zoom * 100);
					myWebView.getSettings().setUseWideViewPort(true);
					Log.d(tag,"zoom for widget: " + widget.name + " is: " + zt + "%.");
					myWebView.setInitialScale(100 - zt); 
				}

			}
		}
		
	}

	boolean zoomHasBeenAdjusted;
	
	boolean forceReload;
	
	boolean scrollable;
	
	/**
	 * Each flag is true only for "yes" in any letter case; any other value turns it off.
	 * refreshView must already be set.
	 */
	private void setBoolsForWidgetHTML4(SaxParserConfigData.Page.Widget _widget) {
		if(_widget.getForceReload().equalsIgnoreCase("yes")) {
			forceReload = true;
		} else {
			forceReload = false;
		}

		if(_widget.getScrollable().equalsIgnoreCase("yes")) {
			scrollable = true;
		} else {
			scrollable = false;
		}

		if(_widget.getPullDownToReload().equalsIgnoreCase("yes")) {
			pullDownToReload = true;
			refreshView.setPullToRefreshEnabled(true); 
		} else {
			pullDownToReload = false;
			refreshView.setPullToRefreshEnabled(false); 
		}
		
		Log.v(tag,"setBoolsForWidgetHTML4. forceReload? "+forceReload+". scrollable? "+scrollable+". pullDownToReload? "+pullDownToReload+".");
	}

	
	/**
	 * On press or release, the WebView takes focus so that page inputs can receive keyboard input.
	 * Returning false leaves the touch to the WebView. This replaces any touch listener already on
	 * Target.
	 */
	public static void KeyboardFix(WebView Target) {
		
		Target.requestFocus(View.FOCUS_DOWN);
		Target.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

	}

	boolean pullDownToReload;
	
	public WebView getWebView() {
		return myWebView;
	}

	
	class RetreivePdfTask extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			// The progress display is chosen from widget.progressImage: a broadcast to show it
			// when set, otherwise a ProgressDialog. The finally block below makes the same choice
			// to dismiss it, and with no widget neither is used.
			if(widget != null) {
				if(!widget.progressImage.equalsIgnoreCase("")) {
						Log.d(tag, "Sending broadcast to ActivityMediaGuru to create GifWebViewActivity");
						Intent intent = new Intent("android.intent.action.SHOW");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("message", "show");
						intent.putExtra("path", widget.progressImage);
						m_Context.sendBroadcast(intent);
				} else {
						m_Progress = ProgressDialog.show(m_Context, null, ((ApplicationMediaGuru) getContext()
								.getApplicationContext()).Translate("Loading") + "...");
				}
			}
		}
		
		protected Void doInBackground(String... urls) {
		      try {
		    	Log.d(tag, "RetreiveFeedTask.doInBackground: " + urls[0]);
		
		      String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		
		      File folder = new File(extStorageDirectory, "pdf");
		      folder.mkdir();

		      // Every download overwrites the same pdf/Read.pdf on external storage, which is the
		      // path showPdf opens.
		      File file = new File(folder, "Read.pdf");
		     
		      try{
		         file.createNewFile();
		      }catch (IOException e)
		      {
		         e.printStackTrace();        
		      }
		    
		      FileOutputStream f = new FileOutputStream(file );

		        URL u = new URL(urls[0]);
		        
		        // User info in the URL installs a process-wide default Authenticator. The split
		        // happens when the authenticator is created, so "u:p" gives user u and password p,
		        // and later changes to myData do not affect it.
		        if(u.getUserInfo() != null) {
		        Log.d(tag, "auth data present in URL");
		        
		        myData = u.getUserInfo();
		        Authenticator.setDefault(new Authenticator() {
		        	String[] authData = myData.split(":");
		            public PasswordAuthentication getPasswordAuthentication() {
		                return new PasswordAuthentication(authData[0], authData[1].toCharArray());
		            }
		        });
		        }

		        HttpURLConnection c = (HttpURLConnection) u.openConnection();

		        InputStream in = c.getInputStream();

		        byte[] buffer = new byte[1024];

		        int len1 = 0;

		        while ( (len1 = in.read(buffer)) > 0 ) {

		            f.write(buffer,0, len1);

		        }

		        f.close();

		        // The viewer is started from this background thread once the file is fully
		        // written.
		        showPdf();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
				if(widget != null) {
					if(!widget.progressImage.equalsIgnoreCase("")) {
						Log.d(tag,"Sending broadcast to (finish) GifWebViewActivity");
						Intent intent = new Intent("android.intent.action.DISMISS");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("message", "dismiss");
						m_Context.sendBroadcast(intent);
					} else {
						m_Progress.dismiss();
					}
				}
        }

		return null;
		
	    }
	    
	    protected void onPostExecute() {
	    	Log.d(tag, "RetreiveFeedTask.onPostExecute");
	    }
	}

	public void loadBlankUrl() {
		myWebView.loadUrl("about:blank");

	}
	
	/**
	 * The resolver query is only logged; the viewer intent is started even when no activity can
	 * handle PDFs. Use canDisplayPdf to check first.
	 */
	public void showPdf()
	{
		File file = new File(Environment.getExternalStorageDirectory()+"/pdf/Read.pdf"); 

		PackageManager packageManager = m_Context.getPackageManager();

		Intent testIntent = new Intent(Intent.ACTION_VIEW);

		testIntent.setType("application/pdf");

		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() == 0) {
		Log.d(tag, "No activites to open for PDF");
		}

		Intent intent = new Intent(); 

		intent.setAction(Intent.ACTION_VIEW); 

		Uri uri = Uri.fromFile(file); 

		intent.setDataAndType(uri, "application/pdf"); 

		m_Context.startActivity(intent); 
	}

	/**
	 * True when at least one activity resolves ACTION_VIEW for application/pdf.
	 */
	public boolean canDisplayPdf() {
		PackageManager packageManager = m_Context.getPackageManager();

		Intent testIntent = new Intent(Intent.ACTION_VIEW);

		testIntent.setType("application/pdf");

		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {
			return true;

		} else {
			return false;
		}



	}

}
