package app.dialer;

import android.content.Context;

import app.crypto.DeviceKeyPair;
import app.client.SignalClient;
import app.core.Result;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import dev.dradavan.app.SettingsActivity;

import java.net.Proxy;

/**
 * Mode 0 looks up an address and reports to a callback. Mode 1 runs a settings request and hands
 * the result to the UI thread.
 */
public final class AsyncRequest implements kotlin.jvm.functions.Function0 {

    public final int mode;

    public final Context appContext;

    public final Object payload;

    public final String address;

    public AsyncRequest(Context appContext, LookupCallback lookupCallback, String address) {

        this.mode = 0;

        this.appContext = appContext;

        this.payload = lookupCallback;

        this.address = address;
    }

    /**
     * In this mode, address holds the first string and payload the second.
     */
    public AsyncRequest(SettingsActivity settingsActivity, String str, String str2) {

        this.mode = 1;

        this.appContext = settingsActivity;

        this.address = str;

        this.payload = str2;
    }

    @Override

    public final Object invoke() {

        kotlin.Unit unit = kotlin.Unit.INSTANCE;

        Object obj = this.payload;

        Context context = this.appContext;

        switch (this.mode) {

            case 0:

                kotlin.jvm.functions.Function1 cb = (kotlin.jvm.functions.Function1) obj;

                String str = this.address;

                // Any exception, including one from building the client, is passed to the callback
                // as a failure. The callback runs after the try, so it fires exactly once.
                Object lookupResult;

                try {

                    Proxy proxy = TorController.INSTANCE.getProxy(context);

                    AppIdentity identity = AppIdentity.INSTANCE;

                    String serverUrl = AppIdentity.getServerUrl(context);

                    byte[] keyBytes = AppIdentity.fixedKeyBytes();

                    DeviceKeyPair deviceKey = identity.getDeviceKey(context);

                    // Each request opens its own client, and try-with-resources closes it.
                    try (SignalClient client = new SignalClient(serverUrl, proxy, keyBytes, deviceKey)) {

                        lookupResult = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> LookupContinuationKt.lookupRoom(client, str, c));
                    }

                } catch (Exception e2) {

                    lookupResult = kotlin.ResultKt.createFailure(e2);
                }

                cb.invoke(new Result(lookupResult));

                return unit;

            default:

                SettingsActivity settingsActivity = (SettingsActivity) context;

                String targetAddress = this.address;

                Object result;

                try {

                    Proxy proxy = TorController.INSTANCE.getProxy(settingsActivity);

                    AppIdentity identity = AppIdentity.INSTANCE;

                    String serverUrl = AppIdentity.getServerUrl(settingsActivity);

                    byte[] keyBytes = AppIdentity.fixedKeyBytes();

                    DeviceKeyPair deviceKey = identity.getDeviceKey(settingsActivity);

                    try (SignalClient client = new SignalClient(serverUrl, proxy, keyBytes, deviceKey)) {

                        result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> LookupContinuationKt.lookupRoom(client, targetAddress, c));
                    }

                } catch (Exception e4) {

                    result = kotlin.ResultKt.createFailure(e4);
                }

                String extra = (String) obj;

                // Sent through runOnUiThread because the activity's views must be touched on that
                // thread.
                settingsActivity.runOnUiThread(new MultiStepTask(settingsActivity, result, targetAddress, extra, 1));

                return unit;
        }
    }
}
