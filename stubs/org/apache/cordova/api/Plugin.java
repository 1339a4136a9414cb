// Stand-in for Cordova 2.x's Plugin (org.apache.cordova.api), which no registry serves: the host
// creates each plugin once, hands it the activity and the web view, then calls execute.
package org.apache.cordova.api;

import android.webkit.WebView;

import org.json.JSONArray;

public abstract class Plugin {
	public CordovaInterface cordova;
	/** The same object as cordova, under its older name. */
	public CordovaInterface ctx;
	public WebView webView;

	public void initialize(CordovaInterface cordova, WebView webView) {
		this.cordova = cordova;
		this.ctx = cordova;
		this.webView = webView;
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
