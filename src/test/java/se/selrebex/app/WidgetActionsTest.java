/*
 * Robolectric tests of how a WidgetHTML4 reacts to its page: links handed to its WebViewClient, a
 * PDF download behind a login, HTTP login and geolocation prompts, and pull-down reloads, plus
 * GifWebActivity and CommonUtilities.displayMessage. The client callbacks are called directly. The
 * tests then check the view's last load, the requests served, broadcasts and started activities,
 * using waitFor to cover background work. The linked list gathers what listeners and handlers
 * received, so one toString comparison checks both content and order.
 */
package se.selrebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.BasicAuthenticator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.selrebex.app.SAX.SaxParserConfigData;

public class WidgetActionsTest extends AppTest {
	/**
	 * One string per call seen by the link listener, auth handler or geolocation callback. JUnit
	 * makes a new instance per test, so it starts empty in each.
	 */
	final List<String> linked = new ArrayList<String>();

	/**
	 * A null activity falls back to the application context. The PDF test needs a real Activity so
	 * it can read the viewer intent from that activity's shadow.
	 */
	WidgetHTML4 newsWidget(Activity activity, String page) {
		return new WidgetHTML4(activity == null ? app : activity, widget("news", page), "news");
	}

	@Test
	public void linksAreLeftConvertedHandedOnOrRead() throws Exception {
		WidgetHTML4 widget = newsWidget(null, serve("/home.html", "home"));
		WebView view = widget.getWebView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// An ordinary http link returns false, which leaves the WebView to load it itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://plain.example/page"));
		// The mghttp prefix is taken over, and the link is loaded into the same view as plain
		// http.
		assertTrue(client.shouldOverrideUrlLoading(view, "mghttp://plain.example/a"));
		assertEquals("http://plain.example/a", shadowOf(view).getLastLoadedUrl());

		String query = serve("/q", "answer");
		// A link holding a placeholder is fetched by the widget itself with the placeholder filled
		// in. Request 0 was the home page, so this one is at index 1.
		assertTrue(client.shouldOverrideUrlLoading(view, query + "?id={cmd:get_devicetoken}"));
		waitFor(() -> requests.size() == 2);
		assertEquals("/q?id=" + TOKEN, requests.get(1).getRequestURI().toString());

		// From here on, handed-on links reach this listener with the widget name, and it returns
		// true only for http urls. The ahttp link arrives without its leading a.
		WidgetHTML4.SetOnLinkListener((url, conf) -> linked.add(url + " " + conf.name) && url.startsWith("http"));
		assertTrue(client.shouldOverrideUrlLoading(view, "ahttp://plain.example/b"));
		assertTrue(client.shouldOverrideUrlLoading(view, "npr://camera//pickimage"));
		// The camera link is expected to reach the listener twice, and the view ends on
		// about:blank.
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
		assertEquals("[http://plain.example/b news, npr://camera//pickimage news, npr://camera//pickimage news]", linked.toString());
	}

