/*
 * Runs MainActivity as a scripted session. Each semicolon-separated step either presses a button
 * on the latest dialog or calls the MainActivity method of that name by reflection. After each
 * step the main looper is idled and any new toast is printed, and all log output, including the
 * Unity messages, goes to standard output.
 */
package com.zallalio.utils.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MainActivity, then plays the engine's part for each call in -Dcalls,
 * e.g. -Dcalls="ShowAd AdCoin;confirm;showGameBG". confirm and cancel press a dialog's button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int toasts = 0;
        for (String call : System.getProperty("calls", "").split(";")) {
            // Splitting only at the first space keeps the rest as one string argument, so "ShowAd
            // AdCoin" calls ShowAd with AdCoin.
            String[] parts = call.trim().split(" ", 2);
            String name = parts[0];
            if (name.equals("confirm") || name.equals("cancel")) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(name.equals("confirm")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (!name.isEmpty()) {
                for (Method method : MainActivity.class.getMethods()) {
                    // Only methods declared by MainActivity itself count, so inherited ones such
                    // as finish cannot be triggered. Every overload of the name is invoked, and
                    // static ones get a null target.
                    if (method.getName().equals(name) && method.getDeclaringClass() == MainActivity.class) {
                        Object target = Modifier.isStatic(method.getModifiers()) ? null : activity;
                        method.invoke(target, parts.length > 1 ? new Object[] {parts[1]} : new Object[0]);
                    }
                }
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // Only the latest toast is printed, so when one step shows two toasts, the first is
            // not printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        if (activity.isFinishing()) {
            System.out.println("MainActivity finished");
        }
    }
}
