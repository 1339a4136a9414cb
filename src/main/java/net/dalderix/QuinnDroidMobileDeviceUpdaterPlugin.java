/*
 * For nativeAction with "success", opens a fixed web page through an ACTION_VIEW intent and
 * answers OK once that intent has been started. Other first arguments answer ERROR, and other
 * actions return null.
 */
package net.dalderix;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class QuinnDroidMobileDeviceUpdaterPlugin extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String SUCCESS_PARAMETER 		= "success";
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		String resultType = null;
		
		if(NATIVE_ACTION_STRING.equals(action)) {
			try { resultType = data.getString(0); } catch(Exception e) { }
			if(resultType.equals(SUCCESS_PARAMETER)) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lingomate.example"));
				// OK only reports that the view intent was started, not that the page loaded.
				cordova.getActivity().startActivity(browserIntent);
				result = new PluginResult(PluginResult.Status.OK, "Yay, Success!!!");
			} else {
				result = new PluginResult(PluginResult.Status.ERROR, "Oops, Error :(");
			}
		}
		return result;
	}
}
