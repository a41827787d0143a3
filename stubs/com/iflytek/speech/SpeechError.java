// Stand-in for the iFlytek SDK's SpeechError: why a recognition session ended without text.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
