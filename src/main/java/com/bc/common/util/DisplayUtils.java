/*
 * Screen helpers: converting dp to pixels, reading keyguard state, and asking the lock screen to
 * step aside.
 */
package com.bc.common.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * An activity asks to show over the lock screen and dismiss it; any other context asks the
     * keyguard to go away.
     */
    @SuppressWarnings("deprecation")
    public static void unlockKeyguard(Context context) {
        // The window flags act on this activity's window; a non-activity context on O or later
        // gets no change at all.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("clover").disableKeyguard();
        }
    }
}
