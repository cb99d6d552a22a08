package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import app.dialer.TaskRunnable;
import dev.dradavan.app.DradavanConnectionService;
import dev.dradavan.app.RegistrationSyncWorker;

/**
 * Process-wide setup, run before a call is placed or a pushed call rings: the self-managed phone
 * account Telecom routes to DradavanConnectionService, WorkManager with the periodic registration
 * sync, and the two-minute re-registration loop.
 */
public final class AppContainer {
    /** The phone account id that PushServiceImpl and placeCall name in their handles. */
    public static final String PHONE_ACCOUNT_ID = "dradavan_self_managed";

    /** The unique name of the periodic RegistrationSyncWorker. */
    public static final String REGISTRATION_SYNC = "dradavan-registration-sync";

    private static Context loopContext;

    private static Thread loop;

    private AppContainer() {
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        PhoneAccountHandle handle = new PhoneAccountHandle(
                new ComponentName(app, DradavanConnectionService.class), PHONE_ACCOUNT_ID);
        PhoneAccount account = PhoneAccount.builder(handle, app.getApplicationInfo().loadLabel(app.getPackageManager()))
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .build();
        app.getSystemService(TelecomManager.class).registerPhoneAccount(account);
        // Maven merges no library manifest: where WorkManager's startup provider has not run,
        // this does what it would (a default configuration).
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        WorkManager.getInstance(app).enqueueUniquePeriodicWork(REGISTRATION_SYNC, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(RegistrationSyncWorker.class, 15, TimeUnit.MINUTES).build());
        // One loop per application: a new one (as in each Robolectric test) ends the old one.
        if (loopContext != app) {
            if (loop != null) {
                loop.interrupt();
            }
            loopContext = app;
            loop = new Thread(new TaskRunnable(app, 0), "dradavan-register-loop");
            loop.setDaemon(true);
            loop.start();
        }
    }
}
