package app.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.net.Proxy;

import app.client.SignalingClient;
import app.signaling.RegisterResponse;

/**
 * Task with two variants: kind 0 registers with the signaling server and reports the result
 * to a callback; kind 1 records a distributor in the local database and deletes the others.
 */
public final class RegistrationTask implements D2.a_2 {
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

    public RegistrationTask(Context context, D2.p_2 callback, String distributorName, String serverUrl, String helper) {
        this.kind = 0;
        this.context = context;
        this.target = callback;
        this.distributorName = distributorName;
        this.serverUrl = serverUrl;
        this.helper = helper;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.context;
                final D2.p_2 callback = (D2.p_2) this.target;
                String distributorName = this.distributorName;
                String serverUrl = (String) this.serverUrl;
                String helper = (String) this.helper;
                o2.u_2 unit = o2.u_2.a;
                // This flag is passed to the callback on every outcome, including failures before
                // any request is sent.
                boolean proxy = false;
                Exception failure;
                registration: {
                    SignalingClient signalingClient;
                    try {
                        // A null proxy means the connection is made directly, and the flag stays
                        // false.
                        Proxy proxyServer = TorController.INSTANCE.getProxy(context);
                        if (proxyServer != null) {
                            proxy = true;
                        }
                        AppIdentity appIdentity = AppIdentity.INSTANCE;
                        signalingClient = new SignalingClient(AppIdentity.getServerUrl(context), proxyServer, AppIdentity.fixedKeyBytes(), appIdentity.getDeviceKey(context));
                    } catch (Exception e) {
                        // The client was never built, so there is nothing to close; the failure is
                        // reported at the shared callback below.
                        failure = e;
                        break registration;
                    }
                    try {
                        try {
                            RegisterResponse registerResponse = (RegisterResponse) N2.C_2.u(new JoinRoomContinuation(signalingClient, distributorName, serverUrl, helper, null));
                            if (registerResponse.ok) {
                                String instanceId = registerResponse.instanceId;
                                if (instanceId != null) {
                                    // The instance id is stored only when the server sends one;
                                    // otherwise the previously stored value is kept.
                                    context.getSharedPreferences("dradavan_config", 0).edit().putString("known_server_instance_id", instanceId).apply();
                                }
                                callback.i(new o2.h(unit), proxy);
                            } else {
                                String error = registerResponse.error;
                                if (error == null) {
                                    // This default message is used when the server rejects the
                                    // registration without giving a reason.
                                    error = "the signaling server rejected the registration";
                                }
                                callback.i(new o2.h(o2.a_2.b(new Exception(error))), proxy);
                            }
                        } catch (Throwable t) {
                            try {
                                // The throwable is rethrown so the catch below reports it. An
                                // Error, as opposed to an Exception, escapes a() without any
                                // callback.
                                throw t;
                            } finally {
                                J2.g_2.l(signalingClient, t);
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
                callback.i(new o2.h(o2.a_2.b(failure)), proxy);
                return unit;
            }
            default: {
                String[] columns = {"fallback_from"};
                String[] selectionArgs = {this.distributorName};
                SQLiteDatabase database = (SQLiteDatabase) this.target;
                Cursor cursor = database.query("distributors", columns, "distributor = ?", selectionArgs, null, null, null);
                boolean exists;
                try {
                    // The distributor counts as existing when at least one row matches its name.
                    exists = cursor.moveToFirst();
                } catch (Throwable t) {
                    try {
                        throw t;
                    } finally {
                        D0.f_2.N(cursor, t);
                    }
                }
                D0.f_2.N(cursor, null);
                ((E2.l_2) this.context).a = exists;
                if (exists) {
                    ContentValues contentValues = new ContentValues();
                    // Clearing fallback_from for the named distributor does not affect the delete
                    // below, which excludes this name anyway.
                    contentValues.putNull("fallback_from");
                    database.update("distributors", contentValues, "distributor = ?", new String[]{this.distributorName});
                } else {
                    ContentValues newValues = new ContentValues();
                    newValues.put("distributor", this.distributorName);
                    newValues.put("ack", (Integer) 0);
                    newValues.put("date_insertion", Long.valueOf(System.currentTimeMillis()));
                    newValues.putNull("fallback_from");
                    // Conflict algorithm 5 is CONFLICT_REPLACE. New rows start with ack 0 and the
                    // insertion time in epoch milliseconds.
                    database.insertWithOnConflict("distributors", null, newValues, 5);
                }
                SQLiteDatabase writableDatabase = ((z3.e_2) this.helper).a.getWritableDatabase();
                E2.h.d(writableDatabase, "getWritableDatabase(...)");
                ((E2.o_2) this.serverUrl).a = z3.e_2.d("distributor != ? AND fallback_from is NULL", selectionArgs, writableDatabase);
                // Only other distributors with a null fallback_from are deleted; the returned
                // number is the count of rows removed.
                return Integer.valueOf(database.delete("distributors", "distributor != ? AND fallback_from is NULL", selectionArgs));
            }
        }
    }

    public RegistrationTask(String distributorName, E2.l_2 found, SQLiteDatabase database, E2.o_2 removed, z3.e_2 store) {
        this.kind = 1;
        this.distributorName = distributorName;
        this.context = found;
        this.target = database;
        this.serverUrl = removed;
        this.helper = store;
    }
}
