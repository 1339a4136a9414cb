/*
 * Opens the system share chooser with a preset promotional message, chosen by the first argument
 * of nativeAction. "eml" sends an ACTION_SEND intent with a subject and a body, and "sms" sends an
 * ACTION_VIEW intent on a bare sms: URI with the text as an extra. OK only means the chooser was
 * started, not that anything was sent. Other first arguments answer ERROR, and other actions
 * return null.
 */
package net.dalderix;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class QuinnDroidMobileDeviceEmailPlugin extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String EML_PARAMETER 	= "eml";
	public static final String SMS_PARAMETER 	= "sms";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		
		Log.d("QuinnDroidMobileDeviceEmailPlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
		
		PluginResult result = null;
		String resultType = null;
		
		if(NATIVE_ACTION_STRING.equals(action)) {
			try { resultType = data.getString(0); } catch(Exception e) { Log.d("QuinnDroidMobileDeviceEmailPlugin", e.toString()); }
			if(resultType.equals(EML_PARAMETER)) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that take mail.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_SUBJECT, "Check out Lingomate - Voice & Text Translation app");
				i.putExtra(Intent.EXTRA_TEXT,
					"Hey!\n\n" +
					"I've downloaded this mobile app called, Lingomate. It's really cool!\n\n" +
					"Lingomate is an award winning \"voice-to-voice\" translation app that allows you to talk with others \u2013 no matter the language they speak.\n\n" +
					"Check it out @ http://lingomate.example"
				);
				// createChooser shows the picker even when the user has a default app for this
				// intent.
				cordova.getActivity().startActivity(Intent.createChooser(i, "Share Lingomate via Email"));
				result = new PluginResult(PluginResult.Status.OK, "Yay, Success!!!");
			} else if(resultType.equals(SMS_PARAMETER)) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("sms:"));
				Log.d("QuinnDroidMobileDeviceEmailPlugin", "Almost there...");
				// The sms_body extra is the key messaging apps read to fill in the draft text.
				i.putExtra("sms_body", "Check out Lingomate -- an award-winning mobile app that lets you chat with anybody in any language -- lingomate.example"); 
				cordova.getActivity().startActivity(Intent.createChooser(i, "Share Lingomate via SMS/Message"));
				result = new PluginResult(PluginResult.Status.OK, "Yay, Success!!!");
			} else {
				result = new PluginResult(PluginResult.Status.ERROR, "Oops, Error :(");
			}
		}
		return result;
	}
}
