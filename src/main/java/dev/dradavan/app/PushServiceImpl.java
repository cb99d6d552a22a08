/*
 * Handles UnifiedPush callbacks for endpoint changes and incoming messages. A new endpoint URL is
 * saved to the "dradavan_config" preferences and, when a phone number is already stored,
 * registered with the server through AppIdentity.registerPush; the outcome is published through
 * publishRegistrationResult into LiveStatus and its listener. Each message is decoded first as a
 * wake and, failing that, as a cancel, and neither is acted on until its timestamp is fresh and
 * its ECDSA signature verifies against the public key of Priorities.certificate. A verified wake
 * is recorded in PendingRequests.entries and handed to Telecom to ring. A verified cancel removes
 * that entry and stops the ring only when ConnectionHub holds the same call id.
 */
package dev.dradavan.app;

import app.core.AppContainer;

import app.dialer.AppIdentity;
import app.dialer.ConnectionHub;
import app.dialer.PendingRequests;
import app.dialer.PushRegistrationCallback;
import app.dialer.PushServiceCompanion;

import app.dradavan.Priorities;

import app.signaling.PushCancelPayload;
import app.signaling.PushWakePayload;
import app.signaling.RequestSigner;

import app.util.LiveStatus;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.serialization.json.Json;

import org.bouncycastle.util.encoders.Hex;

import org.unifiedpush.android.connector.FailedReason;
import org.unifiedpush.android.connector.PushService;
import org.unifiedpush.android.connector.data.PushEndpoint;
import org.unifiedpush.android.connector.data.PushMessage;

/**
 * Receives UnifiedPush messages from the signaling server: a wake rings the
 * phone for an incoming call, a cancel stops that ring. Both are only acted
 * on when their signature verifies against the pinned server certificate.
 */
public final class PushServiceImpl extends PushService {

    /** Extra carrying the call id of a pushed incoming call. */
    public static final String EXTRA_CALL_ID = "dev.dradavan.app.EXTRA_CALL_ID";
    private static final String TAG = "DradavanPush";
    public static final PushServiceCompanion Companion = new PushServiceCompanion();

    /**
     * Public static bridge to the private publishRegistrationResult, so code outside this class
     * can publish a registration outcome for a given number, service and route.
     */
    public static Unit endpointRegistered(String number, PushServiceImpl service, app.core.Result result, boolean viaTor) {
        return publishRegistrationResult(number, service, result, viaTor);
    }

    @Override
    public void onNewEndpoint(PushEndpoint endpoint, String instance) {
        Context ctx = getApplicationContext();
        String url = endpoint.getUrl();
        // Stored before anything else so the endpoint is usable once a number is configured.
        ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                .edit().putString("push_endpoint", url).apply();
        // A null or whitespace-only number counts as unset, so automatic registration is skipped.
        String myNumber = getApplicationContext().getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                .getString("my_number", null);
        if (myNumber != null && !StringsKt.isBlank(myNumber)) {
            // The callback receives the number, this service and the value 1; registration runs
            // with the URL just stored.
            AppIdentity.registerPush(getApplicationContext(), myNumber, url,
                    new PushRegistrationCallback(myNumber, this, 1));
            return;
        }
        // In this case the endpoint is only persisted and no registration request is made.
        Log.w(TAG, "got a push endpoint but no phone number is configured yet -- can't register automatically; the Register button will use this endpoint once a number is set");
    }

