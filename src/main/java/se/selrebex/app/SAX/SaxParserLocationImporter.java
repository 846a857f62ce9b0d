/*
 * A SAX handler that turns each location element into a SaxParserLocationImporterData, in document
 * order. Elements are matched by qName, and all other elements are ignored.
 */
package se.selrebex.app.SAX;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads &lt;location title=".." subtitle=".." latitude=".." longitude=".." targetURL=".."/&gt;
 * elements into a list. A location without targetURL keeps it null.
 */
public class SaxParserLocationImporter extends DefaultHandler {
	private final LinkedList<SaxParserLocationImporterData> m_data = new LinkedList<SaxParserLocationImporterData>();

	public LinkedList<SaxParserLocationImporterData> getData() {
		return m_data;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (qName.equals("location")) {
			SaxParserLocationImporterData location = new SaxParserLocationImporterData();
			// A missing title, subtitle, latitude or longitude keeps the empty-string default.
			// targetURL alone is copied as it is, so it stays null when absent.
			if (atts.getValue("title") != null) location.m_title = atts.getValue("title");
			if (atts.getValue("subtitle") != null) location.m_subTitle = atts.getValue("subtitle");
			if (atts.getValue("latitude") != null) location.m_latitude = atts.getValue("latitude");
			if (atts.getValue("longitude") != null) location.m_longitude = atts.getValue("longitude");
			location.m_targetURL = atts.getValue("targetURL");
			m_data.add(location);
		}
	}
}
