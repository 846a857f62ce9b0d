/*
 * Caches stylesheet text by URL in a process-wide map and downloads a missing entry on a
 * background AsyncTask. A lookup never waits for that download. It returns whatever the map holds
 * at that moment, so a caller sees the text only on a later call, after the task has stored it.
 */
package se.selrebex.app;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class CssCache {

	private static Map<String, String> m_CssMap;
	static final String tag = "CssCache";
	
	public static String GetDefaultCss() {
		Log.v(tag, "0: getDefaultCss()");
		return "";
	}
	
	/**
	 * Returns "" for an empty URL. Otherwise the map is created on first use, a download starts if
	 * the URL has no entry, and the current entry is returned, which is null until a download has
	 * stored it.
	 */
	public static String GetCachedCSS(String sURL) {
		String sCSS = sURL;
		
		if("".equals(sURL)){
			sCSS = "";
		} else {
			if(m_CssMap == null) m_CssMap = new ConcurrentHashMap<String, String>();
			
			// A failed download stores nothing, so the next call for that URL starts another
			// download.
			if( !m_CssMap.containsKey(sURL) ) {
			
			Log.v(tag, "3: CssCache did not contain key(sURL): " + sURL);
			  class GetCachedCSSAsyncTask extends AsyncTask<String, Void, String> {
			      @Override
			      protected void onPreExecute() {
			      }
			      
			      @Override
			      protected String doInBackground(String... sURLs) {
			          try{
			        	  Log.d(tag, "Downloading CSS (sURL): " + sURLs[0]);
			        	  long startTime = System.currentTimeMillis();
				          InputStream in =  NetworkUtil.OpenHttpConnection(sURLs[0]);
				          // With the "\A" delimiter, next() returns the whole stream as one token; an empty
				          // stream has none and gives "".
				          Scanner scanner = new Scanner(in).useDelimiter("\\A");
				          String cssString = scanner.hasNext() ? scanner.next() : "";
				          scanner.close();
				          m_CssMap.put(sURLs[0], cssString);
				          Log.d(tag, "CSS download finished in " + (System.currentTimeMillis() - startTime)+" ms.");

			          }catch (IOException e) {
			        	  Log.d(tag, "Failed to download CSS: " + sURLs[0]);	
			        	  return "";
			          }
			
			          return m_CssMap.get(sURLs[0]);
			      }
			      
			      @Override
			      protected void onPostExecute(String result) {
			      
			      }
			  }
		      GetCachedCSSAsyncTask getCachedCSSAsyncTask = new GetCachedCSSAsyncTask();
		      Log.d(tag, "the css url to execute: " + sURL);
		      getCachedCSSAsyncTask.execute(sURL);			
				
	
				
			}  
			sCSS = m_CssMap.get(sURL);	
		}

		
		return sCSS;
	}
}
