/*
 * Opens plain GET requests and hands back the response body stream, either throwing or returning
 * null when the request fails.
 */
package se.selrebex.app;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	static final String tag = "NetworkUtil";

	/**
	 * The body of a GET of sURL. Throws IOException when the request fails or does not answer 200.
	 */
	public static InputStream OpenHttpConnection(String sURL) throws IOException {
		// The URL is trimmed first, so leading or trailing spaces in sURL do not make it
		// malformed.
		HttpURLConnection connection = (HttpURLConnection) new URL(sURL.trim()).openConnection();
		// getResponseCode sends the request; any code other than 200, such as 204 or 404, throws.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + sURL);
		}
		return connection.getInputStream();
	}

	/**
	 * As OpenHttpConnection, but null when the request fails.
	 */
	public static InputStream getByteStream(String sURL) {
		try {
			return OpenHttpConnection(sURL);
		} catch (IOException e) {
			Log.d(tag, "getByteStream failed: " + e);
			// Callers must check for null; JSONParserOpenContent treats a null stream as no
			// articles.
			return null;
		}
	}
}
