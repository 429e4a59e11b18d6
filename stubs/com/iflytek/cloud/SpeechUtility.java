// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// Sets up the SDK with the app id; there is no service to reach here.
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {

    private SpeechUtility() {
    }

    public static void createUtility(Context context, String params) {
    }
}
