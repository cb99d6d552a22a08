/*
 * Drives a Tor connection through the separate Tor client app (package org.torproject.android) by
 * sending broadcasts, and gives callers a local SOCKS proxy once that app reports a connection.
 * State is kept in static volatile fields shared by all callers: the current TorState, an optional
 * listener, the registered status receiver and the context it was registered on. ensureStarted
 * registers a receiver and sends a start broadcast only when no receiver is registered.
 * stopAndDisconnect unregisters the receiver, clears those fields and sends a stop broadcast, so a
 * later ensureStarted starts afresh.
 */
package app.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import androidx.core.app.NotificationManagerCompat;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;

import app.util2.AppHelpers;

public final class TorController {
    public static volatile Context appContext;
    public static final TorController INSTANCE = new TorController();
    public static volatile TorState state = TorState.DISABLED;

    public static volatile Function1 stateListener = null;

    public static volatile TorStatusReceiver statusReceiver = null;

    public static volatile long lastNotifyMillis = 0;

    /**
     * Every transition is stored and reported to the listener on the calling thread, even when the
     * state does not change.
     */
    public static void setState(TorState torState) {
        state = torState;
        Function1 listener = stateListener;
        if (listener != null) {
            listener.invoke(torState);
        }
        if (torState == TorState.CONNECTED) {
            long currentTimeMillis = System.currentTimeMillis();
            // Push registration is repeated at most once per 2000 ms of CONNECTED reports. With
            // CONNECTED at 10000 and 11500 ms, only the first registers, and one at 12000 ms
            // registers again. Nothing is registered while appContext is null, as it is after
            // stopAndDisconnect.
            if (currentTimeMillis - lastNotifyMillis >= 2000) {
                lastNotifyMillis = currentTimeMillis;
                Context context = appContext;
                if (context != null) {
                    registerPushIfReady(context);
                }
            }
        }
    }

    public final void onExternalDisconnect(Context context) {
        Log.i("AcmeTor", "Orbot disconnected outside Acme while its own Tor toggle was on -- turning it off");
        // Storing tor_enabled as false makes the next getProxy return null and connect directly,
        // instead of starting Tor again.
        context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putBoolean("tor_enabled", false).apply();
        stopAndDisconnect(context);
    }

