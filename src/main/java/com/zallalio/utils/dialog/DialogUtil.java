/*
 * Shows a two-button alert on an activity's UI thread and passes the button the user pressed to a
 * listener supplied by the caller.
 */
package com.zallalio.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil {

    /**
     * One method runs per button press; neither runs if the dialog is dismissed another way, such
     * as by the back key.
     */
    public interface DialogClickListener {
        void onConfirmClick();

        void onCancleClick();
    }

    /**
     * Shows a title, a message, 确定 and 取消 on the UI thread; either button closes the dialog.
     */
    public static void showCustomDialogWithCancel(final Activity activity, final String title, final String message, final DialogClickListener listener) {
        // runOnUiThread lets callers on any thread use this, since the dialog must be built and
        // shown on the UI thread; on the UI thread it runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirmClick();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancleClick();
                            }
                        })
                        .show();
            }
        });
    }
}
