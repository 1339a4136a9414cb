/*
 * Runs speech recognition for the web layer as a Cordova plugin whose one action takes a subaction
 * as its first argument: "start", "cancel", or an instance id to poll. A start call builds a
 * SpeechKit recognizer for the requested language and returns a random instance file name. That
 * session's listener then writes its state into the app-private file with that name: "(wait)",
 * then empty while recording, "(void)" after recording, then the top transcript. Polling reads the
 * file back. Cancel overwrites it with "(KILL)", which a watcher thread started at recording begin
 * notices within about half a second before stopping the recording. Callers must start first, then
 * poll or cancel with the returned id.
 */
package com.Selvizo.Translate;

import android.content.Context;
import android.util.Log;

import com.nuance.nmdp.speechkit.Recognition;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class QuinnSelvizoTranslateSenchaAppNuancePlugin extends Plugin {
	
	/**
	 * Passed with the application key to SpeechKit.initialize on every start call.
	 */
	public static final String SpeechKitAppId = "YOUR_SPEECHKIT_APP_ID";
	// Replace with the SpeechKit application key
	public static final byte[] SpeechKitApplicationKey = { (byte) 0x00 };

	 
	 
	/**
	 * Dispatches on the subaction in data[0]; every handled branch reports OK, so success or
	 * failure reaches the caller only through the returned text.
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId)
	{		
		PluginResult result = null;
		
		Log.d("TigerASR", "TigerASR is starting up!");
		
		// Any action other than NATIVE_ACTION_STRING skips all branches and returns the null
		// result.
		if (NATIVE_ACTION_STRING.equals(action)) {
			
			String subaction = null;
			try {
				subaction = data.getString(0);
			} catch (Exception e) { }
			
			if (subaction.equals(CANCEL_PARAMETER)) {
				
				Context context = cordova.getActivity().getApplicationContext();
				 
				// Write the kill marker to the instance file; the watcher thread then stops the Recognizer
				
				try {
					String instance = "";
					try { instance = data.getString(1); } catch (Exception e) { }
					// MODE_PRIVATE truncates the file, so "(KILL)" replaces whatever state was
					// there, even a transcript already written, and a later poll returns "(KILL)".
					FileOutputStream outputStream = context.openFileOutput(instance, Context.MODE_PRIVATE);
					try {
						outputStream.write(("(KILL)").getBytes());
						outputStream.close();
					} catch (IOException e) { }
				}  catch (FileNotFoundException e) { }
				
				// Reported as OK whether or not the marker was written.
				result = new PluginResult(PluginResult.Status.OK, "cancelled!");
				
			} else if (subaction.equals(START_PARAMETER)) {
			
				String skLanguage;
				try {
					skLanguage = data.getString(1);
					Log.d("TigerASR", "Language code accepted: " + skLanguage);
				} catch (Exception e) {
					Log.d("TigerASR", "Failed miserably to get language code from Cordova plugin call, falling back to American English...");
					skLanguage = "en_US";
				}
				
				// Map the app's language codes onto the codes Nuance expects
				if (skLanguage.equals("zh_Hant_TW")) skLanguage = "zh_TW";
				// The remapping runs before the host checks, so those checks test the mapped
				// codes, e.g. "zh_Hant_HK" becomes "zh_hk" and then selects the zh_hk host below.
				if (skLanguage.equals("zh_Hant_HK")) skLanguage = "zh_hk";
				if (skLanguage.equals("zh_CN")) skLanguage = "cn_MA";
				if (skLanguage.equals("el_EL")) skLanguage = "el_GR";
				if (skLanguage.equals("cs_CS")) skLanguage = "cs_CZ";
				if (skLanguage.equals("nn_NO")) skLanguage = "no_NO";
				
				// Default host, replaced below for languages with their own host
				String asrHostAddress = "ck.nmdp.nuancemobility.net";
				
				// The checks are independent and the codes distinct, so at most one matches; an
				// unlisted code keeps the default host. Note that "cn_MA" and "zh_TW" map to the
				// same host.
				if (skLanguage.equals("ar_EG")) { asrHostAddress = "ba.nvc.araegy.nuancemobility.net"; }
				if (skLanguage.equals("ar_SA")) { asrHostAddress = "ba.nvc.arasau.nuancemobility.net"; }
				if (skLanguage.equals("ar_AE")) { asrHostAddress = "ba.nvc.araare.nuancemobility.net"; }
				if (skLanguage.equals("zh_hk")) { asrHostAddress = "ba.nvc.chcan.nuancemobility.net"; }
				if (skLanguage.equals("cs_CZ")) { asrHostAddress = "ba.nvc.cscz.nuancemobility.net"; }
				if (skLanguage.equals("da_DK")) { asrHostAddress = "ba.nvc.dandan.nuancemobility.net"; }
				
				if (skLanguage.equals("nl_NL")) { asrHostAddress = "ba.nvc.nldnld.nuancemobility.net"; }
				if (skLanguage.equals("en_AU")) { asrHostAddress = "ba.nvc.enau.nuancemobility.net"; }
				if (skLanguage.equals("en_GB")) { asrHostAddress = "ba.nvc.engb.nuancemobility.net"; }
				if (skLanguage.equals("en_US")) { asrHostAddress = "ba.nvc.enus.nuancemobility.net"; }
				if (skLanguage.equals("fi_FI")) { asrHostAddress = "ba.nvc.fifi.nuancemobility.net"; }
				if (skLanguage.equals("fr_FR")) { asrHostAddress = "ba.nvc.frfr.nuancemobility.net"; }
				if (skLanguage.equals("fr_CA")) { asrHostAddress = "ba.nvc.frca.nuancemobility.net"; }
				if (skLanguage.equals("de_DE")) { asrHostAddress = "ba.nvc.dede.nuancemobility.net"; }
				if (skLanguage.equals("el_GR")) { asrHostAddress = "ba.nvc.elgr.nuancemobility.net"; }
				if (skLanguage.equals("hu_HU")) { asrHostAddress = "ba.nvc.huhu.nuancemobility.net"; }
				
				if (skLanguage.equals("id_ID")) { asrHostAddress = "ba.nvc.idid.nuancemobility.net"; }
				if (skLanguage.equals("it_IT")) { asrHostAddress = "ba.nvc.itit.nuancemobility.net"; }
				if (skLanguage.equals("ja_JP")) { asrHostAddress = "ba.nvc.jpjp.nuancemobility.net"; }
				if (skLanguage.equals("ko_KR")) { asrHostAddress = "ba.nvc.koko.nuancemobility.net"; }
				if (skLanguage.equals("ms_MY")) { asrHostAddress = "ba.nvc.msmy.nuancemobility.net"; }
				if (skLanguage.equals("cn_MA")) { asrHostAddress = "ba.nvc.chmn.nuancemobility.net"; }
				if (skLanguage.equals("zh_TW")) { asrHostAddress = "ba.nvc.chmn.nuancemobility.net"; }
				
				if (skLanguage.equals("no_NO")) { asrHostAddress = "ba.nvc.nornor.nuancemobility.net"; }
				if (skLanguage.equals("pl_PL")) { asrHostAddress = "ba.nvc.polpol.nuancemobility.net"; }
				if (skLanguage.equals("pt_PT")) { asrHostAddress = "ba.nvc.porpor.nuancemobility.net"; }
				if (skLanguage.equals("pt_BR")) { asrHostAddress = "ba.nvc.porbra.nuancemobility.net"; }
				if (skLanguage.equals("ro_RO")) { asrHostAddress = "ba.nvc.roro.nuancemobility.net"; }
				if (skLanguage.equals("ru_RU")) { asrHostAddress = "ba.nvc.rusrus.nuancemobility.net"; }
				if (skLanguage.equals("sk_SK")) { asrHostAddress = "ba.nvc.sksk.nuancemobility.net"; }
				if (skLanguage.equals("es_MX")) { asrHostAddress = "ba.nvc.esmx.nuancemobility.net"; }
				if (skLanguage.equals("es_ES")) { asrHostAddress = "ba.nvc.eses.nuancemobility.net"; }
				if (skLanguage.equals("es_US")) { asrHostAddress = "ba.nvc.esus.nuancemobility.net"; }
				
				if (skLanguage.equals("sv_SE")) { asrHostAddress = "ba.nvc.sweswe.nuancemobility.net"; }
				if (skLanguage.equals("tr_TR")) { asrHostAddress = "ba.nvc.trtr.nuancemobility.net"; }
				
				Log.e("TigerASR", "Ultimate language choice: " + skLanguage);
	    		
	    		 // Create a SpeechKit instance for the chosen host.
	    		
				Context context = cordova.getActivity().getApplicationContext();	

	    		// A new SpeechKit instance is initialised and connected on every start call, on
	    		// port 443 of the chosen host.
	    		final SpeechKit sk = SpeechKit.initialize(context, SpeechKitAppId, asrHostAddress, 443, false, SpeechKitApplicationKey);
	    		Log.d("TigerASR", "NMSP kit initialised...");
	    		
	    		 // TODO: detect if the SpeechKit connection failed
				sk.connect();
				Log.d("TigerASR", "NMSP kit connected...");
				Log.d("TigerASR", "NMSP handler created...");
				
				// Each session gets its own instance file, marked as waiting until recording begins
				final String instance = getRandomId();
				try {
					// "(wait)" lets a poll made before recording begins tell a created session
					// apart from an empty or missing file, both of which poll as "(null)".
					FileOutputStream outputStream = context.openFileOutput(instance, Context.MODE_PRIVATE);
					try {
						outputStream.write(("(wait)").getBytes());
						outputStream.close();
					} catch (IOException e) { }
				}  catch (FileNotFoundException e) { }
				Log.d("TigerASR", "Will use instance \"" + instance + "\"");
	    		
	    		 // End-of-speech detection; a third argument of "0" leaves ending to the user
				int recognitionType = 1;
				// A missing third argument throws inside the try and is ignored, leaving the type
				// at 1.
				try
				{
					if (data.getString(2).equals("0")) 
					{ 
						recognitionType = 0; 
						Log.e("TigerASR", "ASR in manual-end-only mode!"); 
					}
				} catch (Exception e) { }
	    		// The listener is bound to this session's instance name, and its callbacks are
	    		// posted through the web view's handler.
	    		Recognizer recognizer = sk.createRecognizer("dictation",
	    			recognitionType,
	    			skLanguage,
	    			createListener(instance),
	    			webView.getHandler());
	    		
	    		// Earcons played when listening starts (0) and stops (1)
	        	recognizer.setPrompt(0, sk.defineAudioPrompt(R.raw.earcon_listening));
	        	recognizer.setPrompt(1, sk.defineAudioPrompt(R.raw.earcon_done_listening));
	    		
	    		Log.d("TigerASR", "NMSP recognizer created...");
	    		
	    		recognizer.start();
	    		
	    		Log.d("TigerASR", "NMSP recognizer started...");
				
				// The instance name, e.g. "48213907.nsk", goes back to the caller, who passes it
				// later as the subaction to poll or as the second argument to cancel.
				result = new PluginResult(PluginResult.Status.OK, instance);
				
			} else {
				
				Context context = cordova.getActivity().getApplicationContext();
			
				// Any other subaction is an instance id; return what has been written to its file so far
				String resultData = "(null)";
								
				try {
	   					// The subaction is used directly as the private file name written by the
	   					// listener.
	   					FileInputStream inputStream = context.openFileInput(subaction);
   						
   						try {
   							
   							// The buffer is sized from available() and filled by a single read.
   							byte[] buffer = new byte[inputStream.available()];
   							inputStream.read(buffer);
   							resultData = new String(buffer);
   							
   							inputStream.close();
   							// Trimming also removes surrounding whitespace from a transcript.
   							resultData = resultData.trim();

   							Log.d("TigerASR", "Finished reading instance data (\"" + resultData + "\"," + resultData.length() + " bytes)");
   							
   						} catch (IOException e) { Log.d("TigerASR", "IOException while reading instance"); }
	   						
	   				} catch (FileNotFoundException e) { Log.d("TigerASR", "FileNotFoundException while reading instance"); }
				
				// An empty file (recording in progress) and a missing file both report "(null)",
				// so a poll yields "(wait)", "(null)", "(void)", "(KILL)" or the transcript.
				if (resultData.equals("")) resultData = "(null)";
				
				result = new PluginResult(PluginResult.Status.OK, resultData);
			
			}
		
		}
		
		return result;
	    
	}
	
	/**
	 * Builds an eight-digit number from 10000000 to 99999999 and appends ".nsk", e.g.
	 * "48213907.nsk".
	 */
	private String getRandomId() {
		int myNumber = getRandomNumber(10000000, 99999999);
		return String.valueOf(myNumber) + ".nsk";
	}
	
	public int getRandomNumber(int min, int max) {
		Random r = new Random();
		// The bound (max - min) + 1 makes max reachable: for 10000000..99999999 it is 90000000, so
		// nextInt yields 0..89999999 and adding min gives the inclusive range.
		return r.nextInt((max - min) + 1) + min;
	}
	
	// Each session's recognizer listener writes the recording state and the ASR result to that session's instance file
    private Recognizer.Listener createListener(final String instance){
   
    	// Each session gets its own listener that closes over its instance name; all state goes
    	// through the file, none through fields.
    	return new Recognizer.Listener() {
   
    		@Override
    		public void onError(Recognizer recognizer, SpeechError error) {
    			// Errors are only logged and leave the file unchanged, so a poller keeps seeing
    			// the last state written.
    			Log.v("TigerASR", "onError: " + error.toString());
    		}
   
    		@Override
    		public void onRecordingBegin(final Recognizer recognizer) {
    			
    			Log.v("TigerASR", "onRecordingBegin");
    			
    			Context context = cordova.getActivity().getApplicationContext();
    		
    			// When recording begins, clear the instance file
    			try {
					// Emptying the file makes polls return "(null)" during recording and keeps the
					// watcher below looping until something is written.
					FileOutputStream outputStream = context.openFileOutput(instance, Context.MODE_PRIVATE);
					try {
						outputStream.write(("").getBytes());
						outputStream.close();
					} catch (IOException e) { }
				}  catch (FileNotFoundException e) { }
    			
    			// So we can cancel the Recognizer, spawn a thread that watches the instance file; on the kill marker recording stops
    			
    			new Thread(new Runnable() {
    			    // Every 500 ms reads the file; "(KILL)" stops recording and exits, any other
    			    // non-empty content (such as "(void)" from onRecordingDone or a transcript)
    			    // exits without stopping, and empty content loops again.
    			    public void run() {
    			    	while (true) {
    			    		try {
    			    			Context context = cordova.getActivity().getApplicationContext();
    				
    			    			// Get the canceling state, if it suddenly conveniently says to cancel...
    			    			try {
			   	   					FileInputStream inputStream = context.openFileInput(instance);
			   						
			   						try {
			   							
			   							// Only the first 1024 bytes are examined; the unfilled
			   							// zero bytes after shorter content are removed by trim,
			   							// since trim strips characters up to and including space.
			   							byte[] buffer = new byte[1024];
			   							inputStream.read(buffer);
			   							String resultData = new String(buffer);
			   							
			   							inputStream.close();
			   							resultData = resultData.trim();
			   							
			   							if (resultData.equals("(KILL)")) {
			   								recognizer.stopRecording();
			   								break;
			   							}
			   							
			   							// Any other content ends the watch
			   							if (resultData.length() > 0) {
			   								Log.d("TigerASR", resultData);
			   								break;
			   							}
			   							
			   						} catch (IOException e) { Log.d("TigerASR", "IOException while reading instance"); }
				   						
				   				} catch (FileNotFoundException e) { Log.d("TigerASR", "FileNotFoundException while reading instance"); }
    			    			
    			    			// The sleep also runs after a read error or a missing file, so
    			    			// those cases are retried on the next tick.
    			    			Thread.sleep(500);
    				
    			    		} catch (InterruptedException e) { e.printStackTrace(); }
    			    	}
    			    }
    			  }).start();
   
    		}
   
    		@Override
    		public void onRecordingDone(Recognizer recognizer) {
    			Log.v("TigerASR", "onRecordingDone");
    			
    			Context context = cordova.getActivity().getApplicationContext();
    		       		
    			// When recording ends, mark the instance as waiting for results
    			try {
					FileOutputStream outputStream = context.openFileOutput(instance, Context.MODE_PRIVATE);
					try {
						// "(void)" ends the watcher on its next tick and tells pollers that
						// recording finished while no transcript has arrived yet.
						outputStream.write(("(void)").getBytes());
						outputStream.close();
					} catch (IOException e) { }
				}  catch (FileNotFoundException e) { }
    			
    		}
   
    		@Override
    		public void onResults(Recognizer recognizer, Recognition results) {
    			Log.v("TigerASR", "onResults");
				// With zero results the file keeps "(void)", so pollers never see a transcript for
				// that session.
				int count = results.getResultCount();
				if (count > 0) {
					
					// Return results
	    			Context context = cordova.getActivity().getApplicationContext();
	    		
					// Only the top-ranked result is kept; lower alternatives are discarded.
					String toDisplay = results.getResult(0).getText();
					
					Log.d("TigerASR", "Received ASR result: \"" + toDisplay + "\"");
					
					// Write the top result to the instance file
					try {
						FileOutputStream outputStream = context.openFileOutput(instance, Context.MODE_PRIVATE);
						try {
							outputStream.write((toDisplay).getBytes());
							outputStream.close();
						} catch (IOException e) { }
					}  catch (FileNotFoundException e) { }
					
					Log.d("TigerASR", "Did use instance \"" + instance + "\"");
					
				}
    		}
   
    	};
   
    }
	
	/**
	 * Matched against the action name and against data[0]; any first argument other than
	 * START_PARAMETER and CANCEL_PARAMETER is treated as an instance id.
	 */
	public static final String NATIVE_ACTION_STRING = "nativeAction";
	public static final String START_PARAMETER = "start";
	public static final String CANCEL_PARAMETER = "cancel";
	
}
