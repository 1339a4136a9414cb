/*
 * For nativeAction with "success", returns a device identifier and the app's version name as
 * "id,version". The version is looked up before the action is checked and falls back to "0.0.000"
 * if the package lookup fails. The identifier comes from OpenUDID, given the application context
 * and asked for an id scoped by a fixed string. Other first arguments answer ERROR, and other
 * actions return null.
 */
package net.dalderix;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import net.openudid.android.OpenUDID;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class QuinnDroidMobileDeviceUdidPlugin extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String SUCCESS_PARAMETER 		= "success";
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		String resultType = null;
		PackageInfo pInfo;
		String pVersion = "0.0.000";
		
		try {
		    pInfo = cordova.getActivity().getApplication().getPackageManager().getPackageInfo(cordova.getActivity().getApplication().getPackageName(), 0);
		    pVersion = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
	    }
		
		if(NATIVE_ACTION_STRING.equals(action)) {
			try { resultType = data.getString(0); } catch(Exception e) { Log.d("QuinnDroidMobileDeviceUdidPlugin", e.toString()); }
			if(resultType.equals(SUCCESS_PARAMETER))
			{
				OpenUDID.syncContext(cordova.getActivity().getApplicationContext());
				// The reply is the identifier, a comma, then the version name, e.g. "<id>,1.2.3".
				result = new PluginResult(PluginResult.Status.OK,OpenUDID.getCorpUDID("com.Selvizo.Translate").concat(",").concat(pVersion));
			} else {
				result = new PluginResult(PluginResult.Status.ERROR, "Oops, Error :(");
			}
		} else {
			result = null;
		}
		return result;
	}
}
