/*
 * Static helpers over platform calls for back-gesture callbacks, typed intent extras and
 * resolve-info flags. No state is kept, and each method makes a single cast or platform call, so
 * callers can reach these calls through one class without repeating the plumbing.
 */
package app.compat.back;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ApiCompat {
    public static OnBackInvokedCallback asBackCallback(Object callback) {
        // The cast throws ClassCastException when the object passed in is not an
        // OnBackInvokedCallback.
        return (OnBackInvokedCallback) callback;
    }

    public static Object getPendingIntentExtra(Intent intent) {
        // The typed lookup returns null when the "pi" extra is absent or holds something other
        // than a PendingIntent.
        return intent.getParcelableExtra("pi", PendingIntent.class);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback callback) {
        // The dispatcher's overlay priority, so this callback runs ahead of
        // default-priority ones.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
        // Wraps a fixed flag value in ResolveInfoFlags for package queries that take the typed
        // flags object.
        return PackageManager.ResolveInfoFlags.of(192L);
    }
}
