/*
 * Runs the setup wizard's network checks off the UI thread: kind 0 verifies an entered OTP code
 * for a number, and any other kind looks up an alias. Each check builds a SignalClient from the
 * Tor proxy, the server URL, AppIdentity's key bytes and the device key pair. It waits for the
 * suspend call with runBlocking and then closes the client. Kind 0 reports success through
 * DispatchTask kind 4 and failure through ErrorStatusRunnable kind 0. The alias path passes its
 * outcome, success or failure, to MultiStepTask kind 2.
 */
package app.dialer;

import app.crypto.DeviceKeyPair;
import app.client.SignalClient;
import app.signaling.VerifyOtpResponse;
import dev.dradavan.app.SetupWizardActivity;

import java.net.Proxy;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;

/**
 * Background requests run by SetupWizardActivity: verifying an OTP code (kind 0) or checking an
 * alias (other kinds). Results are posted back on the UI thread.
 */
public final class VerifyTask implements Function0 {
    private final int kind;
    private final SetupWizardActivity activity;
    private final String phoneNumber;
    private final String code;

    /**
     * What the fields hold depends on kind: for kind 0, phoneNumber and code are the number and
     * the entered OTP; otherwise they are the alias and the stored my_number, which may be null.
     */
    public VerifyTask(SetupWizardActivity activity, String phoneNumber, String code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                SetupWizardActivity a = activity;
                String number = phoneNumber;
                String otpCode = code;
                Exception error;
                try {
                    Proxy proxy = TorController.INSTANCE.getProxy(a);
                    AppIdentity identity = AppIdentity.INSTANCE;
                    String server = AppIdentity.getServerUrl(a);
                    byte[] key = AppIdentity.fixedKeyBytes();
                    DeviceKeyPair deviceKey = identity.getDeviceKey(a);
                    try (SignalClient client = new SignalClient(server, proxy, key, deviceKey)) {
                        // runBlocking holds this worker thread until the verification coroutine
                        // completes, so the caller must already be off the UI thread.
                        VerifyOtpResponse response = (VerifyOtpResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                (scope, continuation) -> RegisterContinuationKt.verifyOtpCode(client, number, otpCode, (Continuation) continuation));
                        // The response is posted from inside the try block, so success is reported
                        // only when the request returned without throwing.
                        a.runOnUiThread(new DispatchTask(response, a, number, 4));
                    }
                    return unit;
                } catch (Exception e) {
                    // Any exception, including one thrown while closing the client, leads here; if
                    // it has no message, the verification-failed fallback is shown.
                    error = e;
                }
                a.runOnUiThread(new ErrorStatusRunnable(a, error, 0));
                return unit;
            }
            default: {
                SetupWizardActivity a = activity;
                String alias = phoneNumber;
                Object lookupResult;
                try {
                    Proxy proxy = TorController.INSTANCE.getProxy(a);
                    AppIdentity identity = AppIdentity.INSTANCE;
                    String server = AppIdentity.getServerUrl(a);
                    byte[] key = AppIdentity.fixedKeyBytes();
                    DeviceKeyPair deviceKey = identity.getDeviceKey(a);
                    try (SignalClient client = new SignalClient(server, proxy, key, deviceKey)) {
                        // lookupResult always gets a value: the request's result, or what ResultKt.createFailure
                        // returns for the exception.
                        lookupResult = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                (scope, continuation) -> LookupContinuationKt.lookupName(client, alias, (Continuation) continuation));
                    }
                } catch (Exception e) {
                    lookupResult = ResultKt.createFailure(e);
                }
                // code holds the caller's stored my_number in this branch and is passed on
                // unchanged with the alias.
                String myNumber = code;
                a.runOnUiThread(new MultiStepTask(a, lookupResult, alias, myNumber, 2));
                return unit;
            }
        }
    }
}
