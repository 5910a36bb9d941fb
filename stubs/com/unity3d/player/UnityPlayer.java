/* Stand-in for the Unity engine's player view; the engine is not rebuilt. */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        // Child 0 stands for the game's render surface.
        addView(new View(context));
    }

    /** Logs under the tag Unity what the named game object would receive. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
