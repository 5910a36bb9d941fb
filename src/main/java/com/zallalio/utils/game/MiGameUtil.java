/*
 * Wraps game-center and ad calls in static methods that take the calling activity. Sign-in and
 * exit go through MiCommplatform, ads go through MiAd, and prompts go through DialogUtil. Two
 * pieces of state are shared between calls: the banner container, which initAdContainer sets and
 * showBannerAd reads, and one Random used for chance-based interstitials.
 */
package com.zallalio.utils.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.MiAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zallalio.utils.dialog.DialogUtil;

import java.util.Random;

/**
 * Xiaomi login, exit and ads for MainActivity; ads report on the UI thread.
 */
public class MiGameUtil {

    private static final String TAG = "MiGameUtil";
    /** Chance that showProbInterAd shows its interstitial. */
    private static final double PROB_INTER_AD_CHANCE = 0.5;
    private static final String HEALTH_ADVICE = "健康游戏忠告\n抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。";
    private static final Random random = new Random();
    /** The banner container of the latest initAdContainer. */
    private static FrameLayout adContainer;

    /**
     * onComplete runs when the reward is earned and onShowFailed runs when no ad could be played.
     */
    public interface GameVideoAdListner {
        void onComplete();

        void onShowFailed();
    }

    /**
     * The result is only logged; a failed login is neither retried nor reported to the caller.
     */
    public static void miGameLogin(Activity activity) {
        MiCommplatform.getInstance().login(activity, new MiCommplatform.Callback() {
            @Override
            public void onResult(boolean ok) {
                Log.i(TAG, ok ? "login succeeded" : "login failed");
            }
        });
    }

    /**
     * Adds the banner container at the bottom of the activity's content, beside the player.
     */
    public static void initAdContainer(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adContainer = new FrameLayout(activity);
                // Added after the existing content view, so it becomes the content's second child
                // and overlays the bottom edge instead of pushing the game view up.
                activity.addContentView(adContainer, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
        });
    }

    public static void showBannerAd(Activity activity) {
        // initAdContainer's posted runnable must have run first, since adContainer is null until
        // then; each call replaces the banner inside that same container.
        MiAd.showBanner(activity, adContainer);
    }

    public static void showInterAd(Activity activity) {
        MiAd.show(activity, "interstitial", new MiAd.Listener());
    }

    /**
     * Shows the interstitial only by chance, as the game calls it from many screens.
     */
    public static void showProbInterAd(Activity activity) {
        // nextDouble is uniform in [0, 1), so a draw of 0.3 shows the ad and 0.7 does not, which
        // is roughly every second call.
        if (random.nextDouble() < PROB_INTER_AD_CHANCE) {
            showInterAd(activity);
        }
    }

    public static void showFullscreenAd(Activity activity) {
        MiAd.show(activity, "fullscreen", new MiAd.Listener());
    }

    public static void showRewardAd(Activity activity, final GameVideoAdListner listener) {
        MiAd.show(activity, "reward", new MiAd.Listener() {
            @Override
            public void onReward() {
                listener.onComplete();
            }

            @Override
            public void onFailed(String error) {
                Log.i(TAG, "reward ad failed: " + error);
                // Logged before notifying, because the listener receives no error text.
                listener.onShowFailed();
            }
        });
    }

    public static void exitMiGame(final Activity activity) {
        MiCommplatform.getInstance().exit(activity, new MiCommplatform.Callback() {
            @Override
            public void onResult(boolean exit) {
                // The activity is finished only when the platform answers true; otherwise the game
                // keeps running.
                if (exit) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 显示小米提示框: the health advice; both buttons only close it.
     */
    public static void showPrompt(Activity activity) {
        // Both listeners are empty because the dialog dismisses itself on either button and
        // nothing else has to follow.
        DialogUtil.showCustomDialogWithCancel(activity, "提示", HEALTH_ADVICE, new DialogUtil.DialogClickListener() {
            @Override
            public void onConfirmClick() {
            }

            @Override
            public void onCancleClick() {
            }
        });
    }

    /** Opens this app's store page. */
    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
