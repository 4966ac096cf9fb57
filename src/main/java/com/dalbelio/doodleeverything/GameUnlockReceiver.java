package com.dalbelio.doodleeverything;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks that native GL resources must be reloaded on the next frame; OFAndroidView clears the
 * flag when it reloads.
 */
public class GameUnlockReceiver extends BroadcastReceiver {
    public static boolean IS_NEED_RELOAD = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        IS_NEED_RELOAD = true;
    }
}