    /**
     * Returns null when Tor is off, meaning connect directly. Otherwise it blocks for up to 20 s,
     * polling every 200 ms, and leaves early on FAILED. It throws DradavanException if Tor is not
     * CONNECTED by then.
     */
    public final Proxy getProxy(Context context) throws DradavanException, InterruptedException {
        if (!context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getBoolean("tor_enabled", false)) {
            // DISABLED is reported on every call while Tor is off, so the listener sees it even
            // when nothing changed.
            setState(TorState.DISABLED);
            return null;
        }
        ensureStarted(context);
        long deadline = System.currentTimeMillis() + 20000;
        // The loop ends on CONNECTED, on FAILED or after 20000 ms. The 200 ms sleep limits it to
        // about 100 polls.
        while (state != TorState.CONNECTED && System.currentTimeMillis() < deadline && state != TorState.FAILED) {
            Thread.sleep(200L);
        }
        if (state != TorState.CONNECTED) {
            throw new DradavanException("Tor could not connect. Check that Orbot is installed and able to run, or turn off \"Use Tor for signaling\".");
        }
        // Port 9050 on loopback is the fixed SOCKS address this class expects. isTorPortOpen
        // probes the same address.
        return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9050));
    }

    public final void ensureStarted(Context context) {
        synchronized (this) {
            // A non-null receiver means a start is already under way or finished, so repeat calls
            // return without broadcasting again.
            if (statusReceiver == null) {
                Context applicationContext = context.getApplicationContext();
                boolean orbotInstalled = false;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which leaves the installed flag false.
                    applicationContext.getPackageManager().getApplicationInfo("org.torproject.android", 0);
                    orbotInstalled = true;
                } catch (PackageManager.NameNotFoundException unused) {
                }
                if (!orbotInstalled) {
                    Log.w("AcmeTor", "Orbot is not installed");
                    AppHelpers.createOrbotNotification(applicationContext);
                    // FAILED lets a waiting getProxy stop polling at once instead of waiting the
                    // full 20 s.
                    setState(TorState.FAILED);
                } else {
                    Context applicationContext2 = applicationContext.getApplicationContext();
                    NotificationManagerCompat.from(applicationContext2).cancel(AppHelpers.ORBOT_NOTIFICATION_ID);
                    try {
                        startAndWatch(applicationContext);
                    } catch (Exception e) {
                        // Any exception from registering the receiver or broadcasting still ends
                        // in FAILED, so waiting callers stop polling.
                        Log.e("AcmeTor", "startAndWatch failed unexpectedly", e);
                        setState(TorState.FAILED);
                    }
                }
            }
        }
    }

    public final void stopAndDisconnect(Context context) {
        synchronized (this) {
            try {
                TorStatusReceiver torStatusReceiver = statusReceiver;
                Context registeredContext = appContext;
                // The receiver is unregistered only when both fields were set by startAndWatch. A
                // failed unregister is logged and ignored, so the fields below are still cleared.
                if (torStatusReceiver != null && registeredContext != null) {
                    try {
                        registeredContext.unregisterReceiver(torStatusReceiver);
                    } catch (Exception e) {
                        Log.w("AcmeTor", "failed to unregister Tor status receiver (non-fatal)", e);
                    }
                }
                // Clearing these lets the next ensureStarted register a new receiver. It also
                // keeps setState from registering push while Tor is stopped.
                statusReceiver = null;
                appContext = null;
                Context applicationContext = context.getApplicationContext();
                boolean orbotInstalled = false;
                try {
                    applicationContext.getPackageManager().getApplicationInfo("org.torproject.android", 0);
                    orbotInstalled = true;
                } catch (PackageManager.NameNotFoundException unused) {
                }
                if (orbotInstalled) {
                    Intent intent = new Intent("org.torproject.android.intent.action.STOP");
                    intent.setPackage("org.torproject.android");
                    // Stopped packages are included, so Orbot receives the broadcast
                    // even if it is in the stopped state.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    applicationContext.sendBroadcast(intent);
                }
                // The normal path and the catch both end in DISABLED, so the state reflects the
                // stop request even when a step fails.
                setState(TorState.DISABLED);
            } catch (Exception e2) {
                Log.e("AcmeTor", "stopAndDisconnect failed unexpectedly", e2);
                setState(TorState.DISABLED);
            }
        }
        // Runs outside the lock, after the state is DISABLED. It registers push only if a number
        // and an endpoint are stored.
        registerPushIfReady(context);
    }

    /**
     * Probes the local SOCKS port with a 1500 ms connect timeout. It returns true on a connection
     * and false on any exception, and closes the socket in both cases.
     */
    public static boolean isTorPortOpen() {
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", 9050), 1500);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(socket, th);
                    throw th2;
                }
            }
            CloseableKt.closeFinally(socket, null);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static void startAndWatch(Context context) {
        // CONNECTING is set before the receiver exists, so the state leaves DISABLED or FAILED as
        // soon as a start begins.
        setState(TorState.CONNECTING);
        TorStatusReceiver torStatusReceiver = new TorStatusReceiver();
        IntentFilter intentFilter = new IntentFilter("org.torproject.android.intent.action.STATUS");
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the RECEIVER_EXPORTED flag lets broadcasts from Orbot, another
            // app, reach this receiver.
            context.registerReceiver(torStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(torStatusReceiver, intentFilter);
        }
        // These fields are set before the start broadcast, so any status reply finds the receiver
        // registered and appContext set.
        statusReceiver = torStatusReceiver;
        appContext = context;
        sendStartBroadcast(context);
        // Two watchdog threads run alongside the receiver. In the code shown, they differ only in
        // constructor argument order and thread name.
        new Thread(new TorWatchdog(torStatusReceiver, context), "acme-tor-grace-period").start();
        new Thread(new TorWatchdog(context, torStatusReceiver), "acme-tor-liveness-poll").start();
    }

    public static void sendStartBroadcast(Context context) {
        Intent intent = new Intent("org.torproject.android.intent.action.START");
        intent.setPackage("org.torproject.android");
        intent.putExtra("org.torproject.android.intent.extra.PACKAGE_NAME", context.getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    public static void registerPushIfReady(Context context) {
        String endpoint;
        Context applicationContext = context.getApplicationContext();
        String myNumber = applicationContext.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_number", null);
        // The own number and the push endpoint must both be stored. If either is missing, nothing
        // is registered and no callback runs.
        if (myNumber == null || (endpoint = applicationContext.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("push_endpoint", null)) == null) {
            return;
        }
        // Registration runs asynchronously through AppIdentity.registerPush, and the handler
        // receives its result.
        AppIdentity.registerPush(applicationContext, myNumber, endpoint, new RegistrationResultHandler(1, applicationContext, myNumber));
    }
}
