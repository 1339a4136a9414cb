/*
 * Fetches a URL with an HTTP GET on the calling thread and returns the whole response body to the
 * web layer as one string. Only the action "nativeAction" with first argument "use" does this, and
 * the second argument is the URL. Another action, or another first argument, returns null. A
 * malformed URL, a failed response or a failed body read ends in an ERROR result that carries the
 * exception text.
 */
package com.renvovia.plugins.downloader;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class Downloader extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String USE_PARAMETER 	= "use";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		String resultType = null, fetchOfUrl = null;
		
		// The data array holds the mode at index 0 and the URL at index 1.
		if(NATIVE_ACTION_STRING.equals(action)) {
			try {
				resultType = data.getString(0);
				fetchOfUrl = data.getString(1);
			} catch(Exception e) {
				Log.d("QuinnDroidMobileDeviceEmailPlugin", e.toString());
			}
			
			if(resultType.equals(USE_PARAMETER)) {
				URL url = null;
				try {
					url = new URL(fetchOfUrl);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return new PluginResult(PluginResult.Status.ERROR, e1.toString());
				}
				HttpURLConnection ucon = null;
				try {
					ucon = (HttpURLConnection)url.openConnection();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					ucon.setRequestMethod("GET");
				} catch (ProtocolException e1) {
					e1.printStackTrace();
				}
				try {
					ucon.connect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Log.d("PhoneGapLog", "Download start");
				InputStream is = null;
				try {
					is = ucon.getInputStream();
				} catch (IOException e1) {
					// An HTTP error status or a failed connection ends here.
					e1.printStackTrace();
					ucon.disconnect();
					return new PluginResult(PluginResult.Status.ERROR, e1.toString());
				}
				
				ByteArrayOutputStream tempData = new ByteArrayOutputStream();
				// Reads in 64 KiB chunks; the whole body is turned into text with the platform default
				// charset at the end, so no character is split.
				byte[] buffer = new byte[65536];
				int bufferLength = 0;
				
				try {
					// read returns -1 at end of stream, which ends the loop, and each pass appends
					// only the bytes actually read, so a short last chunk adds no stale buffer
					// bytes.
					while((bufferLength = is.read(buffer)) > 0) {
						tempData.write(buffer, 0, bufferLength);
					}
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return new PluginResult(PluginResult.Status.ERROR, e.toString());
				} finally {
					// The finally block disconnects on the success path and on the read-failure
					// path alike, so the connection is released before the buffered body is turned
					// into text.
					ucon.disconnect();
				}
				String realData = tempData.toString();
				
				// OK carries the body as text, with no status code or headers.
				return new PluginResult(PluginResult.Status.OK, realData);
			}
		}
		
		return result;
	}
}
