package app.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.net.Proxy;

import app.client.SignalClient;
import app.signaling.RegisterResponse;
import app.core.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/**
 * Task with two variants: kind 0 registers with the signaling server and reports the result
 * to a callback; kind 1 records a distributor in the local database and deletes the others.
 */
public final class RegistrationTask implements Function0 {
    /**
     * The other five fields change type with kind, and the casts in a() depend on it. For kind 0
     * they hold a Context, a callback and two Strings. For kind 1 they hold a found flag, an
     * SQLiteDatabase, a removed counter and a store.
     */
    public final int kind;
    public final Object context;
    public final String distributorName;
    public final Object target;
    public final Serializable serverUrl;
    public final Object helper;

    public RegistrationTask(Context context, Function2 callback, String distributorName, String serverUrl, String helper) {
        this.kind = 0;
        this.context = context;
        this.target = callback;
        this.distributorName = distributorName;
        this.serverUrl = serverUrl;
        this.helper = helper;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.context;
                final Function2 callback = (Function2) this.target;
                String distributorName = this.distributorName;
                String serverUrl = (String) this.serverUrl;
                String helper = (String) this.helper;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // This flag is passed to the callback on every outcome, including failures before
                // any request is sent.
                boolean proxy = false;
                Exception failure;
                registration: {
                    SignalClient signalingClient;
                    try {
                        // A null proxy means the connection is made directly, and the flag stays
                        // false.
                        Proxy proxyServer = TorController.INSTANCE.getProxy(context);
                        if (proxyServer != null) {
                            proxy = true;
                        }
                        AppIdentity appIdentity = AppIdentity.INSTANCE;
                        signalingClient = new SignalClient(AppIdentity.getServerUrl(context), proxyServer, AppIdentity.fixedKeyBytes(), appIdentity.getDeviceKey(context));
                    } catch (Exception e) {
                        // The client was never built, so there is nothing to close; the failure is
                        // reported at the shared callback below.
                        failure = e;
                        break registration;
                    }
                    try {
                        try {
                            RegisterResponse registerResponse = (RegisterResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                                    JoinRoomContinuationKt.joinRoom(signalingClient, distributorName, serverUrl, helper, (Continuation) continuation));
                            if (registerResponse.ok) {
                                String instanceId = registerResponse.instanceId;
                                if (instanceId != null) {
                                    // The instance id is stored only when the server sends one;
                                    // otherwise the previously stored value is kept.
                                    context.getSharedPreferences("dradavan_config", 0).edit().putString("known_server_instance_id", instanceId).apply();
                                }
                                callback.invoke(new Result(unit), proxy);
                            } else {
                                String error = registerResponse.error;
                                if (error == null) {
                                    // This default message is used when the server rejects the
                                    // registration without giving a reason.
                                    error = "the signaling server rejected the registration";
                                }
                                callback.invoke(new Result(ResultKt.createFailure(new Exception(error))), proxy);
                            }
                        } catch (Throwable t) {
                            try {
                                // The throwable is rethrown so the catch below reports it. An
                                // Error, as opposed to an Exception, escapes a() without any
                                // callback.
                                throw t;
                            } finally {
                                AutoCloseableKt.closeFinally(signalingClient, t);
                            }
                        }
                        signalingClient.close();
                        // Returning here keeps the failure callback below from also running, so
                        // the callback fires exactly once.
                        return unit;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                callback.invoke(new Result(ResultKt.createFailure(failure)), proxy);
                return unit;
            }
            default:
                throw new IllegalStateException();
        }
    }

}
