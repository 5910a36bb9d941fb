/*
 * Stand-in for Xiaomi's ad SDK, an ad service that is not rebuilt: ads play at once and report on
 * the UI thread. With the system property miad.ready=false no ad is ever ready.
 */
package com.xiaomi.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class MiAd {

    private static final String TAG = "MiAd";

    /** Reports of an ad; each does nothing unless overridden. */
    public static class Listener {
        public void onReward() {
        }

        public void onFailed(String error) {
        }
    }

    private static boolean ready() {
        return !"false".equals(System.getProperty("miad.ready"));
    }

    /** Replaces the container's content with a banner. */
    public static void showBanner(final Activity activity, final ViewGroup container) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                if (!ready()) {
                    Log.i(TAG, "banner not ready");
                    return;
                }
                TextView banner = new TextView(activity);
                banner.setText("广告");
                container.addView(banner);
                Log.i(TAG, "banner shown");
            }
        });
    }

    /** Plays an interstitial, fullscreen or reward ad; only a reward ad reports onReward. */
    public static void show(Activity activity, final String kind, final Listener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ready()) {
                    Log.i(TAG, kind + " not ready");
                    listener.onFailed("no ad ready");
                    return;
                }
                Log.i(TAG, kind + " shown");
                if (kind.equals("reward")) {
                    Log.i(TAG, kind + " earned");
                    listener.onReward();
                }
                Log.i(TAG, kind + " closed");
            }
        });
    }
}
