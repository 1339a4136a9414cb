/*
 * On "nativeAction", checks whether one fixed package is installed. It answers OK "ok" when the
 * PackageManager finds it and ERROR "no" when the lookup throws NameNotFoundException. Other
 * actions return null.
 */
package net.dalderix;

import android.content.pm.PackageManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class QuinnDroidAppChecking extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PackageManager pm;
		PluginResult returnThis = null;
		if(NATIVE_ACTION_STRING.equals(action)) {
			pm = cordova.getActivity().getApplicationContext().getPackageManager();
			try {
				pm.getApplicationInfo("com.facebook.katana", 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				return new PluginResult(PluginResult.Status.ERROR, "no");
			}
			returnThis = new PluginResult(PluginResult.Status.OK, "ok");
		}
		return returnThis;
	}
}
