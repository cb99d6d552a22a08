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
        systemService = context.getApplicationContext().getSystemService("power");
        if (systemService instanceof PowerManager) {
            powerManager = (PowerManager) systemService;
        } else {
            powerManager = null;
        }
        // Level 32 is the proximity screen-off lock. When it is unsupported or there is no
        // PowerManager, wakeLock stays null and callers must check for that.
        if (powerManager != null && powerManager.isWakeLockLevelSupported(32)) {
            this.wakeLock = powerManager.newWakeLock(32, "ProximityCallLock:call");
            // With reference counting off, one release ends the lock however many acquires came
            // before it.
            this.wakeLock.setReferenceCounted(false);
            return;
        }
        this.wakeLock = null;
        Log.i("ProximityCallLock", "PROXIMITY_SCREEN_OFF_WAKE_LOCK not supported on this device -- screen won't blank on ear");
    }
}
