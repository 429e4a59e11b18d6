// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// Pronunciation evaluation. The cloud service is not reachable here, so startEvaluating reports
// an error to the listener (on the main thread, as a service answer would come).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechEvaluator {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechEvaluator() {
    }

    /** @param initListener not used (the callers pass null) */
    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return new SpeechEvaluator();
    }

    public void setParameter(String key, String value) {
    }

    public void startEvaluating(String text, String params, final EvaluatorListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(20001, "评测服务不可用"));
            }
        });
    }

    public void stopEvaluating() {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
