/*
 * Performs a blocking name lookup through a newly built SignalClient and delivers the outcome in
 * one of two ways, chosen by which constructor set mode. Both branches build the client from the
 * Tor proxy, the server URL, fixed key bytes and the device key. They run the lookup inside
 * runBlocking, so invoke() does not return until it finishes, and the client is closed on exit.
 * Mode 0 passes a Result to the stored callback on the calling thread. Any other mode posts a
 * MultiStepTask carrying the result, alias and own number to the settings activity's UI thread.
 */
package app.dialer;

import android.content.Context;

import app.crypto.DeviceKeyPair;
import app.client.SignalClient;
import app.core.Result;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import dev.dradavan.app.SettingsActivity;

import java.net.Proxy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Mode 0 looks up a name and reports to a callback. Mode 1 runs a settings request and hands
 * the result to the UI thread.
 */
public final class AsyncRequest implements Function0 {

    /**
     * 0 selects callback delivery; the second constructor sets 1, which the default branch of
     * invoke() handles.
     */
    public final int mode;

    public final Context appContext;

    /**
     * Untyped because it holds a callback in mode 0 and the own number String otherwise; invoke()
     * casts it according to mode.
     */
    public final Object payload;

    public final String lookupName;

    public AsyncRequest(Context appContext, LookupCallback lookupCallback, String lookupName) {

        this.mode = 0;

        this.appContext = appContext;

        this.payload = lookupCallback;

        this.lookupName = lookupName;
    }

    /**
     * In this mode, lookupName holds the alias and payload the own number.
     */
    public AsyncRequest(SettingsActivity settingsActivity, String alias, String myNumber) {

        this.mode = 1;

        this.appContext = settingsActivity;

        this.lookupName = alias;

        this.payload = myNumber;
    }

    @Override

    public final Object invoke() {

        Unit unit = Unit.INSTANCE;

        Object payload = this.payload;

        Context context = this.appContext;

        switch (this.mode) {

            case 0:

                // Assumes the LookupCallback given to the first constructor implements Function1.
                Function1 cb = (Function1) payload;

                String name = this.lookupName;

                // Any exception, including one from building the client, is passed to the callback
                // as a failure. The callback runs after the try, so it fires exactly once.
                Object lookupResult;

                try {

                    Proxy proxy = TorController.INSTANCE.getProxy(context);

                    AppIdentity identity = AppIdentity.INSTANCE;

                    String serverUrl = AppIdentity.getServerUrl(context);

                    byte[] keyBytes = AppIdentity.fixedKeyBytes();

                    DeviceKeyPair deviceKey = identity.getDeviceKey(context);

                    try (SignalClient client = new SignalClient(serverUrl, proxy, keyBytes, deviceKey)) {

                        lookupResult = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> LookupContinuationKt.lookupName(client, name, c));
                    }

                } catch (Exception e) {

                    // A failure is wrapped in Result just like a success, so the callback must
                    // inspect the value rather than expect an exception.
                    lookupResult = ResultKt.createFailure(e);
                }

                cb.invoke(new Result(lookupResult));

                return unit;

            default:

                // This cast holds because only the SettingsActivity constructor sets a non-zero
                // mode.
                SettingsActivity settingsActivity = (SettingsActivity) context;

                String alias = this.lookupName;

                Object result;

                try {

                    Proxy proxy = TorController.INSTANCE.getProxy(settingsActivity);

                    AppIdentity identity = AppIdentity.INSTANCE;

                    String serverUrl = AppIdentity.getServerUrl(settingsActivity);

                    byte[] keyBytes = AppIdentity.fixedKeyBytes();

                    DeviceKeyPair deviceKey = identity.getDeviceKey(settingsActivity);

                    try (SignalClient client = new SignalClient(serverUrl, proxy, keyBytes, deviceKey)) {

                        result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> LookupContinuationKt.lookupName(client, alias, c));
                    }

                } catch (Exception e) {

                    result = ResultKt.createFailure(e);
                }

                String myNumber = (String) payload;

                // The lookup has already run on the current thread; only the follow-up step is
                // posted to the UI thread, with 1 as MultiStepTask's last argument.
                settingsActivity.runOnUiThread(new MultiStepTask(settingsActivity, result, alias, myNumber, 1));

                return unit;
        }
    }
}
