// Stand-in for Nuance SpeechKit's Recognition (com.nuance.nmdp.speechkit), which no registry
// serves: the sentence heard, as the one result, or no result when nothing was said.
package com.nuance.nmdp.speechkit;

public class Recognition {
	public static class Result {
		private final String text;

		Result(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	private final String speech;

	Recognition(String speech) {
		this.speech = speech;
	}

	public int getResultCount() {
		return speech == null || speech.isEmpty() ? 0 : 1;
	}

	public Result getResult(int index) {
		return new Result(speech);
	}
}
