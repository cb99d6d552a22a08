/*
 * Builds a proximity screen-off wake lock once per instance, so the screen can blank while
 * something covers the proximity sensor. When the device lacks that lock level or no PowerManager
 * is found, wakeLock stays null and an info line is logged instead. This class only creates the
 * lock and never acquires or releases it.
 */
package app.dialer;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class ProximityLock {

    public final PowerManager.WakeLock wakeLock;

    public ProximityLock(Context context) {
        Object systemService;
        PowerManager powerManager;
        Intrinsics.checkNotNullParameter(context, "context");
        systemService = context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The instanceof check also rejects a null service.
        if (systemService instanceof PowerManager) {
            powerManager = (PowerManager) systemService;
        } else {
            powerManager = null;
        }
        // When the proximity screen-off lock is unsupported or there is no
        // PowerManager, wakeLock stays null and callers must check for that.
        if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            this.wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ProximityCallLock:call");
            // With reference counting off, one release undoes any number of acquire calls.
            this.wakeLock.setReferenceCounted(false);
            return;
        }
        this.wakeLock = null;
        Log.i("ProximityCallLock", "PROXIMITY_SCREEN_OFF_WAKE_LOCK not supported on this device -- screen won't blank on ear");
    }
}
