package app.dialer;

import app.crypto.DeviceKeyPair;
import app.dradavan.DradavanSignalClient;
import app.signaling.VerifyOtpResponse;
import dev.dradavan.app.SetupWizardActivity;

import java.net.Proxy;

/**
 * Background requests run by SetupWizardActivity: verifying an OTP code (kind 0) or checking an
 * alias (other kinds). Results are posted back on the UI thread.
 */
public final class VerifyTask implements D2.a_2 {
    private final int kind;
    private final SetupWizardActivity activity;
    private final String phoneNumber;
    private final String code;

    public VerifyTask(SetupWizardActivity activity, String phoneNumber, String code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public final Object a() {
        o2.u_2 unit = o2.u_2.a;
        // Kind 0 verifies an OTP. Other kinds check an alias, with phoneNumber holding the alias
        // and code holding my_number.
        switch (kind) {
            case 0: {
                SetupWizardActivity a = activity;
                String number = phoneNumber;
                String c = code;
                Exception error;
                try {
                    Proxy proxy = TorController.INSTANCE.getProxy(a);
                    ClientConfig config = ClientConfig.INSTANCE;
                    String server = ClientConfig.getServerUrl(a);
                    byte[] key = ClientConfig.fixedKeyBytes();
                    DeviceKeyPair kp = config.getDeviceKey(a);
                    try (DradavanSignalClient client = new DradavanSignalClient(server, proxy, key, kp)) {
                        VerifyOtpResponse response = (VerifyOtpResponse) N2.C_2.u(new VerifyOtpRequest(client, number, c, null));
                        // The response is posted while the client is still open. A later exception
                        // on close also posts the error.
                        a.runOnUiThread(new DispatchTask(response, a, number, 4));
                    }
                    return unit;
                } catch (Exception e) {
                    error = e;
                }
                // Kind 0 falls back to "Verification failed" when the exception has no message.
                a.runOnUiThread(new ErrorStatusRunnable(a, error, 0));
                return unit;
            }
            default: {
                SetupWizardActivity a = activity;
                String alias = phoneNumber;
                Object result_1;
                try {
                    Proxy proxy = TorController.INSTANCE.getProxy(a);
                    ClientConfig config = ClientConfig.INSTANCE;
                    String server = ClientConfig.getServerUrl(a);
                    byte[] key = ClientConfig.fixedKeyBytes();
                    DeviceKeyPair kp = config.getDeviceKey(a);
                    try (DradavanSignalClient client = new DradavanSignalClient(server, proxy, key, kp)) {
                        // result_1 always gets a value: the request's result, or what o2.a_2.b
                        // returns for the exception.
                        result_1 = N2.C_2.u(new CheckAliasRequest(client, alias, null));
                    }
                } catch (Exception e) {
                    result_1 = o2.a_2.b(e);
                }
                // In this branch the code field carries my_number, which may be null.
                String myNumber = code;
                a.runOnUiThread(new MultiStepTask(a, result_1, alias, myNumber, 2));
                return unit;
            }
        }
    }
}
