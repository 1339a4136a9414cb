// Stand-in for Nuance SpeechKit's Recognizer (com.nuance.nmdp.speechkit), which no registry serves.
// The microphone is the system property speechkit.speech; every listener call comes on the handler.
package com.nuance.nmdp.speechkit;

import android.os.Handler;

public class Recognizer {
	public interface Listener {
		void onRecordingBegin(Recognizer recognizer);

		void onRecordingDone(Recognizer recognizer);

		void onResults(Recognizer recognizer, Recognition results);

		void onError(Recognizer recognizer, SpeechError error);
	}

	private final int detection;
	private final Listener listener;
	private final Handler handler;
	private boolean recording;

	Recognizer(int detection, Listener listener, Handler handler) {
		this.detection = detection;
		this.listener = listener;
		this.handler = handler;
	}

	public void setPrompt(int event, Prompt prompt) {
	}

	public void start() {
		handler.post(() -> {
			recording = true;
			listener.onRecordingBegin(this);
			if (detection != 0) {
				handler.postDelayed(this::stopRecording, 1000);
			}
		});
	}

	/** May be called from any thread; the results follow half a second after recording ends. */
	public void stopRecording() {
		handler.post(() -> {
			if (!recording) {
				return;
			}
			recording = false;
			listener.onRecordingDone(this);
			handler.postDelayed(() -> listener.onResults(this, new Recognition(System.getProperty("speechkit.speech"))), 500);
		});
	}
}
