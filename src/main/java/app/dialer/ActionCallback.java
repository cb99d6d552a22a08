package app.dialer;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import connector.PushConnector;
import connector.RegistrationStore;
import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.push.RelayService;
import fcap.FcapUpgrade;
import functions.Callback1;
import keystore.PushKeyStore;
import results.VoidResult;
import runtime.Intrinsics;
import shared.SetUtils;
import webpush.NamedValue;
import webpush.PushConnection;
import webpush.PushEndpoint;
import webpush.WebPushKeys;

import java.util.Arrays;
import java.util.Set;

/**
 * Mode 0 posts a session message, 1 and 2 update views on the UI thread, 3 signs an fcap upgrade,
 * and any other value stores a new push connection and its keys.
 */
public final class ActionCallback implements Callback1 {
    public final int mode;

    public final Object target;

    /** Second captured value; its type depends on the mode. */
    public final Object argument;

    @Override
    public final Object invoke(Object arg) {
        VoidResult unit = VoidResult.INSTANCE;
        Object capture = this.argument;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                {
                    DradavanConnection c = (DradavanConnection) capture;
                    String text = (String) arg;
                    return DradavanConnection.postSessionMessage((Handler) target, c, text);
                }
            case 1:
                {
                    boolean checked = ((Boolean) arg).booleanValue();
                    int n = MainActivity.DEFAULT_MODE;
                    MainActivity main = (MainActivity) target;
                    View btn = (View) capture;
                    // The view change is posted through runOnUiThread rather than done in this
                    // callback.
                    main.runOnUiThread(new RunnableAction(btn, main, checked));
                    return unit;
                }
            case 2:
                {
                    String value = (String) arg;
                    int n = MainActivity.DEFAULT_MODE;
                    Intrinsics.checkNotNullParameter(value, "text");
                    TextView display = (TextView) capture;
                    MainActivity main = (MainActivity) target;
                    main.runOnUiThread(new DispatchTask(display, main, value));
                    return unit;
                }
            case 3:
                {
                    FcapUpgrade capability = (FcapUpgrade) arg;
                    RelayService rs = (RelayService) target;
                    String keyHex = (String) capture;
                    rs.signFcapUpgrade(capability, keyHex);
                    return unit;
                }
            default:
                {
                    PushConnection co = (PushConnection) arg;
                    Intrinsics.checkNotNullParameter(co, "co");
                    PushConnector connector = (PushConnector) target;
                    RegistrationStore store = connector.registrations;
                    PushEndpoint endpoint = co.endpoint;
                    String instanceName = endpoint.instance;
                    String entryName = co.name;
                    String entryValue = co.value;
                    // The registration is saved with exactly one name/value entry from the
                    // connection and null as the fourth argument.
                    Set set = SetUtils.setOf(new NamedValue(entryName, entryValue));
                    store.save(instanceName, endpoint.url, endpoint.token, null, set);
                    CallbackDispatcher callback = new CallbackDispatcher(4, connector);
                    PushKeyStore auth = (PushKeyStore) capture;
                    auth.getClass();
                    String instance = endpoint.instance;
                    Intrinsics.checkNotNullParameter(instance, "instance");
                    SharedPreferences sp = (SharedPreferences) auth.preferences;
                    // Keys are stored per instance, e.g. instance "a" reads
                    // "a/unifiedpush.webpush.auth".
                    String authKey = sp.getString(String.format("%s/unifiedpush.webpush.auth", Arrays.copyOf(new Object[]{instance}, 1)), null);
                    String pubKey = sp.getString(String.format("%s/unifiedpush.webpush.pubkey", Arrays.copyOf(new Object[]{instance}, 1)), null);
                    String privKey = sp.getString(String.format("%s/unifiedpush.webpush.privkey", Arrays.copyOf(new Object[]{instance}, 1)), null);
                    String iv = sp.getString(String.format("%s/unifiedpush.webpush.iv", Arrays.copyOf(new Object[]{instance}, 1)), null);
                    // The callback runs only when auth, pubkey and privkey are all present, and iv
                    // may be null. All four keys are removed when any of the three is missing or
                    // the callback returns true.
                    if (authKey == null || pubKey == null || privKey == null || ((Boolean) callback.invoke(new WebPushKeys(instance, authKey, pubKey, privKey, iv))).booleanValue()) {
                        sp.edit().remove(String.format("%s/unifiedpush.webpush.auth", Arrays.copyOf(new Object[]{instance}, 1))).remove(String.format("%s/unifiedpush.webpush.pubkey", Arrays.copyOf(new Object[]{instance}, 1))).remove(String.format("%s/unifiedpush.webpush.privkey", Arrays.copyOf(new Object[]{instance}, 1))).remove(String.format("%s/unifiedpush.webpush.iv", Arrays.copyOf(new Object[]{instance}, 1))).apply();
                    }
                    // Returns TRUE whether or not the keys were removed.
                    return Boolean.TRUE;
                }
        }
    }

    public ActionCallback(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }
}
