/*
 * A SAX handler that builds the whole config in one pass. It holds the widget being read in
 * m_widget, so later source and destination elements attach to it, and it collects element text in
 * m_text. Elements are matched by qName, and their order in the XML matters: a widget joins the
 * last page seen, and a source or destination joins the last widget.
 */
package se.selrebex.app.SAX;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads config.xml into SaxParserConfigData: &lt;global&gt; with its &lt;translation key=".."&gt;
 * entries, then each &lt;page&gt; with its &lt;widget&gt;s, their &lt;source&gt;s and
 * &lt;destination&gt;s.
 */
public class SaxParserConfig extends DefaultHandler {
	private final SaxParserConfigData m_data = new SaxParserConfigData();
	private SaxParserConfigData.Page.Widget m_widget;
	/**
	 * Reset at the start of every element. characters() appends to it because it may deliver one
	 * element's text in several chunks.
	 */
	private StringBuilder m_text = new StringBuilder();
	private String m_translationKey;

	public SaxParserConfigData getData() {
		return m_data;
	}

	/**
	 * A missing attribute reads as an empty string, so fields set through here are never null.
	 */
	private static String attr(Attributes atts, String name) {
		String value = atts.getValue(name);
		return value == null ? "" : value;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		m_text.setLength(0);
		if (qName.equals("global")) {
			m_data.global.loginURL = attr(atts, "loginURL");
			m_data.global.loginUser = attr(atts, "loginUser");
			m_data.global.loginPassword = attr(atts, "loginPassword");
		} else if (qName.equals("translation")) {
			m_translationKey = attr(atts, "key");
		} else if (qName.equals("page")) {
			SaxParserConfigData.Page page = new SaxParserConfigData.Page();
			page.name = attr(atts, "name");
			m_data.pages.add(page);
		} else if (qName.equals("widget")) {
			m_widget = new SaxParserConfigData.Page.Widget();
			// A widget element before any page element throws NoSuchElementException here, because
			// getLast needs a page.
			m_widget.oParent = m_data.pages.getLast();
			m_widget.name = attr(atts, "name");
			m_widget.type = attr(atts, "type");
			// Only "yes", in any letter case, sets formCache. A missing attribute or any other
			// text leaves it false, and the other flags keep their raw text.
			m_widget.formCache = attr(atts, "formCache").equalsIgnoreCase("yes");
			m_widget.forceReload = attr(atts, "forceReload");
			m_widget.scrollable = attr(atts, "scrollable");
			m_widget.pullDownToReload = attr(atts, "pullDownToReload");
			m_widget.zoomLevel = attr(atts, "zoomLevel");
			m_widget.userAgent = attr(atts, "userAgent");
			m_widget.progressImage = attr(atts, "progressImage");
			m_widget.oParent.widgets.add(m_widget);
		} else if (qName.equals("source")) {
			SaxParserConfigData.Page.Widget.Source source = new SaxParserConfigData.Page.Widget.Source();
			source.contentURL = attr(atts, "contentURL");
			source.styleCSSURL = attr(atts, "styleCSSURL");
			// When absent, position and limit keep their defaults of 1 and Integer.MAX_VALUE. Text
			// that is not an integer throws NumberFormatException and stops the parse.
			if (atts.getValue("position") != null) source.position = Integer.parseInt(atts.getValue("position"));
			if (atts.getValue("limit") != null) source.limit = Integer.parseInt(atts.getValue("limit"));
			m_widget.sources.add(source);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		m_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("translation")) {
			// Translation text is stored untrimmed, while destinations are trimmed, so "  a  "
			// becomes "a".
			m_data.global.translations.put(m_translationKey, m_text.toString());
		} else if (qName.equals("destination")) {
			m_widget.destinations.add(m_text.toString().trim());
		}
	}
}
