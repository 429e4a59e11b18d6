// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// Text to speech. No cloud voice here: speaking a text passes at once, the listener hears
// begin, progress and completion (no error) on the main thread, so the callers go on.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    /** @param initListener not used (the callers pass null) */
    public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
        return new SpeechSynthesizer();
    }

    public void setParameter(String key, String value) {
    }

    /** A new text ends the one still pending. */
    public void startSpeaking(final String text, final SynthesizerListener listener) {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onSpeakProgress(100, 0, text == null ? 0 : text.length());
                listener.onCompleted(null);
            }
        });
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    /** Drops what is still pending; returns true once the synthesizer is released. */
    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
