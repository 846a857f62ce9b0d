/*
 * Small helpers that give a new HTTP client on every call and a URL's host name.
 */
package se.selrebex.app;

import android.net.Uri;

import org.apache.http.impl.client.DefaultHttpClient;

public class Util {

	public static DefaultHttpClient getDefaultHttpClient() {
		return new DefaultHttpClient();
	}

	/**
	 * The host of url, without a leading "www.".
	 */
	public static String getDomainName(String url) {
		String host = Uri.parse(url.trim()).getHost();
		if (host == null) return "";
		return host.startsWith("www.") ? host.substring(4) : host;
	}
}
