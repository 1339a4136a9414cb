// Stand-in for Cordova 2.x's CordovaInterface (org.apache.cordova.api), which no registry serves:
// only the member that the plugins call.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
