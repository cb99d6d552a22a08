/*
 * Runs phone-number requests off the UI thread for the setup wizard: kind 0 asks the server to
 * send an OTP code, and any other kind asks whether the number is registered. Each request builds
 * a SignalClient from TorController's proxy, the server URL, AppIdentity's key bytes and the
 * device key pair. It then waits for the suspend call with runBlocking and closes the client
 * through try-with-resources. Results go back on the UI thread through DispatchTask, kind 5 for a
 * sent code and 7 for a check. A failed send goes through ErrorStatusRunnable kind 1.
 */
package app.dialer;

import app.crypto.DeviceKeyPair;
import app.client.SignalClient;
import app.signaling.RequestOtpResponse;
import dev.dradavan.app.SetupWizardActivity;

import java.net.Proxy;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;

/**
 * Background phone-number requests run by SetupWizardActivity: sending a verification code
 * (kind 0) or checking the number (other kinds). Results are posted back on the UI thread.
 */
public final class SetupWizardTask implements Function0 {
    private final int kind;
    private final SetupWizardActivity activity;
    private final String phoneNumber;

    public SetupWizardTask(SetupWizardActivity activity, String phoneNumber, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SetupWizardActivity a = activity;
        String number = phoneNumber;
        switch (kind) {
            case 0: {
                Exception error;
                try {
                    Proxy proxy = TorController.INSTANCE.getProxy(a);
                    AppIdentity identity = AppIdentity.INSTANCE;
                    String server = AppIdentity.getServerUrl(a);
                    byte[] key = AppIdentity.fixedKeyBytes();
                    DeviceKeyPair deviceKey = identity.getDeviceKey(a);
                    try (SignalClient client = new SignalClient(server, proxy, key, deviceKey)) {
                        // runBlocking holds this worker thread until the coroutine finishes, so
                        // invoke must not be called on the UI thread.
                        RequestOtpResponse response = (RequestOtpResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                (scope, continuation) -> SaveContinuationKt.requestOtpCode(client, number, (Continuation) continuation));
                        a.runOnUiThread(new DispatchTask(response, a, number, 5));
                    }
                    return unit;
                } catch (Exception e) {
                    error = e;
                }
                a.runOnUiThread(new ErrorStatusRunnable(a, error, 1));
                return unit;
            }
            default: {
                // result stays null unless the check completes, so DispatchTask kind 7 gets null
                // for any failure and true or false only from the server.
                Boolean result = null;
                try {
                    Proxy proxy = TorController.INSTANCE.getProxy(a);
                    AppIdentity identity = AppIdentity.INSTANCE;
                    String server = AppIdentity.getServerUrl(a);
                    byte[] key = AppIdentity.fixedKeyBytes();
                    DeviceKeyPair deviceKey = identity.getDeviceKey(a);
                    Boolean checked;
                    try (SignalClient client = new SignalClient(server, proxy, key, deviceKey)) {
                        checked = (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                (scope, continuation) -> PublishContinuationKt.checkRegistered(client, number, (Continuation) continuation));
                    }
                    // checked is set inside the try-with-resources but result only after the
                    // client closes, so a failure while closing also leaves result null.
                    result = checked;
                } catch (Exception e) {
                    // A failed check is reported as a null result.
                }
                a.runOnUiThread(new DispatchTask(a, result, number, 7));
                return unit;
            }
        }
    }
}
