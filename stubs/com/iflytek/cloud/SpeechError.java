// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// An error with a code and a message.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
