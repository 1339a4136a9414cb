/*
 * Plays an audio URI through MediaPlayer and lets the web layer poll or cancel each playback by a
 * session id. nativeAction creates the id, prepares the player on the calling thread and returns
 * the id, while the player's listeners update its status. The status lives in a private app file
 * named after the id and holds one digit: 2 while preparing, 1 once playing, 0 after completion or
 * cancel. cancelAction releases the live player kept in the players map, and any other action
 * reads the status file back as text.
 */
package net.dalderix;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class QuinnDroidMobileDeviceAudioPlugin extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String CANCEL_ACTION_STRING 	= "cancelAction";
	public static final String STATUS_ACTION_STRING 	= "statusAction";
	/**
	 * These codes are written to the status file as decimal text, so a poll returns "0", "1" or
	 * "2".
	 */
	public final static int PLAYBACK_STATUS_COMPLETED			= 0;
	public final static int PLAYBACK_STATUS_PLAYING			= 1;
	public final static int PLAYBACK_STATUS_DOWNLOADING		= 2;
	
	// The player of each session that is prepared and not yet done, by session id.
	private final ConcurrentHashMap<String, MediaPlayer> players = new ConcurrentHashMap<String, MediaPlayer>();
	
	/**
	 * The range includes both ends: nextInt(max - min + 1) yields 0..max-min, so 10000000 and
	 * 99999999 give a value from 10000000 to 99999999.
	 */
	private int getRandomNumber(int min, int max) {
		final Random r = new Random();
		return r.nextInt(max - min + 1) + min;
	}
	
	/**
	 * The id is an eight-digit number plus ".vap", e.g. "12345678.vap", and it also serves as the
	 * status file name.
	 */
	private String getRandomId() {
		int myNumber = getRandomNumber(10000000, 99999999);
		return String.valueOf(myNumber).concat(".vap");
	}
	
	/**
	 * MODE_PRIVATE keeps the file in the app's own storage and replaces any earlier content. Write
	 * failures are swallowed, so the status can stay at its previous value.
	 */
	private void SaveStatus(final String instance, final int statusId)
	{
		FileOutputStream fos;
		String saveText = String.valueOf(statusId);
		try {
			fos = cordova.getActivity().getApplicationContext().openFileOutput(instance, Context.MODE_PRIVATE);
			try {
				fos.write(saveText.getBytes());
				fos.close();
			} catch (IOException e) { }
		} catch (FileNotFoundException e) { }
	}
	
	/**
	 * The buffer is sized by available() and the bytes come back as text, e.g. "1". A missing file
	 * or a read error returns the empty string, so polling an unknown id answers OK with "".
	 */
	private String LoadStatus(String instance)
	{
		FileInputStream fis;
		try {
			fis = cordova.getActivity().getApplicationContext().openFileInput(instance);
			try {
				byte[] loadByte = new byte[fis.available()];
				fis.read(loadByte);
				fis.close();
				return new String(loadByte);
			} catch (IOException e) {
				Log.d("QuinnDroidMobileDeviceAudioPlugin", "Check ERROR IO failed!");
			}
		} catch (FileNotFoundException e) {
			Log.d("QuinnDroidMobileDeviceAudioPlugin", "Check ERROR file missing!");
		}
		return "";
	}
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		
		Log.d("QuinnDroidMobileDeviceAudioPlugin", "Entered plugin!");
		
		PluginResult result = null;
		String resultText = "";
		// Cancel stops and releases the session's player, if it still plays, and records COMPLETED.
		if(CANCEL_ACTION_STRING.equals(action))
		{
			Log.d("QuinnDroidMobileDeviceAudioPlugin", "Stop operation in progress...");
			String instance = "";
			try {
				instance = data.getString(0);
				Log.d("QuinnDroidMobileDeviceAudioPlugin", "Stop for session \"" + instance + "\"!");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// remove gives null for an id that already finished or never got prepared. COMPLETED
			// is still written, which creates the file if it is absent.
			MediaPlayer player = players.remove(instance);
			if(player != null) player.release();
			SaveStatus(instance, PLAYBACK_STATUS_COMPLETED);
			result = new PluginResult(PluginResult.Status.OK, "Cancel op has completed!");
		} else if(NATIVE_ACTION_STRING.equals(action)) {
			final String instance = getRandomId();
			Log.d("QuinnDroidMobileDeviceAudioPlugin", "Setting up...");
			try {
				final String uri = data.getString(0);
				Log.d("QuinnDroidMobileDeviceAudioPlugin", "uri known (\"" + uri + "\")...");
				
				// DOWNLOADING is written before the player exists, so a poll made during
				// preparation sees "2".
				SaveStatus(instance, PLAYBACK_STATUS_DOWNLOADING);
				
				final MediaPlayer mp = new MediaPlayer();
				// The Runnable is run directly on the calling thread below, so this call blocks
				// until prepare succeeds or fails.
				final Runnable startPlayback = new Runnable() {
					public void run() {
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setOnPreparedListener(new OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								Log.d("QuinnDroidMobileDeviceAudioPlugin", "Media player is ready!");
								// PLAYING is recorded just before start, and the short sleeps
								// around start delay the callback's return.
								SaveStatus(instance, PLAYBACK_STATUS_PLAYING);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) { }
								mp.start();
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The session returns to COMPLETED when the media ends by itself, and its
								// player is released.
								SaveStatus(instance, PLAYBACK_STATUS_COMPLETED);
								players.remove(instance);
								mp.release();
							}
						});
						try {
							mp.setDataSource(cordova.getActivity().getApplicationContext(), Uri.parse(uri));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}			
						try {
							mp.prepare();
							// Only a player that prepared successfully goes into the map, and the
							// map is where cancel and completion find and drop it.
							players.put(instance, mp);
						} catch (IllegalStateException e) {
							// Also reached when setDataSource failed above. The call then answers ERROR.
							mp.release();
							e.printStackTrace();
							throw e;
						} catch (IOException e) {
							mp.release();
							e.printStackTrace();
							Log.d("QuinnDroidMobileDeviceAudioPlugin", "preparing EXCEPTION: ".concat(e.getMessage()));
							throw new IllegalStateException(e);
						}
					}
				};
				startPlayback.run();
				// The caller keeps this session id for later status and cancel calls.
				result = new PluginResult(PluginResult.Status.OK, instance);
			} catch(Exception e) {
				Log.d("QuinnDroidMobileDeviceAudioPlugin", "uri EXCEPTION...");
				result = new PluginResult(PluginResult.Status.ERROR, "Something really bad happened!");
			}
		} else {
			// Every action other than cancel and native, statusAction included, reads the stored
			// status.
			Log.d("QuinnDroidMobileDeviceAudioPlugin", "Check operation in progress...");
			String instance = "";
			try {
				instance = data.getString(0);
				Log.d("QuinnDroidMobileDeviceAudioPlugin", "Check for session \"" + instance + "\"!");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			resultText = LoadStatus(instance);
			Log.d("QuinnDroidMobileDeviceAudioPlugin", "Media player status " + resultText + "!");
			result = new PluginResult(PluginResult.Status.OK, resultText);
		}
		
		return result;
	}
}