	@Test
	public void pdfIsDownloadedWithTheUrlLoginAndOpened() throws Exception {
		// Only reader/secret passes this basic-auth check, so the download works only if the url's
		// user info is sent as credentials.
		context("/doc.pdf", "%PDF-1.4 sample").setAuthenticator(new BasicAuthenticator("docs") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals("reader") && password.equals("secret");
			}
		});
		String pdf = url("/doc.pdf").replace("http://", "http://reader:secret@");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WidgetHTML4 widget = newsWidget(activity, serve("/home.html", "home"));
		shadowOf(widget.getWebView()).getWebViewClient().shouldOverrideUrlLoading(widget.getWebView(), pdf);
		// Two broadcasts mark the end of the download: SHOW with the progress image path, then
		// DISMISS.
		waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 2);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().getPath().endsWith("/pdf/Read.pdf"));
		assertEquals("%PDF-1.4 sample", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("android.intent.action.SHOW", broadcasts.get(0).getAction());
		assertEquals("/android_asset/progress.gif", broadcasts.get(0).getStringExtra("path"));
		assertEquals("android.intent.action.DISMISS", broadcasts.get(1).getAction());

		SaxParserConfigData.Page.Widget plain = widget("news", url("/home.html"));
		// With no progress image, a Loading... dialog is shown instead and no broadcast is added.
		plain.progressImage = "";
		WidgetHTML4 withDialog = new WidgetHTML4(activity, plain, "news");
		shadowOf(withDialog.getWebView()).getWebViewClient().shouldOverrideUrlLoading(withDialog.getWebView(), pdf);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(dialog).getMessage());
		waitFor(() -> !dialog.isShowing());
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());

		// Starting an activity that no app resolves now throws, so there is no PDF viewer to open;
		// a new dialog must still close.
		shadowOf(app).checkActivities(true);
		shadowOf(withDialog.getWebView()).getWebViewClient().shouldOverrideUrlLoading(withDialog.getWebView(), pdf);
		ProgressDialog noViewer = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> noViewer != dialog && !noViewer.isShowing());
	}

	@Test
	public void loginAndLocationAnswerOnlyTheConfiguredHosts() {
		WidgetHTML4 widget = newsWidget(null, "http://localhost:1/page.html");
		WebView view = widget.getWebView();
		for (String host : new String[] { "127.0.0.1", "localhost", "other.example" }) {
			shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
				@Override
				public void proceed(String user, String password) {
					linked.add(host + " " + user + ":" + password);
				}

				@Override
				public void cancel() {
					linked.add(host + " cancelled");
				}
			}, host, "realm");
		}
		assertEquals("[127.0.0.1 demo:demo, localhost demo:demo, other.example cancelled]", linked.toString());

		linked.clear();
		for (String origin : new String[] { "http://localhost/", "http://other.example/" }) {
			// The callback records the origin and whether access was allowed; only the localhost
			// origin is granted.
			shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> linked.add(o + " " + allow));
		}
		assertEquals("[http://localhost/ true, http://other.example/ false]", linked.toString());
	}

	/**
	 * Down at y 0, move to y 300, up at y 300, all at x 10 with one timestamp: a 300-pixel
	 * downward drag.
	 */
	static void pull(WidgetHTML4 widget) {
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 0, 300, 300 };
		for (int i = 0; i < actions.length; i++) {
			widget.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void pullingDownReloadsOnlyWhenConfigured() throws Exception {
		String page = serve("/pull.html", "page");
		WidgetHTML4 widget = newsWidget(null, page);
		// Request 1 is the first load, so the pull must fetch the page a second time.
		waitFor(() -> requests.size() == 1);
		pull(widget);
		waitFor(() -> requests.size() == 2);

		SaxParserConfigData.Page.Widget fixed = widget("news", page);
		// With pull reload off, the widget still loads once (request 3). After background tasks
		// are drained, the pull has added no request.
		fixed.pullDownToReload = "no";
		WidgetHTML4 still = new WidgetHTML4(app, fixed, "news");
		waitFor(() -> requests.size() == 3);
		pull(still);
		finishBackgroundTasks();
		assertEquals(3, requests.size());
	}

	@Test
	public void progressScreenShowsThePathIgnoresBackAndClosesOnDismiss() {
		Intent start = new Intent(app, GifWebActivity.class).putExtra("path", "/android_asset/progress.gif");
		GifWebActivity activity = Robolectric.buildActivity(GifWebActivity.class, start).setup().get();
		assertEquals("file:///android_asset/progress.gif", shadowOf(activity.webView).getLastLoadedUrl());
		// Back is consumed and does not finish the screen; only the DISMISS broadcast closes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		// Idling the main looper delivers this broadcast before the finishing check.
		activity.sendBroadcast(new Intent("android.intent.action.DISMISS").addCategory(Intent.CATEGORY_DEFAULT));
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void displayMessageBroadcastsTheMessage() {
		CommonUtilities.displayMessage(app, "hello");
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, sent.getAction());
		assertEquals("hello", sent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}
}
