/* Stand-in for Xiaomi's game-center sign-in service, which is not rebuilt. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

public class MiCommplatform {

    public interface Callback {
        void onResult(boolean ok);
    }

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Succeeds only once the user has agreed. */
    public void login(Activity activity, Callback callback) {
        callback.onResult(userAgreed);
    }

    /** The exit flow; this stand-in always answers exit. */
    public void exit(Activity activity, Callback callback) {
        callback.onResult(true);
    }
}
