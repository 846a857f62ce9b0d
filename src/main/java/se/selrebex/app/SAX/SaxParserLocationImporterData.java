/*
 * A read-only location record whose package-private fields are written by
 * SaxParserLocationImporter, which shares its package.
 */
package se.selrebex.app.SAX;

/**
 * One &lt;location&gt; of the location XML. Latitude and longitude stay text as written, so a
 * comma decimal reaches MapsActivity as it is.
 */
public class SaxParserLocationImporterData {
	String m_title = "";
	String m_subTitle = "";
	/**
	 * The only field without a default, so getTargetURL can return null.
	 */
	String m_targetURL;
	String m_latitude = "";
	String m_longitude = "";

	public String getTitle() {
		return m_title;
	}

	public String getSubTitle() {
		return m_subTitle;
	}

	public String getTargetURL() {
		return m_targetURL;
	}

	public String getLatitude() {
		return m_latitude;
	}

	public String getLongitude() {
		return m_longitude;
	}
}
