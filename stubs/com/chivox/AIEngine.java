// Stand-in for the Chivox speech engine (not served by any registry): only what the app calls.
// The app never makes an engine here (its handle stays 0), so these do nothing and return 0.
package com.chivox;

public final class AIEngine {

    private AIEngine() {
    }

    public static int aiengine_stop(long engine) {
        return 0;
    }

    public static int aiengine_cancel(long engine) {
        return 0;
    }

    public static int aiengine_delete(long engine) {
        return 0;
    }
}
