// Stand-in for Cordova 2.x's PluginResult (org.apache.cordova.api), which no registry serves: the
// status and message that the host hands back to the page.
package org.apache.cordova.api;

public class PluginResult {
	/**
	 * Cordova also has NO_RESULT, INVALID_ACTION and others.
	 */
	public enum Status { OK, ERROR }

	private final Status status;
	private final String message;

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
