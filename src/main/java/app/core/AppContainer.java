package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Process-wide setup that must hold before a call is placed or a pushed call rings: the
 * self-managed phone account Telecom routes to DradavanConnectionService, and WorkManager.
 */
public final class AppContainer {
    /** The phone account id that PushServiceImpl and placeCall name in their handles. */
    public static final String PHONE_ACCOUNT_ID = "dradavan_self_managed";

    private AppContainer() {
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Maven merges no library manifest, so WorkManager's startup provider never runs: this
        // does what it would (a default configuration), once per process.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        PhoneAccountHandle handle = new PhoneAccountHandle(
                new ComponentName(app, "dev.dradavan.app.DradavanConnectionService"), PHONE_ACCOUNT_ID);
        PhoneAccount account = PhoneAccount.builder(handle, app.getApplicationInfo().loadLabel(app.getPackageManager()))
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .build();
        app.getSystemService(TelecomManager.class).registerPhoneAccount(account);
    }
}
