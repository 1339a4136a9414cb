/*
 * Lets the web layer pin the activity's screen orientation, hand it back to the sensor, or read
 * it. lockAction takes a degree string: "0" asks for portrait and "180" for reverse portrait.
 * freeAction with "success" gives control to the full sensor, and testAction reports the requested
 * orientation. Any other action returns null.
 */
package net.dalderix;

import android.content.pm.ActivityInfo;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class ForceDroidRotationSelvizoSencha1X extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String FREE_ACTION_STRING 		= "freeAction";
	public static final String LOCK_ACTION_STRING 		= "lockAction";
	public static final String TEST_ACTION_STRING 		= "testAction";
	public static final String SUCCESS_PARAMETER 		= "success";
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		String resultType = null;

		if(LOCK_ACTION_STRING.equals(action)) {
			try { resultType = data.getString(0); } catch(Exception e) { }
			
			Log.d("ForceDroidRotationVocreSencha1X", "Requested orientation config: ".concat(resultType));
			
			// The match is on exact strings, so a value such as "90" changes nothing and the
			// branch still answers OK.
			if(resultType.equals("0")) {
				this.cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if(resultType.equals("180")) {
				this.cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			
			result = new PluginResult(PluginResult.Status.OK, "Yay, Success!!!");
		} else if(TEST_ACTION_STRING.equals(action)) {
			// The reply is "orient=" followed by the integer ActivityInfo constant the activity
			// currently requests.
			result = new PluginResult(PluginResult.Status.OK, "orient=" + this.cordova.getActivity().getRequestedOrientation());
		} else if(FREE_ACTION_STRING.equals(action)) {
			try { resultType = data.getString(0); } catch(Exception e) { }
			if(resultType.equals(SUCCESS_PARAMETER)) {
				ctx.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				result = new PluginResult(PluginResult.Status.OK, "Yay, Success!!!");
			} else {
				// freeAction with any argument other than "success" leaves the orientation as it
				// is.
				result = new PluginResult(PluginResult.Status.ERROR, "Oops, Error :(");
			}
		}
		return result;
	}
}
