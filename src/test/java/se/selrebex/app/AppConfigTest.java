/*
 * Checks that the shipped config reaches the application with its pages, widget flags, sources and
 * translations. Also checks that form values stored in FormCache come back through
 * CommandHandler's get_value and get_devicetoken commands.
 */
package se.selrebex.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.selrebex.app.SAX.SaxParserConfigData;

public class AppConfigTest extends AppTest {

	@Test
	public void startReadsTheShippedConfig() {
		SaxParserConfigData.Page page = app.GetConf().pages.getFirst();
		assertEquals("start", page.name);
		assertEquals(3, page.widgets.size());
		SaxParserConfigData.Page.Widget html = page.widgets.get(0);
		assertEquals("HTML5", html.type);
		assertEquals(true, html.formCache);
		assertEquals("yes", html.getPullDownToReload());
		// The widget's back link must be the very page object that lists it.
		assertEquals(page, html.oParent);
		SaxParserConfigData.Page.Widget.Source source = page.widgets.get(1).sources.getFirst();
		assertEquals("http://127.0.0.1:8080/style.css", source.styleCSSURL);
		assertEquals(10, source.limit);
		assertEquals("Map", page.widgets.get(2).type);
		// Translate returns the configured text, and a key with no translation comes back
		// unchanged.
		assertEquals("Release to update", app.Translate("Release-to-update"));
		assertEquals("Untranslated", app.Translate("Untranslated"));
	}

	@Test
	public void formValuesComeBackThroughCommandHandler() {
		SaxParserConfigData.Page.Widget w = app.GetConf().pages.getFirst().widgets.getFirst();
		// The URL's query is stored as form values, with "+" decoded to a space, as the expected
		// "Ann Lee" shows.
		FormCache.getInstance().SetValueFromURL(w, "http://host/form.php?name=Ann+Lee&city=Lund");
		FormCache.getInstance().SetValue(w, "colour", "red");
		String[] data = { "{cmd:get_value(npr://start/news/source/form/name)}|{cmd:get_value(start/news/city)}|"
				+ "{cmd:get_value(start/news/colour)}|{cmd:get_devicetoken}|{cmd:get_value(start/news/none)}" };
		assertEquals("Ann Lee|Lund|red|" + TOKEN + "|", CommandHandler.ApplyCommandsStatic(app, data, null)[0]);
	}
}
