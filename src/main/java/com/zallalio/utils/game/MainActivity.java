/*
 * Bridges the game engine and Android: the public and static methods here are entry points that
 * nothing in this class calls, and they show dialogs and ads through MiGameUtil and DialogUtil,
 * then answer by sending messages to named Unity objects with UnityPlayer.UnitySendMessage.
 * onCreate stores the instance in the static m_activity, so the static entry points only work once
 * an activity has been created. Reward flows share the adStr field: a completed ad callback writes
 * the ad type, and doAdSuccess reads it to pick the reward message, then clears it. Overlay images
 * are added to and removed from mUnityPlayer on the UI thread.
 */
package com.zallalio.utils.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallalio.trucksimulator.R;
import com.zallalio.utils.dialog.DialogUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate and read by every static entry point and ad callback; it stays null until
     * the first onCreate, and each new instance replaces it.
     */
    public static MainActivity m_activity;
    /**
     * Ad type of the reward in progress; a completed reward-ad callback writes it just before
     * calling doAdSuccess, which resets it to "".
     */
    public String adStr = "";
    private ImageView gameBG;
    /**
     * Whether this instance's player shows the background image; show and hide both check it on
     * the UI thread, so repeated calls add or remove at most once.
     */
    private boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the steps below use mUnityPlayer, which the UnityPlayerActivity
		// superclass sets up in its own onCreate.
		super.onCreate(savedInstanceState);

        // Assigned before any SDK or ad call, since every static entry point and callback
        // dereferences m_activity.
        m_activity = this;
        UnityPlayer.UnitySendMessage("Purchaser", "setAdShow", "show");
        // Adds the full-screen health-advice image, which removes itself after two seconds.
        showHealthAdvice();
        // The SDK is told the user agreed before login and before the ad container is set up.
        MiCommplatform.getInstance().onUserAgreed(this);
        MiGameUtil.miGameLogin(this);
        MiGameUtil.initAdContainer(this);
	}

    /**
     * "s_ad_car", "s_ad_job", "s_ad_pause" and "main" all show the same showProbInterAd ad, and
     * "exit" leaves the game. "AdCoin" and "spacialOffer" first ask in a confirm dialog, and any
     * other string plays a reward ad at once. A null adType throws NullPointerException in the
     * string switch. Example: "s_ad_fuel" falls to default, and on completion doAdSuccess sends
     * "s_ad_fuel,1" to adReviveCall.
     */
    public static void ShowAd(final String adType) {
        switch (adType) {
            case "s_ad_car":
                Log.e("TAG", "s_ad_car");
                MiGameUtil.showProbInterAd(m_activity);
                break;
            case "s_ad_job":
                Log.e("TAG", "s_ad_job");
                MiGameUtil.showProbInterAd(m_activity);
                break;
            case "s_ad_pause":
                Log.e("TAG", "s_ad_pause");
                MiGameUtil.showProbInterAd(m_activity);
                break;
            case "main":
                MiGameUtil.showProbInterAd(m_activity);
                break;
            case "exit":
                MiGameUtil.exitMiGame(m_activity);
                break;
            case "AdCoin":
                // Cancelling the dialog does nothing, so no ad plays and no reward is given.
                DialogUtil.showCustomDialogWithCancel(m_activity, "金币不足", "\n您可以通过观看一段视频来免费领取1000金币\n\n", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        MiGameUtil.showRewardAd(m_activity, new MiGameUtil.GameVideoAdListner() {
                            @Override
                            public void onComplete() {
                                // The captured adType is copied into adStr because doAdSuccess
                                // reads the field, not a parameter.
                                m_activity.adStr = adType;
                                m_activity.doAdSuccess();
                            }

                            @Override
                            public void onShowFailed() {
                                // A failed show only toasts; adStr is left untouched and no reward
                                // is sent.
                                Toast.makeText(m_activity, "视频未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancleClick() {

                    }
                });
                break;
            case "spacialOffer":
                DialogUtil.showCustomDialogWithCancel(m_activity, "免费金币", "\n您希望通过观看一段视频来免费领取1000金币吗？\n\n", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        MiGameUtil.showRewardAd(m_activity, new MiGameUtil.GameVideoAdListner() {
                            @Override
                            public void onComplete() {
                                m_activity.adStr = adType;
                                m_activity.doAdSuccess();
                            }

                            @Override
                            public void onShowFailed() {
                                Toast.makeText(m_activity, "视频未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancleClick() {

                    }
                });
                break;
            default:
                // Unlisted types also land here; doAdSuccess ignores types it does not know, so an
                // ad for "abc" plays but grants nothing and only clears adStr.
                MiGameUtil.showRewardAd(m_activity, new MiGameUtil.GameVideoAdListner() {
                    @Override
                    public void onComplete() {
                        m_activity.adStr = adType;
                        m_activity.doAdSuccess();
                    }

                    @Override
                    public void onShowFailed() {
                        Toast.makeText(m_activity, "视频未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });

        }
    }

    /**
     * Both known states show the same ad, and any other value does nothing; a null pageState
     * throws NullPointerException because equals is called on it.
     */
    public static void ShowPageAd(String pageState) {
        if (pageState.equals("show_success")) {
            MiGameUtil.showProbInterAd(m_activity);
        } else if (pageState.equals("show_mode")) {
            MiGameUtil.showProbInterAd(m_activity);
        }
    }


    /**
     * The payload is adStr plus ",1", e.g. "s_ad_health,1", so this must run before doAdSuccess
     * clears adStr.
     */
    public void AdSuccess() {
        // 广播看视频后加成
        UnityPlayer.UnitySendMessage("UIAnimation", "adReviveCall", m_activity.adStr + ",1");
    }

    /**
     * The five revive types forward to AdSuccess, and "spacialOffer" and "AdCoin" send "1000" to
     * getGold with a toast; any other value sends nothing.
     */
    public void doAdSuccess() {
        //广播事件
        if (m_activity.adStr.equals("s_ad_fuel")) {
            m_activity.AdSuccess();

        } else if (m_activity.adStr.equals("s_ad_worker")) {
            m_activity.AdSuccess();

        } else if (m_activity.adStr.equals("s_ad_health")) {
            m_activity.AdSuccess();

        } else if (m_activity.adStr.equals("s_ad_timeup")) {
            m_activity.AdSuccess();

        } else if (m_activity.adStr.equals("s_ad_fall")) {
            m_activity.AdSuccess();
        }else if (m_activity.adStr.equals("spacialOffer")) {
            UnityPlayer.UnitySendMessage("PlayManager", "getGold","1000"); // 奖励
            Toast.makeText(m_activity, "成功领取1000金币", Toast.LENGTH_SHORT).show();
        }else if (m_activity.adStr.equals("AdCoin")) {
            UnityPlayer.UnitySendMessage("PlayManager", "getGold","1000"); // 奖励
            Toast.makeText(m_activity, "成功领取1000金币", Toast.LENGTH_SHORT).show();
        }
        // Cleared in every branch, so a later callback cannot reuse the previous reward type.
        m_activity.adStr = "";
    }

    /**
     * 显示游戏背景图
     */
    public void showGameBG() {
        // The image is 93 by 700 dp; at density 2 dpToPx gives 186 by 1400 px with a bottom margin
        // of -60 px.
        gameBG = new ImageView(getApplicationContext());
        gameBG.setImageResource(R.drawable.game);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dpToPx(93), dpToPx(700));
        layoutParams.bottomMargin = -dpToPx(30);
        gameBG.setLayoutParams(layoutParams);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The check runs inside the UI runnable, so two queued show calls cannot both add
                // the image.
                if (isShow) {
                    return;
                }
                Log.e("TAG", "展示" + isShow);
                // Inserted at index 1, above the child at index 0; hideGameBG depends on the image
                // sitting at that index.
                mUnityPlayer.addView(gameBG, 1);
                isShow = true;
            }
        });
    }

    /**
     * 隐藏游戏背景图
     */
    public void hideGameBG() {
        // A new Timer thread waits 100 ms, then posts the removal to the UI thread.
        Timer timer = new Timer();
        //这里延时100毫秒运行
        timer.schedule(new TimerTask() {
            //（TimerTask是个抽象类,所以这里是类的引用new TimerTask(){... }）
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isShow) {
                            return;
                        }
                        Log.e("TAG", "hideGameBG: " + "隐藏" + isShow);
                        // Removes whatever child is at index 1, not the gameBG reference.
                        mUnityPlayer.removeViewAt(1);
                        isShow = false;
                    }
                });
            }
        }, 100);//延时的毫秒数
    }

    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 93 dp at density 1.5 is 139.5, giving 139.
        return (int) (dp * scale);
    }

    /**
     * 截屏保存到相册
     *
     * @param filePath
     */
    public void saveImgToAlbum(String filePath) {
        File sourceFile = new File(filePath);
        // A missing path or a directory returns early with only a console message: no toast and no
        // Unity message.
        if (!sourceFile.exists()) {
            System.out.println("源文件不存在");
            return;
        }
        if (!sourceFile.isFile()) {
            System.out.println("源文件不是文件");
            return;
        }
        try {
            Context context = getApplicationContext();
            // A failed insert (null or thrown) returns before the scan broadcast, the toast and
            // HideScreenshotDialog.
            if (MediaStore.Images.Media.insertImage(context.getContentResolver(), sourceFile.getAbsolutePath(), sourceFile.getName(), null) == null) {
                return;
            }
            // The scan request names the file's parent directory, not the file itself.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sourceFile.getParent()))));
            Toast.makeText(context, "您的截图已成功保存到相册！", Toast.LENGTH_SHORT).show();
            //广播事件
            UnityPlayer.UnitySendMessage("Snapshot", "HideScreenshotDialog", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示金币奖励广告dialog
     */
    public void showCoinsRewardDialog() {
        // On confirm a reward ad plays, and completion sends both GetCoinsReward and
        // GetCrystalsReward with empty payloads; cancel does nothing.
        DialogUtil.showCustomDialogWithCancel(this, "提示", "您确定通过观看一段视频来获得50钻石和20000金币吗？", new DialogUtil.DialogClickListener() {
            @Override
            public void onConfirmClick() {
                MiGameUtil.showRewardAd(MainActivity.this, new MiGameUtil.GameVideoAdListner() {
                    @Override
                    public void onComplete() {
                        //广播事件
                        UnityPlayer.UnitySendMessage("GameController", "GetCoinsReward", "");
                        UnityPlayer.UnitySendMessage("GameController", "GetCrystalsReward", "");
                    }

                    @Override
                    public void onShowFailed() {
                        Toast.makeText(MainActivity.this, "视频未就绪，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancleClick() {

            }
        });
    }

    /**
     * 展示钻石广告dialog
     */
    public void showCrystalsRewardDialog() {
        // Same dialog text and the same two reward messages as showCoinsRewardDialog.
        DialogUtil.showCustomDialogWithCancel(this, "提示", "您确定通过观看一段视频来获得50钻石和20000金币吗？", new DialogUtil.DialogClickListener() {
            @Override
            public void onConfirmClick() {
                MiGameUtil.showRewardAd(MainActivity.this, new MiGameUtil.GameVideoAdListner() {
                    @Override
                    public void onComplete() {
                        //广播事件
                        UnityPlayer.UnitySendMessage("GameController", "GetCoinsReward", "");
                        UnityPlayer.UnitySendMessage("GameController", "GetCrystalsReward", "");
                    }

                    @Override
                    public void onShowFailed() {
                        Toast.makeText(MainActivity.this, "视频未就绪，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancleClick() {

            }
        });
    }

    /**
     * 解锁车辆时，免费获得
     */
    public void unlockCarWithRewardVideo() {
        // No confirm dialog: completion tells Dealer the purchase succeeded, and failure only
        // toasts.
        MiGameUtil.showRewardAd(MainActivity.this, new MiGameUtil.GameVideoAdListner() {
            @Override
            public void onComplete() {
                //广播事件
                UnityPlayer.UnitySendMessage("Dealer", "PurchaseSuccessful", "");
            }

            @Override
            public void onShowFailed() {
                Toast.makeText(MainActivity.this, "视频未就绪，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示健康忠告
     */
    private void showHealthAdvice() {
        final ImageView healthAdviceIv = new ImageView(getApplicationContext());
        //方向
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Only width strictly greater than height picks the landscape image; a square display gets
        // the portrait one.
        if (defaultDisplay.getWidth() > defaultDisplay.getHeight()) {
            healthAdviceIv.setImageResource(R.drawable.health_advice_land);
        }
        else {
            healthAdviceIv.setImageResource(R.drawable.health_advice);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        healthAdviceIv.setLayoutParams(layoutParams);

        // Added with no index, so it goes last and draws above the player's existing children.
        mUnityPlayer.addView(healthAdviceIv);

        // After 2000 ms the timer task posts removal to the UI thread, using the captured final
        // reference, so the image is removed wherever it sits.
        Timer timer = new Timer();
        //这里延时2000毫秒运行
        timer.schedule(new TimerTask() {
            //（TimerTask是个抽象类,所以这里是类的引用new TimerTask(){... }）
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mUnityPlayer.removeView(healthAdviceIv);
                    }
                });
            }
        }, 2000);//延时的毫秒数(2000毫秒 = 2秒)
    }

    /**
     * 小米退出游戏
     */
    public void exitGame() {
        // This method and the ones below pass this activity straight to MiGameUtil, giving
        // instance entry points beside the static ShowAd.
        MiGameUtil.exitMiGame(this);
    }

    /**
     * 显示小米提示框
     */
    public void showPrompt() {
        MiGameUtil.showPrompt(this);
    }

    public void rateGame() {
        MiGameUtil.rateApp(this);
    }

    /**
     * 显示小米banner广告
     */
    public void showBannerAd() {
        MiGameUtil.showBannerAd(this);
    }

    /**
     * 显示小米插屏广告
     */
    public void showInterAd() {
        MiGameUtil.showInterAd(this);
    }

    /**
     * 显示小米全屏广告
     */
    public void showFullscreenAd() {
        MiGameUtil.showFullscreenAd(this);
    }
}