    /**
     * Turns a registration result into the status the UI sees. A success is replaced by a text
     * such as "Registered 100 with signaling.example" when number is "100" and no server_host is
     * stored. A failure is passed through unchanged.
     */
    private static final Unit publishRegistrationResult(String number, PushServiceImpl service, app.core.Result result, boolean viaTor) {
        // The error is only logged here; the failure value itself still reaches the listener
        // below.
        Throwable error = app.core.Result.exceptionOrNull(result.value);
        if (error != null) {
            Log.e(TAG, "failed to register push endpoint with signaling server", error);
        }
        Object value = result.value;
        if (!(value instanceof Result.Failure)) {
            Context ctx = service.getApplicationContext();
            String host = ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                    .getString("server_host", "signaling.example");
            // The null check covers a stored null host, which falls back to the same default as an
            // absent key.
            value = "Registered " + number + " with " + (host != null ? host : "signaling.example");
        }
        boolean failed = value instanceof Result.Failure;
        // The static flags are updated before the listener runs, so a listener reading LiveStatus
        // sees the new state.
        LiveStatus.failed = failed;
        if (!failed) {
            // viaTor changes only on success, so a failed attempt leaves the previously reported
            // route in place.
            LiveStatus.viaTor = viaTor;
        }
        Function1 listener = LiveStatus.listener;
        if (listener != null) {
            listener.invoke(new app.core.Result(value));
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onMessage(PushMessage message, String instance) {
        // The payload is read as UTF-8 JSON text.
        String body = new String(message.getContent(), Charsets.UTF_8);
        // A payload that is not a wake is tried as a cancel.
        PushWakePayload wake;
        try {
            wake = Json.Default.decodeFromString(
                    PushWakePayload.Companion.serializer(), body);
        } catch (Exception e) {
            PushCancelPayload payload;
            try {
                payload = Json.Default.decodeFromString(
                        PushCancelPayload.Companion.serializer(), body);
            } catch (Exception cancelError) {
                // Reached only when neither shape parses. The logged exception is the wake
                // decoding error, not the cancel one.
                Log.e(TAG, "malformed push payload -- ignoring", e);
                return;
            }
            handleCancel(payload);
            return;
        }

        // No shared state is touched and no call is rung unless the wake passes verification.
        if (!isGenuineWake(wake)) {
            return;
        }

        String fromNumber = wake.fromNumber;
        int callId = wake.callId;
        Log.i(TAG, "incoming call signal from " + fromNumber + " (call " + callId + ")");

        // The caller is recorded by call id before Telecom is asked to ring. A later verified
        // cancel with the same id removes this entry.
        PendingRequests.entries.put(callId, wake.fromNumber);
        notifyIncomingCall(callId, wake.fromNumber);
    }

    @Override
    public void onRegistrationFailed(FailedReason reason, String instance) {
        Log.e(TAG, "push registration failed: " + reason);
    }

    @Override
    public void onUnregistered(String instance) {
        Log.i(TAG, "push unregistered -- this device can no longer be woken for incoming calls until it re-registers");
    }

    /**
     * Checks run in a fixed order, and the first failure returns false: a missing signature, then
     * a stale or future timestamp, then the cryptographic check.
     */
    private boolean isGenuineWake(PushWakePayload wake) {
        // Fails closed: a wake that can't be verified must not ring the phone.
        String signatureHex = wake.signatureHex;
        if (signatureHex == null) {
            Log.w(TAG, "ignoring unsigned push wake -- a current signaling server always signs");
            return false;
        }
        // Replay cutoff before checking the signature itself.
        long issuedAt = wake.issuedAtMillis;
        if (!RequestSigner.isTimestampFresh(issuedAt)) {
            Log.w(TAG, "ignoring stale/future-dated push wake (issuedAt=" + issuedAt + ")");
            return false;
        }
        boolean verified = false;
        try {
            Signature sig = Signature.getInstance("SHA256withECDSA");
            // The verification key is the public key of the certificate held in
            // Priorities.certificate.
            PublicKey publicKey = ((X509Certificate) Priorities.certificate.getValue()).getPublicKey();
            sig.initVerify(publicKey);
            // The signed bytes are built by RequestSigner from the call id, caller number and
            // timestamp, so all three are covered by the signature.
            sig.update(RequestSigner.buildWakeMessage(wake.callId, wake.fromNumber, issuedAt));
            // A malformed hex string makes Hex.decode throw. That lands in the catch and leaves
            // verified false.
            boolean valid = sig.verify(Hex.decode(signatureHex));
            if (!valid) {
                Log.w(TAG, "ignoring push wake with an invalid signature");
            }
            verified = valid;
        } catch (Exception e) {
            // Any exception here, including a missing algorithm or a bad key, is treated as a
            // failed verification.
            Log.w(TAG, "ignoring push wake whose signature could not be checked", e);
        }
        return verified;
    }

    private void notifyIncomingCall(int callId, String fromNumber) {
        AppContainer.init(getApplicationContext());
        TelecomManager telecomManager = getSystemService(TelecomManager.class);
        Bundle extras = new Bundle();
        // Telecom gets the caller as a tel: URI and the call id under EXTRA_CALL_ID, so the
        // connection side can tell which pushed call this is.
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("tel", fromNumber, null));
        extras.putInt(EXTRA_CALL_ID, callId);
        // Telecom accepts an incoming call only for a registered phone account. This component and
        // the "dradavan_self_managed" id must match that account.
        PhoneAccountHandle handle = new PhoneAccountHandle(
                new ComponentName(getApplicationContext(), DradavanConnectionService.class),
                "dradavan_self_managed");
        // Asks Telecom to start an incoming call on that account with these extras.
        telecomManager.addNewIncomingCall(handle, extras);
    }

    /**
     * Follows the same order as isGenuineWake. A missing signature and a stale timestamp both log
     * the same message.
     */
    private void handleCancel(PushCancelPayload payload) {
        // Same signature check as the wake path.
        String sigHex = payload.signatureHex;
        if (sigHex == null) {
            Log.w(TAG, "ignoring unsigned or stale call-cancel push");
            return;
        }
        // Replay cutoff before the signature itself.
        if (!RequestSigner.isTimestampFresh(payload.issuedAtMillis)) {
            Log.w(TAG, "ignoring unsigned or stale call-cancel push");
            return;
        }
        boolean verified = false;
        try {
            Signature sig = Signature.getInstance("SHA256withECDSA");
            PublicKey publicKey = ((X509Certificate) Priorities.certificate.getValue()).getPublicKey();
            sig.initVerify(publicKey);
            // These bytes must match what the server signed exactly. For call 42 with ts 1000, the
            // input is "dradavan-cancel-v1\n42\n1000" in UTF-8.
            sig.update(("dradavan-cancel-v1\n" + payload.callId + "\n" + payload.issuedAtMillis).getBytes(Charsets.UTF_8));
            // The catch below leaves verified false, so an undecodable or unverifiable signature
            // is dropped like an invalid one.
            verified = sig.verify(Hex.decode(sigHex));
        } catch (Exception e) {
            // A signature that can't be checked counts as invalid.
        }
        if (!verified) {
            Log.w(TAG, "ignoring call-cancel push with an invalid signature");
            return;
        }
        Log.i(TAG, "caller cancelled call " + payload.callId + " -- stopping the ring");
        // The pending entry is removed even when no connection is currently ringing.
        PendingRequests.entries.remove(Integer.valueOf(payload.callId));
        // Only tears down the connection this cancel names.
        int callId = payload.callId;
        // If there is no connection, or ConnectionHub.callId is null or belongs to another call,
        // nothing is torn down. For example, a cancel for call 42 while call 43 rings leaves 43
        // ringing.
        DradavanConnection connection = ConnectionHub.connection;
        if (connection != null) {
            Integer current = ConnectionHub.callId;
            if (current != null && current.intValue() == callId) {
                connection.cancelIncoming();
            }
        }
    }
}
