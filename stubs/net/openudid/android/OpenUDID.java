// A small working replacement for the OpenUDID library (net.openudid.android), which no registry
// serves: a random open id kept in the app's shared preferences, and per-domain ids derived from it.
package net.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class OpenUDID {
	private static String openUDID;

	/** Loads the open id, making and storing a random one the first time. */
	public static void syncContext(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		openUDID = preferences.getString("openudid", null);
		if (openUDID == null) {
			openUDID = new BigInteger(64, new SecureRandom()).toString(16);
			preferences.edit().putString("openudid", openUDID).commit();
		}
	}

	/** The same for the same domain on the same device, another for another domain. */
	public static String getCorpUDID(String domain) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((domain + ":" + openUDID).getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
