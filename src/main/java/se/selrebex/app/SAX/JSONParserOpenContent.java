/*
 * Turns a JSON article list into SaxParserRSSData items, filling title, description, content and
 * image URL. sLink, sAuthor and the date keep their defaults.
 */
package se.selrebex.app.SAX;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSON array of {"headline","leadin","body","image"} objects into articles, from index
 * first, at most limit of them. An image path that is not absolute is taken relative to loginURL.
 * No stream, or one that does not parse, gives no articles.
 */
public class JSONParserOpenContent {
	static final String tag = "JSONParserOpenContent";
	private final LinkedList<SaxParserRSSData> m_data = new LinkedList<SaxParserRSSData>();

	public JSONParserOpenContent(InputStream in, String loginURL, int first, int limit) {
		if (in == null) return;
		try {
			// The \\A delimiter makes next() return the whole stream as one string. An empty
			// stream throws here and is caught, so it yields no articles.
			JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			// Example: first -1 starts at index 0, and first 2 with limit 3 on ten items takes
			// indices 2, 3 and 4. A limit of 0 takes none.
			for (int i = Math.max(first, 0); i < items.length() && m_data.size() < limit; i++) {
				JSONObject item = items.getJSONObject(i);
				SaxParserRSSData data = new SaxParserRSSData();
				data.sTitle = item.optString("headline");
				data.sDescription = item.optString("leadin");
				data.sContent = item.optString("body");
				data.sImageUrl = item.optString("image");
				if (!data.sImageUrl.equals("") && !data.sImageUrl.contains("://")) data.sImageUrl = new URL(new URL(loginURL), data.sImageUrl).toString();
				m_data.add(data);
			}
		} catch (Exception e) {
			Log.d(tag, "Could not read the OpenContent list: " + e);
		}
	}

	public LinkedList<SaxParserRSSData> getData() {
		return m_data;
	}
}
