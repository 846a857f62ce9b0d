/*
 * One article's texts, image URL and date, with every text defaulting to an empty string.
 */
package se.selrebex.app.SAX;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * One article. An unknown date stays at 1970, before the year 2000 that WidgetHTML4 needs to
 * show it.
 */
public class SaxParserRSSData {
	public String sTitle = "";
	public String sDescription = "";
	public String sContent = "";
	public String sImageUrl = "";
	public String sLink = "";
	public String sAuthor = "";
	public GregorianCalendar m_calendar = new GregorianCalendar(1970, 0, 1);

	/**
	 * "yyyy-MM-dd", with " HH:mm" after it when bWithTime is true.
	 */
	public String getFormattedDate(boolean bWithTime) {
		SimpleDateFormat format = new SimpleDateFormat(bWithTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		// Formatting uses the calendar's own time zone, so the default date prints "1970-01-01",
		// or "1970-01-01 00:00" with time, whatever the device's zone.
		format.setTimeZone(m_calendar.getTimeZone());
		return format.format(m_calendar.getTime());
	}
}
