/*
 * Static helpers that let an incoming-call activity appear over the lock screen and turn the
 * screen on.
 */
package app.dialer;

import dev.dradavan.app.IncomingCallActivity;

public abstract class LockScreenHelper {
    public static void showOverLockScreen(IncomingCallActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(IncomingCallActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
