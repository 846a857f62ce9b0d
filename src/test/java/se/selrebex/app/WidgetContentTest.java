/*
 * Robolectric tests of the HTML a WidgetHTML4 builds before showing it. They cover pages fetched
 * with CookieManager cookies and {cmd:...} placeholders filled from the device token, form values,
 * location fixes and table rows. They also cover rewritten links and camera inputs, JSON articles
 * and RSS items put through templates, and CssCache. Most results are read through shown(), which
 * waits for the widget's loadDataWithBaseURL call. FormCache and CssCache are singletons, so what
 * an earlier step stores is what a later widget reads.
 */
package se.selrebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import se.selrebex.app.SAX.SaxParserConfigData;
import se.selrebex.app.SAX.SaxParserRSSData;
import se.selrebex.app.tables.En_Content;
import se.selrebex.app.tables.En_contentsManager;

public class WidgetContentTest extends AppTest {

	/**
	 * Waits because the content is set after the constructor returns; the result is the data
	 * passed to loadDataWithBaseURL.
	 */
	static String shown(WidgetHTML4 widget) throws InterruptedException {
		WebView view = widget.getWebView();
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void html5PageIsReadWithCookiesAndShownResolved() throws Exception {
		String page = serve("/page.html", "<p>{cmd:get_devicetoken}</p><p>{cmd:get_value(start/news/colour)}</p>"
				+ "<input type=\"camera\" name=\"attachment\" /><p>the rest of the form and the page</p>");
		// This cookie must travel as the Cookie header of the widget's own fetch of the page.
		CookieManager.getInstance().setCookie(page, "session=abc");
		SaxParserConfigData.Page.Widget conf = widget("news", page);
		// Stored under this widget; the placeholder path start/news/colour reads it back as red.
		FormCache.getInstance().SetValue(conf, "colour", "red");
		WidgetHTML4 widget = new WidgetHTML4(app, conf, conf.name);

		assertEquals("<p>" + TOKEN + "</p><p>red</p><a href=\"npr://camera//pickimage\"><img src=\"file:///android_asset/camerabutton.png\" />"
				+ "</a><input type=\"hidden\" name=\"attachment\" value=loadImage/></input><p>the rest of the form and the page</p>\n", shown(widget));
		assertEquals(page, shadowOf(widget.getWebView()).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("session=abc", requests.get(0).getRequestHeaders().getFirst("Cookie"));
		assertEquals("SelrebexApp", widget.getWebView().getSettings().getUserAgentString());
	}

	@Test
	public void widgetsMadeFromAUrlAloneShowThePageOrLoadTheLink() throws Exception {
		String page = serve("/y", "<p>{cmd:get_devicetoken}</p>");
		// Built from a url alone, the widget fetches and shows the resolved page. With link as the
		// third argument, it loads the url straight into the WebView instead.
		assertEquals("<p>" + TOKEN + "</p>\n", shown(new WidgetHTML4(app, page)));
		assertEquals(page, shadowOf(new WidgetHTML4(app, page, "link").getWebView()).getLastLoadedUrl());
	}

	@Test
	public void locationPlaceholdersTakeTheFixOrAreRemoved() throws Exception {
		String page = serve("/near.html", "near {cmd:get_latitude};{cmd:get_longitude}");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLm = shadowOf(lm);
		shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		WidgetHTML4 widget = new WidgetHTML4(app, widget("news", page), "news");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.3293);
		fix.setLongitude(18.0686);
		// The fix is simulated on every poll, since a fix sent before the widget asks for updates
		// reaches no listener.
		waitFor(() -> {
			shadowLm.simulateLocation(fix);
			return shadowOf(widget.getWebView()).getLastLoadDataWithBaseURL() != null;
		});
		assertEquals("near 59.3293;18.0686\n", shown(widget));

		// With both providers off, no fix is awaited and each location placeholder becomes an
		// empty string, leaving near ;.
		shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("near ;\n", shown(new WidgetHTML4(app, widget("news", page), "news")));
	}

	@Test
	public void eachLocationCallbackComesOnceWithItsOwnResolvedData() {
		FormCache.getInstance().SetValue(widget("news", ""), "colour", "red");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		List<String> finished = new ArrayList<String>();
		CommandHandler handler = new CommandHandler();
		handler.m_Callback = (data, extra) -> finished.add(data[0] + " " + extra);
		// No provider is on, so the callback runs before ApplyCommands returns, with the latitude
		// empty and the extra value off.
		handler.ApplyCommands(app, new String[] { "{cmd:get_latitude} {cmd:get_value(start/news/colour)}" }, "off");
		assertEquals("[ red off]", finished.toString());

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Both calls now wait for a fix. Each must be answered exactly once, with its own text and
		// extra, so two fixes leave three entries in all.
		handler.ApplyCommands(app, new String[] { "a {cmd:get_latitude}" }, "first");
		handler.ApplyCommands(app, new String[] { "b {cmd:get_longitude}" }, "second");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(59.5);
		fix.setLongitude(18.5);
		for (int i = 0; i < 2; i++) {
			shadowOf(lm).simulateLocation(fix);
			ShadowLooper.idleMainLooper();
		}
		finished.sort(null);
		assertEquals("[ red off, a 59.5 first, b 18.5 second]", finished.toString());
	}

	@Test
	public void tableCommandRepeatsTheRowForEachExternalId() {
		En_contentsManager table = new En_contentsManager(app);
		// Two rows per external id under one reference url: a Title row and a Text row.
		String[][] rows = { { "Title", "First", "1" }, { "Text", "one", "1" }, { "Title", "Second", "2" }, { "Text", "two", "2" } };
		for (String[] row : rows) {
			En_Content content = new En_Content();
			content.setTitle(row[0]);
			content.setBody(row[1]);
			content.setExtId(row[2]);
			content.setReferenceURL("http://feed.example/list");
			table.addRow(content);
		}
		table.close();
		WidgetHTML4 widget = new WidgetHTML4(app, new SaxParserRSSData(), "", false, "article");
		// The template is repeated once per external id, 1 then 2, with {Title} and {Text} filled
		// from that id's rows. The space after the comma belongs to the template, which is why
		// each row starts with one.
		assertEquals("<html><body> <tr><td>First</td><td>one</td></tr> <tr><td>Second</td><td>two</td></tr></body></html>", widget.parseCmdsInHTML(
				"<html><body>{cmd:getTableAsHTML(http://feed.example/list, <tr><td>{Title}</td><td>{Text}</td></tr>, false)}</body></html>"));
	}

	@Test
	public void connectLinksAndCameraInputsAreRewrittenWhereverTheyStand() {
		SaxParserConfigData.Page.Widget conf = widget("news", url("/none"));
		// With a destination set, anchor hrefs become mghttp, and the test above shows those load
		// inside the widget. The link tag is left alone, and the id before href is kept.
		conf.destinations.add("next");
		WidgetHTML4 widget = new WidgetHTML4(app, conf, conf.name);
		assertEquals("<a href=\"mghttp://a\">A</a> <link href=\"http://c\"/> <a id=\"b\" href=\"mghttp://b\">B</a>",
				widget.parseCmdsInHTML("<a href=\"http://a\">A</a> <link href=\"http://c\"/> <a id=\"b\" href=\"http://b\">B</a>"));
		String camera = "<a href=\"npr://camera//pickimage\"><img src=\"file:///android_asset/camerabutton.png\" /></a>"
				+ "<input type=\"hidden\" name=\"attachment\" value=loadImage/></input>";
		// The camera rewrite happens with or without a name attribute and next to other markup. It
		// always names the hidden input attachment.
		assertEquals("<p>" + camera, widget.parseCmdsInHTML("<p><input type=\"camera\" name=\"attachment\">"));
		assertEquals(camera + "<br/>", widget.parseCmdsInHTML("<input type=\"camera\"><br/>"));
	}

	@Test
	public void openContentShowsTheArticlesThroughBothTemplates() throws Exception {
		String list = serve("/list.json", "[{\"headline\":\"One\",\"leadin\":\"L1\",\"body\":\"B1\",\"image\":\"/1.png\"},"
				+ "{\"headline\":\"Two\",\"leadin\":\"L2\",\"body\":\"B2\",\"image\":\"/img/2.png\"},"
				+ "{\"headline\":\"Three\",\"leadin\":\"L3\",\"body\":\"B3\",\"image\":\"http://cdn.example/3.png\"}]");
		SaxParserConfigData.Page.Widget conf = widget("articles", list);
		CountDownLatch cssGate = new CountDownLatch(1);
		// The gate holds back the CSS reply, so the first render gets an empty style element
		// instead of waiting.
		context("/oc.css", "h2{color:red}", cssGate);
		conf.sources.getFirst().styleCSSURL = url("/oc.css");
		// Position counts from 1 and limit caps the number shown, so only the second article, Two,
		// appears. Its /img/2.png is made absolute against the server root.
		conf.sources.getFirst().position = 2;
		conf.sources.getFirst().limit = 1;
		String first = shown(new WidgetHTML4(app, conf, conf.name));
		assertTrue(first, first.contains("<style></style>"));
		assertTrue(first, first.contains("<img src=\"http://127.0.0.1:8080/img/2.png\" />\n<h2>Two</h2>\n<p class=\"leadin\">L2</p>\n<div class=\"body\">B2</div>"));
		assertFalse(first.contains("One") || first.contains("Three"));

		cssGate.countDown();
		finishBackgroundTasks();
		assertTrue(shown(new WidgetHTML4(app, conf, conf.name)).contains("<style>h2{color:red}</style>"));
	}

	@Test
	public void rssArticleShowsItsPartsOrReadsTheConfPage() throws Exception {
		String css = serve("/rss.css", "h1{color:blue}");
		// Downloads the CSS ahead of time so the article widgets find it in memory.
		CssCache.GetCachedCSS(css);
		finishBackgroundTasks();
		SaxParserRSSData data = new SaxParserRSSData();
		data.sTitle = "Title";
		data.sDescription = "Description";
		data.sAuthor = "Author";
		// Calendar months start at 0, so 4 is May, and the date shows as 2013-05-06 07:08 in the
		// H6.
		data.m_calendar = new GregorianCalendar(2013, 4, 6, 7, 8);
		assertEquals("<HTML><HEAD><STYLE>h1{color:blue}</STYLE></HEAD><BODY><H1>Title</H1><H6>2013-05-06 07:08</H6>"
				+ "<P>Description</P><H5>Author</H5></BODY></HTML>", shown(new WidgetHTML4(app, data, css, false, "article")));

		// With content set and a 1999 date, Content replaces Description and no date line is
		// shown.
		data.sContent = "Content";
		data.m_calendar = new GregorianCalendar(1999, 0, 1);
		assertEquals("<HTML><HEAD><STYLE>h1{color:blue}</STYLE></HEAD><BODY><H1>Title</H1><P>Content</P><H5>Author</H5></BODY></HTML>",
				shown(new WidgetHTML4(app, data, css, false, "article")));

		String page = serve("/web.html", "web page");
		// With the flag true, the widget shows a web page instead: the conf widget's page, or the
		// item's sLink when no conf is given.
		assertEquals("web page\n", shown(new WidgetHTML4(app, data, css, true, "article", widget("news", page))));
		data.sLink = page;
		assertEquals("web page\n", shown(new WidgetHTML4(app, data, css, true, "article")));
	}

	@Test
	public void formValuesOfAStartedPageAreShownByALaterPage() throws Exception {
		String later = serve("/later.html", "Hello {cmd:get_value(start/news/name)}");
		SaxParserConfigData.Page.Widget conf = widget("news", later);
		WidgetHTML4 form = new WidgetHTML4(app, conf, conf.name);
		WebView view = form.getWebView();
		// A page start with a query stores its values in FormCache, url-decoding Ann%20Lee. The
		// later widget reads the value through start/news/name.
		shadowOf(view).getWebViewClient().onPageStarted(view, url("/send?name=Ann%20Lee&empty="), null);
		assertEquals("Hello Ann Lee\n", shown(new WidgetHTML4(app, conf, conf.name)));
		// A lookup by the bare field name still gives an empty string.
		assertEquals("", FormCache.getInstance().GetValue("name"));
	}

	@Test
	public void cssIsDownloadedOnceAndServedFromMemory() throws Exception {
		CountDownLatch cssGate = new CountDownLatch(1);
		context("/cache.css", "p{margin:0}", cssGate);
		String css = url("/cache.css");
		// The first call only starts the download and gives null.
		assertNull(CssCache.GetCachedCSS(css));
		cssGate.countDown();
		finishBackgroundTasks();
		assertEquals("p{margin:0}", CssCache.GetCachedCSS(css));
		finishBackgroundTasks();
		// A single request in all: the later call was served from memory.
		assertEquals(1, requests.size());

		// An unreachable url stays null on a second call, while an empty url gives an empty string
		// at once.
		assertNull(CssCache.GetCachedCSS("http://127.0.0.1:1/none.css"));
		finishBackgroundTasks();
		assertNull(CssCache.GetCachedCSS("http://127.0.0.1:1/none.css"));
		assertEquals("", CssCache.GetCachedCSS(""));

		// An empty but served file is cached as an empty string rather than null.
		String empty = serve("/empty.css", "");
		CssCache.GetCachedCSS(empty);
		finishBackgroundTasks();
		assertEquals("", CssCache.GetCachedCSS(empty));
	}
}
