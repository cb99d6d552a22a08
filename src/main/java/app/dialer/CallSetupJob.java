/*
 * Places an outgoing call through the signaling server reached over a Tor proxy, reporting
 * progress through the session's status callback. It builds a SignalClient from the server URL,
 * proxy, fixed key bytes and device key. It then sends the call request while blocking the current
 * thread, and either passes the client to placeCall or shows an error. The client is closed in a
 * finally block as soon as placeCall returns.
 */
package app.dialer;

import android.content.Context;
import android.util.Log;

import java.net.Proxy;

import app.crypto.DeviceKeyPair;
import app.client.SignalClient;
import app.registration.RegistrationState;
import app.signaling.CallResponse;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;

/**
 * Sets up an outgoing call. Every path ends in either placeCall or showMessage, then returns
 * kotlin.Unit.INSTANCE.
 */
public final class CallSetupJob implements Function0<Object> {
	public final CallSession session;
	public final    String   number;
	public final       int   callId;
	public final    String   myNumber;

	public CallSetupJob(CallSession session, String number, int callId, String myNumber) {
		this.session = session;
		this.number = number;
		this.callId = callId;
		this.myNumber = myNumber;
	}

	@Override
	public final Object invoke() {
		CallSession session  = this.session;
		String      number   = this.number;
		int         callId   = this.callId;
		String      myNumber = this.myNumber;

		try {
			session.statusCallback.invoke("Connecting to Tor…");

			Context context = session.context;

			// A DradavanException from any step in this try is shown with its own message, or "Tor
			// could not connect" when the message is null.
			Proxy proxy = TorController.INSTANCE.getProxy(context);

			AppIdentity   identity  = AppIdentity.INSTANCE;
			String        serverUrl = AppIdentity.getServerUrl(context);
			byte[]        keyBytes  = AppIdentity.fixedKeyBytes();
			DeviceKeyPair deviceKey = identity.getDeviceKey(context);

			SignalClient client = new SignalClient(serverUrl, proxy, keyBytes, deviceKey);

			try {
				session.statusCallback.invoke("Sending call signal…");

				// runBlocking holds this thread until callNumber completes, so this job has to run
				// off the UI thread.
				CallResponse response = (CallResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> SendMessageContinuationKt.callNumber(client, myNumber, number, callId, c));

				if (!response.ok) {
					String error = response.error;
					String err = error == null ? "unknown error" : error;
					// Both phrases are matched case-insensitively. Either one clears the stored
					// registration and shows the register prompt. Any other error is shown
					// together with the callee's number.
					if (!StringsKt.contains(err, "caller is not registered", true) && !StringsKt.contains(err, "caller device not verified", true)) {
						session.showMessage("Could not reach " + number + ": " + err);
					} else {
						RegistrationState.clear(context);
						session.showMessage("This device isn't registered with the signaling server — register before placing calls.");
					}
				} else {
					session.placeCall(
						client,
						callId,
						myNumber,
						number,
						"Waiting for peer to answer…",
						65000L
					);
				}
				return Unit.INSTANCE;
			} finally {
				// Runs after placeCall or an error message, and also before any exception reaches
				// the catch blocks below.
				client.close();
			}
		} catch (DradavanException e) {
			String message = e.getMessage();
			session.showMessage(message == null ? "Tor could not connect" : message);
		} catch (Exception e) {
			Log.e("DradavanCallSession", "caller call setup failed", e);
			session.showMessage("Call setup failed: " + e.getMessage());
		}
		return Unit.INSTANCE;
	}
}
