/*
 * Runs one of two jobs, chosen by kind, when invoked as a Function0. Kind 0 builds a SignalClient,
 * through a proxy from TorController when one is available. It blocks on a coroutine that
 * registers an endpoint, saves a returned instance id in shared preferences, and reports a Result
 * plus a proxy flag to a Function2 callback. Kind 1 makes the given distributor the surviving
 * entry in the distributors table. It inserts or updates that row, publishes through Ref holders
 * whether the row existed and how many other rows are about to go, then deletes those rows.
 */
package app.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.net.Proxy;

import app.client.SignalClient;
import app.signaling.RegisterResponse;
import app.core.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;

/**
 * Task with two variants: kind 0 registers with the signaling server and reports the result
 * to a callback; kind 1 records a distributor in the local database and deletes the others.
 */
public final class RegistrationTask implements Function0 {
    /**
     * The other five fields change type with kind, and the casts in invoke() depend on it. For kind 0
     * they hold a Context, a callback and two Strings. For kind 1 they hold a found flag, an
     * SQLiteDatabase, a removed counter and a store.
     */
    public final int kind;
    public final Object context;
    public final String distributorName;
    public final Object target;
    public final Serializable serverUrl;
    public final Object helper;

    /**
     * Builds a kind 0 task; the arguments land in fields whose names do not match them, so number
     * goes to distributorName, endpoint to serverUrl and displayName to helper.
     */
    public RegistrationTask(Context context, Function2 callback, String number, String endpoint, String displayName) {
        this.kind = 0;
        this.context = context;
        this.target = callback;
        this.distributorName = number;
        this.serverUrl = endpoint;
        this.helper = displayName;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 takes the default branch, which is the kind 1 job.
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.context;
                final Function2 callback = (Function2) this.target;
                String number = this.distributorName;
                String endpoint = (String) this.serverUrl;
                String displayName = (String) this.helper;
                Unit unit = Unit.INSTANCE;
                // Set as soon as a proxy is found, so a failure while building the client is still
                // reported with true.
                boolean viaTor = false;
                Exception failure;
                registration: {
                    SignalClient signalingClient;
                    try {
                        Proxy proxyServer = TorController.INSTANCE.getProxy(context);
                        if (proxyServer != null) {
                            viaTor = true;
                        }
                        AppIdentity appIdentity = AppIdentity.INSTANCE;
                        signalingClient = new SignalClient(AppIdentity.getServerUrl(context), proxyServer, AppIdentity.fixedKeyBytes(), appIdentity.getDeviceKey(context));
                    } catch (Exception e) {
                        failure = e;
                        // Leaving the labelled block skips the request and goes straight to the
                        // failure callback at the end.
                        break registration;
                    }
                    try {
                        try {
                            // runBlocking holds the calling thread until registerEndpoint
                            // completes, so invoke() lasts for the whole network exchange.
                            RegisterResponse registerResponse = (RegisterResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                                    JoinRoomContinuationKt.registerEndpoint(signalingClient, number, endpoint, displayName, (Continuation) continuation));
                            // A response that is not ok is a normal return, not an exception: the
                            // callback gets a failure Result built from the server's error text,
                            // and the client is then closed below as on success.
                            if (registerResponse.ok) {
                                String instanceId = registerResponse.instanceId;
                                if (instanceId != null) {
                                    // apply() writes in the background; a null instanceId leaves
                                    // any previously stored id in place.
                                    context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("known_server_instance_id", instanceId).apply();
                                }
                                callback.invoke(new Result(unit), viaTor);
                            } else {
                                String error = registerResponse.error;
                                if (error == null) {
                                    error = "the signaling server rejected the registration";
                                }
                                callback.invoke(new Result(ResultKt.createFailure(new Exception(error))), viaTor);
                            }
                        } catch (Throwable t) {
                            try {
                                // The throwable is rethrown so the catch below reports it. An
                                // Error, as opposed to an Exception, escapes invoke() without any
                                // callback.
                                throw t;
                            } finally {
                                // closeFinally closes the client while keeping t as the primary
                                // throwable, so the client is closed on this exit path too.
                                AutoCloseableKt.closeFinally(signalingClient, t);
                            }
                        }
                        signalingClient.close();
                        return unit;
                    } catch (Exception e) {
                        // Exceptions from the request, from close, or thrown by the callback
                        // itself on the success path arrive here; in the last case the callback
                        // runs a second time, now with the failure.
                        failure = e;
                    }
                }
                callback.invoke(new Result(ResultKt.createFailure(failure)), viaTor);
                return unit;
            }
            default: {
                // Only the presence of a matching row matters; the selected column is never read.
                String[] columns = {"fallback_from"};
                String[] selectionArgs = {this.distributorName};
                SQLiteDatabase database = (SQLiteDatabase) this.target;
                Cursor cursor = database.query("distributors", columns, "distributor = ?", selectionArgs, null, null, null);
                boolean exists;
                try {
                    exists = cursor.moveToFirst();
                } catch (Throwable t) {
                    try {
                        throw t;
                    } finally {
                        CloseableKt.closeFinally(cursor, t);
                    }
                }
                // Closes the cursor on the normal path, after moveToFirst has reported whether any
                // row matched.
                CloseableKt.closeFinally(cursor, null);
                ((Ref.BooleanRef) this.context).element = exists;
                if (exists) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.putNull("fallback_from");
                    // Clearing fallback_from gives an existing row the same null value that a
                    // fresh insert gets.
                    database.update("distributors", contentValues, "distributor = ?", new String[]{this.distributorName});
                } else {
                    ContentValues newValues = new ContentValues();
                    newValues.put("distributor", this.distributorName);
                    newValues.put("ack", (Integer) 0);
                    newValues.put("date_insertion", Long.valueOf(System.currentTimeMillis()));
                    // No matching row was found, so CONFLICT_REPLACE matters only if the insert
                    // collides with some other table constraint, in which case the conflicting row
                    // is replaced instead of the insert failing.
                    newValues.putNull("fallback_from");
                    // New rows start with ack 0 and the
                    // insertion time in epoch milliseconds.
                    database.insertWithOnConflict("distributors", null, newValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // The count runs on the helper's writable database and the delete on database,
                // both with the same filter and arguments, so removed reports the rows the delete
                // is about to remove.
                SQLiteDatabase writableDatabase = ((SQLiteOpenHelper) this.helper).getWritableDatabase();
                Intrinsics.checkNotNullExpressionValue(writableDatabase, "getWritableDatabase(...)");
                ((Ref.ObjectRef) this.serverUrl).element = DatabaseUtils.queryNumEntries(writableDatabase, "distributors", "distributor != ? AND fallback_from is NULL", selectionArgs);
                // Rows whose fallback_from is set survive. Example: rows A and B with null
                // fallback_from and C with fallback_from set, task for A: removed gets 1, B is
                // deleted, A and C remain, and 1 is returned.
                return Integer.valueOf(database.delete("distributors", "distributor != ? AND fallback_from is NULL", selectionArgs));
            }
        }
    }

    /**
     * Builds a kind 1 task; found and removed are output holders that invoke() fills, so callers
     * read them only after the call returns.
     */
    public RegistrationTask(String distributorName, Ref.BooleanRef found, SQLiteDatabase database, Ref.ObjectRef removed, SQLiteOpenHelper store) {
        this.kind = 1;
        this.distributorName = distributorName;
        this.context = found;
        this.target = database;
        this.serverUrl = removed;
        this.helper = store;
    }
}
