/*
 * Wraps one deferred call step as a no-argument function for a caller to run later. Kinds 0 and 1
 * hand the call id and peer to a DradavanConnection to retract a ring or report a decline, and
 * return that call's result. Any other kind places a call from a CallSession. It reports a status
 * line, gets a proxy for the session's context, builds a SignalClient from the stored server URL,
 * fixed key bytes and device key, and places the call with the user's own number. Failures are
 * shown on the session rather than thrown, and that branch always returns Unit.
 */
package app.dialer;

import android.content.Context;
import android.util.Log;

import app.client.SignalClient;

import dev.dradavan.app.DradavanConnection;

import java.net.Proxy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Tagged task: kind picks the action in invoke(), and target is read as a DradavanConnection for kinds 0
 * and 1 and as a CallSession otherwise.
 */
public final class CallSetupTask implements Function0<Object> {

    public final int kind;

    public final Object target;

    public final int callId;

    public final String peer;

    public CallSetupTask(Object target, int callId, String peer, int kind) {
        this.kind = kind;
        this.target = target;
        this.callId = callId;
        this.peer = peer;
    }

    @Override
    public final Object invoke() {
        // kinds 0 and 1 forward to DradavanConnection; any other kind runs the callee call setup over Tor
        switch (this.kind) {
            case 0:
                return DradavanConnection.retractRingOnCallee((DradavanConnection) this.target, this.callId, this.peer);
            case 1:
                return DradavanConnection.reportDeclineToCaller((DradavanConnection) this.target, this.callId, this.peer);
            default:
                CallSession callSession = (CallSession) this.target;
                int callId = this.callId;
                String peer = this.peer;
                try {
                    Function1<String, Unit> statusCallback = callSession.statusCallback;
                    Context context = callSession.context;
                    statusCallback.invoke("Connecting to Tor\u2026");
                    Proxy proxy = TorController.INSTANCE.getProxy(context);
                    AppIdentity appIdentity = AppIdentity.INSTANCE;
                    // The client is created before the inner try, so a failure while building it
                    // skips close() and falls to the outer catches.
                    SignalClient signalClient = new SignalClient(AppIdentity.getServerUrl(context), proxy, AppIdentity.fixedKeyBytes(), appIdentity.getDeviceKey(context));
                    try {
                        String myNumber = AppIdentity.getMyNumber(context);
                        // A missing own number is sent as an empty string rather than null.
                        callSession.placeCall(signalClient, callId, myNumber == null ? "" : myNumber, peer, "Connecting\u2026", 20000L);
                    } finally {
                        // Runs whether placeCall returns or throws, so the client is closed before
                        // any catch below shows a message.
                        signalClient.close();
                    }
                } catch (DradavanException torError) {
                    String message = torError.getMessage();
                    callSession.showMessage(message == null ? "Tor could not connect" : message);
                } catch (Exception setupError) {
                    // Other failures are logged with their stack trace and shown with the
                    // exception's message appended.
                    Log.e("DradavanCallSession", "callee call setup failed", setupError);
                    callSession.showMessage("Call setup failed: " + setupError.getMessage());
                }
                return Unit.INSTANCE;
        }
    }
}
