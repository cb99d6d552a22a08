/*
 * Telecom connection service that builds self-managed connections for incoming and outgoing calls.
 * An incoming request must carry a call id that matches an entry in PendingRequests; the matching
 * caller number is published through ConnectionHub for the ringing UI, and the caller-name lookup
 * is handed off to run asynchronously. An outgoing request needs both a number in its address and
 * the user's own number from preferences before dialing starts. Each failure path returns a
 * connection that is already disconnected and destroyed instead of null. The static listener
 * fields are volatile because other threads read and replace them.
 */
package dev.dradavan.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import app.runtime.ActiveCall;

import contacts.Contacts;

import app.dialer.CallAudioLoop;
import app.dialer.ConnectionHub;
import app.dialer.PendingRequests;
import app.dialer.StatusNotifier;

import kotlin.Unit;

import runtime.AppRuntime;

import app.util.AppUtils;

public final class DradavanConnectionService extends ConnectionService {

    public static final String TAG = "DradavanConnSvc";

    static volatile Function0<Unit> callActiveListener;

    static volatile Function0<Unit> callEndedListener;

    static volatile Function0<Unit> callStateListener;

    public static volatile Function1<String, Unit> statusListener;

    static volatile Function1<String, Unit> terminalNoticeListener;

    public static final StatusNotifier Companion = new StatusNotifier();

    /** Shows the text as the call status, through the status listener. */
    public static void postStatus(String text) {
        StatusNotifier.notifyStatus(text);
    }

    /**
     * Public entry point that forwards to resolveCallerName with the same arguments.
     */
    public static Unit lookUpCallerName(DradavanConnectionService service, String number, DradavanConnection connection, Integer callId) {
        return resolveCallerName(service, number, connection, callId);
    }

    /**
     * Runs on the worker started in onCreateIncomingConnection and looks up the caller's name
     * there.
     */
    private static final Unit resolveCallerName(DradavanConnectionService service, String number,
            DradavanConnection connection, Integer callId) {
        Context applicationContext = service.getApplicationContext();
        String displayName = AppUtils.lookupCallerName(applicationContext, number);
        // A result equal to the number is taken to mean no name was found, and nothing is updated.
        if (!Intrinsics.areEqual(displayName, number)) {
            // Only the connection that is still ringing gets its display name updated.
            if (ConnectionHub.connection == connection) {
                ConnectionHub.callerDisplay = displayName;
                ConnectionHub.notifyListeners(displayName);
            }
            if (!AppRuntime.mainScreenInForeground) {
                // Mirrors the notifyIncomingCall branch in onCreateIncomingConnection: the
                // notification is updated only while the main screen is in the background.
                Contacts.updateIncomingCallName(callId, applicationContext, displayName);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Log.i(TAG, "creating incoming self-managed connection");
        Context applicationContext = getApplicationContext();
        DradavanConnection dradavanConnection = new DradavanConnection(applicationContext);
        if (request != null) {
            Uri address = request.getAddress();
            if (address != null) {
                dradavanConnection.setAddress(address, TelecomManager.PRESENTATION_ALLOWED);
            }
        }
        dradavanConnection.setConnectionCapabilities(Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE);
        BaseBundle extras;
        // Bundle.getInt returns 0 when the key is absent. So a request with extras but no id still
        // gets an Integer here and is rejected by the PendingRequests lookup, not by the null
        // check.
        Integer callId = request != null && (extras = request.getExtras()) != null ? (Integer) extras.getInt("dev.dradavan.app.EXTRA_CALL_ID") : null;
        // remove() uses up the entry, so a second connection request with the same id finds
        // nothing and fails.
        String callerNumber = callId != null ? (String) PendingRequests.entries.remove(Integer.valueOf(callId.intValue())) : null;
        if (callId == null || callerNumber == null) {
            Log.e(TAG, "incoming connection with no matching pending call (callId=" + callId + ")");
            dradavanConnection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
            dradavanConnection.destroy();
            return dradavanConnection;
        }
        dradavanConnection.setPendingIncomingCallId(callId);
        dradavanConnection.setPendingIncomingCallerNumber(callerNumber);
        dradavanConnection.setRinging();
        dradavanConnection.startRingingTimeout();
        // IncomingCallActivity reads the hub. callerNumber keeps the raw number, while callerDisplay
        // holds the text on screen and is later replaced by the resolved name.
        ConnectionHub.connection = dradavanConnection;
        ConnectionHub.callId = callId;
        ConnectionHub.callerNumber = callerNumber;
        ConnectionHub.callerDisplay = callerNumber;
        // The hub fields are all assigned before listeners are notified, so a listener that reads
        // the hub sees this call and not a previous one.
        ConnectionHub.notifyListeners(callerNumber);
        if (!AppRuntime.mainScreenInForeground) {
            Contacts.notifyIncomingCall(callId, applicationContext, callerNumber);
        }
        // The connection and call id are passed along with the number, and resolveCallerName
        // checks them later before it updates anything.
        AppRuntime.runAsync("dradavan-caller-id", new CallAudioLoop(this, callerNumber, dradavanConnection, callId, 2));
        return dradavanConnection;
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Log.i(TAG, "creating outgoing self-managed connection");
        Context applicationContext = getApplicationContext();
        DradavanConnection dradavanConnection = new DradavanConnection(applicationContext);
        dradavanConnection.setInitializing();
        if (request != null) {
            Uri address = request.getAddress();
            if (address != null) {
                dradavanConnection.setAddress(address, TelecomManager.PRESENTATION_ALLOWED);
            }
        }
        dradavanConnection.setConnectionCapabilities(Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE);
        Uri requestAddress;
        // The dialed number is the scheme-specific part of the address; for "tel:5551234" that is
        // "5551234".
        String schemeSpecificPart = request != null && (requestAddress = request.getAddress()) != null ? requestAddress.getSchemeSpecificPart() : null;
        String myNumber = applicationContext.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_number", null);
        if (schemeSpecificPart == null || schemeSpecificPart.length() == 0) {
            Log.e(TAG, "outgoing connection request had no phone number");
            dradavanConnection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
            dradavanConnection.destroy();
            return dradavanConnection;
        }
        if (myNumber != null && !StringsKt.isBlank(myNumber)) {
            dradavanConnection.setDialing();
            // The connection is stored in ActiveCall before the listener is told that a call is
            // active, so the listener can read it.
            ActiveCall.connection = dradavanConnection;
            Function1<Boolean, Unit> listener = ActiveCall.listener;
            if (listener != null) {
                listener.invoke(Boolean.TRUE);
            }
            dradavanConnection.startOutgoingCall(myNumber, schemeSpecificPart);
            return dradavanConnection;
        }
        Log.e(TAG, "no 'my phone number' configured -- can't register with the signaling server");
        StatusNotifier.notifyStatus("Set your own phone number first");
        dradavanConnection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
        dradavanConnection.destroy();
        return dradavanConnection;
    }
}
