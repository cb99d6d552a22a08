/*
 * A WorkManager coroutine worker that re-checks this device's registration with the signaling
 * server. It does work only when both a phone number and a stored push endpoint exist. It builds a
 * SignalClient, routed through Tor when TorController supplies a proxy, and fetches the server
 * status. It then compares the returned instance id with known_server_instance_id in preferences.
 * A match publishes a success status. A mismatch triggers re-registration with the stored name and
 * saves the new instance id. Every outcome is reported through the static LiveStatus fields and
 * listener, and the worker itself reports success in all paths that complete.
 */
package dev.dradavan.app;

import app.dialer.AppIdentity;
import app.dialer.AwaitRefreshContinuationKt;
import app.dialer.DradavanException;
import app.dialer.JoinWithStoredNameContinuationKt;
import app.dialer.TorController;

import app.client.SignalClient;

import app.signaling.RegisterResponse;
import app.signaling.StatusResponse;

import app.util.LiveStatus;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.net.Proxy;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;

/**
 * Checks whether the signaling server still runs the instance this device
 * registered with; after a server restart it re-registers in the background
 * and updates the live status accordingly.
 */
public final class RegistrationSyncWorker extends CoroutineWorker {
    public RegistrationSyncWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);
    }

    @Override
    public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        Context appCtx = getApplicationContext();
        String myNumber = AppIdentity.getMyNumber(appCtx);
        String pushEndpoint = appCtx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                .getString("push_endpoint", null);

        // With a missing or blank number or endpoint, nothing is checked or published, and the
        // worker still returns success.
        if (myNumber != null && !StringsKt.isBlank(myNumber)
                && pushEndpoint != null && !StringsKt.isBlank(pushEndpoint)) {
            try {
                Proxy torProxy = TorController.INSTANCE.getProxy(appCtx);
                // A null proxy means a direct connection, and viaTor records which route this
                // check used.
                boolean viaTor = torProxy != null;
                SignalClient client = new SignalClient(
                        AppIdentity.getServerUrl(appCtx),
                        torProxy,
                        AppIdentity.fixedKeyBytes(),
                        AppIdentity.INSTANCE.getDeviceKey(appCtx));
                try {
                    StatusResponse status = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, cont) -> AwaitRefreshContinuationKt.awaitStatus(client, cont));
                    // A changed instance id means the server restarted and lost this registration.
                    String knownInstance = appCtx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                            .getString("known_server_instance_id", null);
                    // A null stored id only matches a null server id. On the first check with no
                    // stored id, a non-null server id takes the re-registration path.
                    if (Intrinsics.areEqual(status.instanceId, knownInstance)) {
                        String text = "Registered " + myNumber + " with " + AppIdentity.getServerHost(appCtx);
                        LiveStatus.failed = false;
                        LiveStatus.viaTor = viaTor;
                        Function1 listener = LiveStatus.listener;
                        if (listener != null) {
                            listener.invoke(new app.core.Result(text));
                        }
                    } else {
                        Log.i("DradavanRegSync", "signaling server instance changed (restarted) -- re-registering");
                        RegisterResponse reg = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                (scope, cont) -> JoinWithStoredNameContinuationKt.registerWithStoredName(client, myNumber, pushEndpoint, appCtx, cont));
                        if (reg.ok) {
                            String id = reg.instanceId;
                            // A null id leaves the old stored value in place, so the next run
                            // compares against it again and may re-register again.
                            if (id != null) {
                                appCtx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                                        .edit().putString("known_server_instance_id", id).apply();
                            }
                            Log.i("DradavanRegSync", "re-registered after detecting a server restart");
                            String text = "Registered " + myNumber + " with " + AppIdentity.getServerHost(appCtx);
                            LiveStatus.failed = false;
                            LiveStatus.viaTor = viaTor;
                            Function1 listener = LiveStatus.listener;
                            if (listener != null) {
                                listener.invoke(new app.core.Result(text));
                            }
                        } else {
                            Log.e("DradavanRegSync", "re-registration was rejected by the signaling server");
                            String error = reg.error;
                            // Falls back to a generic message when the server gives no error text.
                            Object failure = ResultKt.createFailure(new Exception(
                                    error == null ? "the signaling server rejected re-registration" : error));
                            // viaTor is left unchanged on failure, matching how successes alone
                            // update the route.
                            LiveStatus.failed = true;
                            Function1 listener = LiveStatus.listener;
                            if (listener != null) {
                                listener.invoke(new app.core.Result(failure));
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Before rethrowing, the client is handed to AutoCloseableKt.closeFinally together
                    // with the error. close() below is reached only on the normal path.
                    AutoCloseableKt.closeFinally(client, t);
                    // The rethrown error reaches the outer handler below when it is an Exception,
                    // so the failure is still reported.
                    throw t;
                }
                // close() runs only after a status or registration call has completed without
                // throwing.
                client.close();
            } catch (Exception e) {
                // Errors from building the client or from either server call end up here. A
                // DradavanException logs only its message, while others log the stack trace. Both
                // cases mark the status failed.
                if (e instanceof DradavanException) {
                    Log.w("DradavanRegSync", "could not check registration status: " + e.getMessage());
                    Object failure = ResultKt.createFailure(e);
                    // Both branches publish the exception itself as the failure value, so the
                    // listener sees the original error.
                    LiveStatus.failed = true;
                    Function1 listener = LiveStatus.listener;
                    if (listener != null) {
                        listener.invoke(new app.core.Result(failure));
                    }
                } else {
                    Log.w("DradavanRegSync", "could not check registration status", e);
                    Object failure = ResultKt.createFailure(e);
                    LiveStatus.failed = true;
                    Function1 listener = LiveStatus.listener;
                    if (listener != null) {
                        listener.invoke(new app.core.Result(failure));
                    }
                }
            }
        }
        // Success is returned even after a failed check, so WorkManager does not retry; the
        // failure is visible only through LiveStatus.
        return new ListenableWorker.Result.Success(Data.EMPTY);
    }
}
