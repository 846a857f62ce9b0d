package se.selrebex.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces {cmd:...} placeholders in arrays of strings. The working state is kept in static
 * fields, shared by every instance and by both entry points; a pending location listener keeps
 * the array and extra object of its own call.
 */
public class CommandHandler {

	/**
	 * Receives the rewritten array together with the extra object given to ApplyCommands.
	 */
	public interface CallbackInterface{
		public void CommandFinished(String[] data, Object extra);
	}
	
	/**
	 * Synchronous variant: replaces {cmd:get_devicetoken} with ANDROID_ID and each
	 * {cmd:get_value(...)} with its FormCache value. It writes into the caller's array and returns
	 * that same array. FormCache.createInstance must have run first.
	 */
	public static String[] ApplyCommandsStatic(Context context, String[] data, Object extra) {
		m_context = context;
		m_data = data;
		m_extra = extra;
		
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Group 1 is an optional prefix up to the first comma and group 2 is the lookup key. Only
		// group 2 is used. For example, "{cmd:get_value(a,b,c)}" gives "a" and "b,c", and
		// "{cmd:get_value(x)}" gives null and "x".
		Pattern p = Pattern.compile("\\{cmd:get_value\\((?:(.*?),)?(.*?)\\)\\}");
		String cmd = "{cmd:get_devicetoken}";
		for( int i = 0; i < data.length; i++ ) {
			String str = data[i];
			// The device token is substituted before matching, so it can form part of a get_value
			// key.
			str = str.replace(cmd, android_id);
	        Matcher m = p.matcher(str);
	        StringBuffer sb = new StringBuffer(str.length());
	        while (m.find()) {
	        	Log.d("CommandHandler", "fetching the url static " + m.group(2));
	            String text = m.group(2); 
			    // quoteReplacement keeps '$' and '\' in stored values literal. GetValue yields ""
			    // when nothing is found.
			    m.appendReplacement(sb, Matcher.quoteReplacement(FormCache.getInstance().GetValue(text)));
			}
			m.appendTail(sb);
			data[i] = sb.toString();
		}
		
		
		return data;
	}
	
	/**
	 * Asynchronous variant. If any string holds a latitude or longitude placeholder and a provider
	 * is enabled, the callback fires from the listener after the first fix. Otherwise it fires at
	 * the end of this method. m_Callback must be set beforehand.
	 */
	public void ApplyCommands(Context context, String[] data, Object extra) {
		m_context = context;
		m_data = data;
		m_extra = extra;	
		boolean enabled = true;
		boolean lcmd = false;

		// Only one listener is started, however many strings hold location placeholders.
		for( String str : m_data ) {
			if( str.contains("{cmd:get_latitude}") || str.contains("{cmd:get_longitude}")) {
				lcmd = true;
				
				//check if gps is enabled on the device
				m_locManager = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE); 
				m_locListener = new MyLocationListener();
				boolean network_enabled = m_locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
				boolean gps_enabled = m_locManager.isProviderEnabled(LocationManager.GPS_PROVIDER); 	
				if(gps_enabled){
					// Zero time and distance give the first available update. The listener
					// unregisters itself after that update.
					m_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0  , 0, m_locListener);
				}
				if(network_enabled){
					m_locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, m_locListener);
				}
		
				if(!network_enabled && !gps_enabled){
					enabled = false;
				}else{
					enabled = true;
				}
				
				break;
			}
		}

		// This stays true when no location placeholder exists, so it only reports that no provider
		// is enabled.
		if(enabled == false){

			Log.d("CommandHandler", "No provider available");
			for( int i = 0; i < m_data.length; i++ ) {
				m_data[i] =  m_data[i].replace("{cmd:get_latitude}", "");
				m_data[i] =  m_data[i].replace("{cmd:get_longitude}", "");
			}
			lcmd = false;
		}
		
		Pattern p = Pattern.compile("\\{cmd:get_value\\((?:(.*?),)?(.*?)\\)\\}");

		for( int i = 0; i < m_data.length; i++ ) {
			String str = m_data[i];
            Matcher m = p.matcher(str);
            StringBuffer sb = new StringBuffer(str.length());
            while (m.find()) {
            	Log.d("CommandHandler", "fetching the url " + m.group(2));
                String text = m.group(2); 
    			m.appendReplacement(sb, Matcher.quoteReplacement(FormCache.getInstance().GetValue(text)));
    		}
    		m.appendTail(sb);
			m_data[i] = sb.toString();
		}

		// With no location placeholders, or no provider to fix them, this is the only callback.
		// data and m_data are the same array.
		if(!lcmd)
			m_Callback.CommandFinished(data,m_extra);

		
	}

	static LocationManager m_locManager;
	static LocationListener m_locListener;
    static Context m_context;
    static String[] m_data;
    static Object m_extra;
    
    /**
     * Both providers share this listener, so one removeUpdates call stops both.
     */
    private class MyLocationListener  implements LocationListener {
		final String[] m_data = CommandHandler.m_data;
		final Object m_extra = CommandHandler.m_extra;

		@Override
		public void onLocationChanged(Location loc)
		   {
			m_locManager.removeUpdates(this);
		   
			Log.d("CommandHandler", " gotGPSLocation " + m_data.length );
		   for( int i = 0; i < m_data.length; i++ ) {
			   String str = m_data[i];
			   Log.d("CommandHandler", "str: " + str);
			   if( str.contains("{cmd:get_longitude}") || str.contains("{cmd:get_latitude}")) {
				   // String concatenation uses Double.toString, so the decimal separator is always
				   // '.', e.g. "59.3293".
				   str =  str.replace("{cmd:get_longitude}", "" + loc.getLongitude());
				   str =  str.replace("{cmd:get_latitude}", "" + loc.getLatitude());
				   m_data[i] = str;
			   } 
			}

			m_Callback.CommandFinished(m_data,m_extra);
		   }
	
		@Override
		public void onProviderDisabled(String provider)
		  {
		  }
		@Override
		public void onProviderEnabled(String provider)
		  {
		  }
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		  {
		  }
	
	  }
		
	 public CallbackInterface m_Callback;
}
