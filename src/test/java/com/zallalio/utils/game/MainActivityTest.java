/*
 * Drives MainActivity under Robolectric through its static entry points and instance methods, and
 * checks the effects from outside: messages logged under the tag Unity, MiAd and MiGameUtil log
 * lines, toasts, the latest alert dialog, started intents and the children of the content view.
 * Each test builds a fresh activity, and the static activity reference and the miad.ready property
 * are restored afterwards. The startup sequence leaves exactly one Unity message, and several
 * counts below start from it.
 */
package com.zallalio.utils.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.trucksimulator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every type that counts as a revive ad; each one must come back to the game with ,1 appended.
     */
    private static final String[] REVIVE = {"s_ad_fuel", "s_ad_worker", "s_ad_health", "s_ad_timeup", "s_ad_fall"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds MainActivity.m_activity as it was before the test, so restore can put that static back
     * whatever the test did to it.
     */
    private MainActivity saved;
    private MainActivity activity;
    private ViewGroup player;

    @Before
    public void start() {
        saved = MainActivity.m_activity;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 0 of the content view is the game's player view; the banner container sits beside
        // it as child 1.
        player = (ViewGroup) content().getChildAt(0);
    }

    @After
    public void restore() {
        // System properties outlive a test, so a false ready flag left here would stop every ad in
        // later tests.
        System.clearProperty("miad.ready");
        MainActivity.m_activity = saved;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static int count(String tag, String message) {
        return Collections.frequency(logs(tag), message);
    }

    private static String lastUnity() {
        List<String> messages = logs("Unity");
        // Throws if nothing has been logged under Unity yet; callers rely on the startup message
        // being there.
        return messages.get(messages.size() - 1);
    }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs what the click posted to the main looper, such as the dialog's dismissal and
        // any reward flow it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForTimers(long millis) throws InterruptedException {
        // Sleeps on the test thread first, then idles the main looper so that anything posted by
        // then runs; 2100 ms clears the two-second advice display with some margin.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int imageAt(int index) {
        return shadowOf(((ImageView) player.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startTellsPurchaserLogsInAndShowsAdviceForTwoSeconds() throws Exception {
        assertEquals(List.of("Purchaser.setAdShow: show"), logs("Unity"));
        assertEquals(List.of("login succeeded"), logs("MiGameUtil"));
        assertTrue(content().getChildAt(1) instanceof FrameLayout);
        assertEquals(R.drawable.health_advice, imageAt(1));
        List<String> layouts = new ArrayList<>();
        // Registered before waiting, so the relayout triggered when the advice image is removed is
        // seen.
        player.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts.add("layout"));
        waitForTimers(2100);
        assertEquals(1, player.getChildCount());
        assertFalse(layouts.isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void startShowsLandscapeAdviceOnLandscapeScreen() {
        assertEquals(R.drawable.health_advice_land, imageAt(1));
    }

    private static void assertSomeInterAds(Runnable call) {
        int before = count("MiAd", "interstitial shown");
        // If each call shows the ad with a chance of one half, 40 calls that all show or none show
        // have probability 2 × 0.5^40, about 1.8e-12, so the bounds almost never fail by luck.
        // Counting right after the calls works because the test runs on the main thread, where
        // runOnUiThread executes immediately.
        for (int i = 0; i < 40; i++) {
            call.run();
        }
        int shown = count("MiAd", "interstitial shown") - before;
        assertTrue(shown > 0 && shown < 40);
    }

    @Test
    public void pageAdsShowInterstitialsByChanceOnlyForTheirStates() {
        for (String type : new String[] {"s_ad_car", "s_ad_job", "s_ad_pause", "main"}) {
            assertSomeInterAds(() -> MainActivity.ShowAd(type));
        }
        assertSomeInterAds(() -> MainActivity.ShowPageAd("show_success"));
        assertSomeInterAds(() -> MainActivity.ShowPageAd("show_mode"));
        int before = count("MiAd", "interstitial shown");
        for (int i = 0; i < 40; i++) {
            MainActivity.ShowPageAd("other");
        }
        assertEquals(before, count("MiAd", "interstitial shown"));
    }

    @Test
    public void reviveAdsSendTheirTypeOnlyWhenKnownAndPlayed() {
        for (String type : REVIVE) {
            MainActivity.ShowAd(type);
            // Each revive type goes back to the game as the type followed by ,1, and adStr is
            // empty afterwards.
            assertEquals("UIAnimation.adReviveCall: " + type + ",1", lastUnity());
            assertEquals("", activity.adStr);
        }
        int sent = logs("Unity").size();
        // An unknown type still plays a reward ad but sends the game nothing, which is why rewards
        // earned are the five revive types plus one.
        MainActivity.ShowAd("abc");
        assertEquals(REVIVE.length + 1, count("MiAd", "reward earned"));
        System.setProperty("miad.ready", "false");
        MainActivity.ShowAd("s_ad_fuel");
        assertEquals("视频未就绪，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The count is unchanged from before abc, so neither the unknown type nor the unready ad
        // reached the game.
        assertEquals(sent, logs("Unity").size());
    }

    @Test
    public void goldOffersGiveGoldOnConfirmAndNothingOnCancel() {
        for (String type : new String[] {"AdCoin", "spacialOffer"}) {
            MainActivity.ShowAd(type);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("PlayManager.getGold: 1000", lastUnity());
            assertEquals("成功领取1000金币", ShadowToast.getTextOfLatestToast());
            int sent = logs("Unity").size();
            MainActivity.ShowAd(type);
            press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(sent, logs("Unity").size());
        }
        // Two confirms and two cancels yield two reward ads, so a cancel plays none.
        assertEquals(2, count("MiAd", "reward shown"));
    }

    @Test
    public void exitAndExitGameFinish() {
        activity.exitGame();
        assertTrue(activity.isFinishing());
        // ShowAd is static and takes no activity, so exit is checked on the activity built most
        // recently.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.ShowAd("exit");
        assertTrue(second.isFinishing());
    }

    @Test
    public void gameBackgroundIsAddedAndRemovedOnce() throws Exception {
        activity.showGameBG();
        activity.showGameBG();
        // The second call adds nothing: the surface, the background and the advice make three
        // children, with the background inserted at index 1 ahead of the advice.
        assertEquals(3, player.getChildCount());
        assertEquals(R.drawable.game, imageAt(1));
        activity.hideGameBG();
        waitForTimers(300);
        // Shortly after the first hide the background is gone, and the advice, still within its
        // two seconds, is back at index 1.
        assertEquals(R.drawable.health_advice, imageAt(1));
        activity.hideGameBG();
        waitForTimers(300);
        assertEquals(2, player.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSavedOnlyFromAFile() throws Exception {
        File file = tmp.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Native graphics mode makes compress write real PNG bytes, which gives saveImgToAlbum
            // a decodable image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.saveImgToAlbum(new File(tmp.getRoot(), "missing.png").getPath());
        activity.saveImgToAlbum(tmp.getRoot().getPath());
        activity.saveImgToAlbum(tmp.newFile("note.txt").getPath());
        // A missing path, a directory and a non-image file each save nothing: there is no toast
        // and only the startup Unity message.
        assertEquals(1, logs("Unity").size());
        assertEquals(0, ShadowToast.shownToastCount());
        activity.saveImgToAlbum(file.getPath());
        List<InsertStatement> inserts = shadowOf(activity.getApplication().getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals("shot.png", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals("您的截图已成功保存到相册！", ShadowToast.getTextOfLatestToast());
        assertEquals("Snapshot.HideScreenshotDialog: ", lastUnity());
        // Registering DeniedMedia under the MediaStore authority makes the next save get a row
        // whose stream cannot be opened.
        Robolectric.buildContentProvider(DeniedMedia.class).create(MediaStore.AUTHORITY);
        activity.saveImgToAlbum(file.getPath());
        assertEquals(1, ShadowToast.shownToastCount());
        // The failed save adds no toast and no Unity message, so the dialog-hiding call is sent
        // only on success.
        assertEquals(2, logs("Unity").size());
    }

    /** A media store that adds the row but, like ContentProvider, opens no file to write. */
    public static class DeniedMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning the given URI makes the insert look successful, so the failure comes only
            // later, when the image bytes are written.
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void rewardDialogsGiveCoinsAndCrystalsOrTellNoAdIsReady() {
        activity.showCoinsRewardDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        activity.showCrystalsRewardDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        List<String> rewards = List.of("GameController.GetCoinsReward: ", "GameController.GetCrystalsReward: ");
        // Each confirm sends both rewards, coins then crystals, so after the startup message at
        // index 0 the pair appears at indexes 1–2 and again at 3–4.
        assertEquals(rewards, logs("Unity").subList(1, 3));
        assertEquals(rewards, logs("Unity").subList(3, 5));
        System.setProperty("miad.ready", "false");
        activity.showCoinsRewardDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        activity.showCrystalsRewardDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("视频未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
        // With no ad ready, each confirm only shows a toast, and the five earlier Unity messages
        // stay the total.
        assertEquals(5, logs("Unity").size());
    }

    @Test
    public void unlockCarTellsDealer() {
        activity.unlockCarWithRewardVideo();
        assertEquals("Dealer.PurchaseSuccessful: ", lastUnity());
    }

    @Test
    public void promptShowsAndConfirmClosesIt() {
        activity.showPrompt();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateGameOpensStorePage() {
        activity.rateGame();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zallalio.trucksimulator", intent.getDataString());
    }

    @Test
    public void bannerInterstitialAndFullscreenAdsShow() {
        activity.showBannerAd();
        // The banner is the first child of the container that sits at index 1 of the content view.
        TextView banner = (TextView) ((ViewGroup) content().getChildAt(1)).getChildAt(0);
        assertEquals("广告", banner.getText().toString());
        activity.showInterAd();
        activity.showFullscreenAd();
        assertEquals(1, count("MiAd", "interstitial shown"));
        assertEquals(1, count("MiAd", "fullscreen shown"));
    }
}
