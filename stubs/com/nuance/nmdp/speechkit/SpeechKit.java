// Stand-in for Nuance SpeechKit's SpeechKit (com.nuance.nmdp.speechkit), a cloud speech recogniser
// that no registry serves. It connects to no host: its recognizers hear what the system property
// speechkit.speech says.
package com.nuance.nmdp.speechkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechKit {
	private final Context context;

	private SpeechKit(Context context) {
		this.context = context;
	}

	public static SpeechKit initialize(Context context, String appId, String host, int port, boolean ssl, byte[] applicationKey) {
		return new SpeechKit(context);
	}

	public void connect() {
	}

	/** Throws Resources.NotFoundException when the app has no such resource. */
	public Prompt defineAudioPrompt(int resourceId) {
		context.getResources().getResourceName(resourceId);
		return new Prompt();
	}

	/** A detection of 0 records until stopRecording; any other ends recording by itself. */
	public Recognizer createRecognizer(String type, int detection, String language, Recognizer.Listener listener, Handler handler) {
		return new Recognizer(detection, listener, handler != null ? handler : new Handler(Looper.getMainLooper()));
	}
}
