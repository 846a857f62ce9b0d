package se.selrebex.app;

import android.content.Context;
import android.content.Intent;

/**
 * Constants for push registration, plus a helper that relays messages to the UI.
 */
public final class CommonUtilities {

	/**
	 * URL of the server the device id is uploaded to.
	 */
	static final String SERVER_URL = "http://push.appvendor.example:8080/appvendor_push/upload_device_id.php";

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AppVendor GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "se.selrebex.app.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers must register for DISPLAY_MESSAGE_ACTION and read the text from EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);

		context.sendBroadcast(intent);
	}
}
