/*
 * Runnable whose mode picks one of several background jobs. Mode 0 loops forever, re-registering
 * the stored number with its push endpoint, and mode 1 handles a Tor OFF or STOPPING report. Mode
 * 2 hands mode 3 to a one-thread pool, and mode 3 writes the app's profile through
 * ProfileInstaller. Any other mode copies stored app locales into the system LocaleManager on API
 * 33 and later.
 */
package app.dialer;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;

public final class TaskRunnable implements Runnable {
    public final int mode;

    public final Context context;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Re-registers every two minutes once a number and a push endpoint are stored
                while (true) {
                    try {
                        // Sleeping before each check puts the first re-registration two minutes
                        // after the thread starts rather than at once.
                        Thread.sleep(120_000L);
                    } catch (InterruptedException e) {
                        // An interrupt is rethrown unchecked, which leaves run and ends the loop;
                        // the while loop itself has no break or return.
                        throw sneakyThrow(e);
                    }
                    Context ctx = this.context;
                    String myNumber = ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_number", null);
                    // A missing number or endpoint skips this round only; the loop sleeps and
                    // checks again, so storing them later starts the re-registrations.
                    if (myNumber == null) continue;
                    String pushEp = ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("push_endpoint", null);
                    if (pushEp == null) continue;
                    // A new mode-0 handler each round reports that round's outcome to LiveStatus
                    // under the ticker log tag.
                    RegistrationResultHandler handler = new RegistrationResultHandler(0, ctx, myNumber);
                    AppIdentity.registerPush(ctx, myNumber, pushEp, handler);
                }
            case 1:
                TorController tor = TorController.INSTANCE;
                // An open SOCKS port means Tor is still reachable, so the report is treated as
                // spurious and onExternalDisconnect is skipped.
                if (TorController.isTorPortOpen()) {
                    Log.w("DialerTor", "ignoring an OFF/STOPPING report while the SOCKS port is still open -- not a real disconnect");
                    return;
                } else {
                    tor.onExternalDisconnect(this.context);
                    return;
                }
            case 2:
                // Zero core threads, at most one worker and a zero keep-alive: the task runs off
                // the calling thread, and the worker ends once the queue is empty.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                executor.execute(new TaskRunnable(this.context, 3));
                return;
            case 3:
                ProfileInstaller.writeProfile(this.context);
                return;
            default:
                // Copies the stored app locales to the system locale manager once
                int sdk = Build.VERSION.SDK_INT;
                // LocaleManager and its per-app locales exist only from API 33; on older versions
                // this mode does nothing.
                if (sdk >= 33) {
                    Context context = this.context;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // The component is enabled at the end of a sync, so this
                    // block runs only until one sync completes.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListCompat localeTags;
                        found: {
                            if (sdk >= 33) {
                                while (true) {
                                    Object systemService;
                                    // Uses the app's own locale manager; without one the list
                                    // is empty.
                                    systemService = context.getSystemService(Context.LOCALE_SERVICE);
                                    if (systemService != null) {
                                        LocaleList locales = ((LocaleManager) systemService).getApplicationLocales();
                                        localeTags = LocaleListCompat.wrap(locales);
                                        break found;
                                    }
                                    break;
                                }
                                localeTags = LocaleListCompat.getEmptyLocaleList();
                            } else {
                                localeTags = AppCompatDelegate.getApplicationLocales();
                                if (localeTags == null) localeTags = LocaleListCompat.getEmptyLocaleList();
                            }
                        }
                        // Stored tags are pushed to the system only when it holds no locales for
                        // the app, so a locale already set there is kept.
                        if (localeTags.isEmpty()) {
                            String storedTags = AppLocalesStorageHelper.readLocales(context);
                            Object systemService = context.getSystemService(Context.LOCALE_SERVICE);
                            if (systemService != null) {
                                ((LocaleManager) systemService).setApplicationLocales(LocaleList.forLanguageTags(storedTags));
                            }
                        }
                        // Enabled with DONT_KILL_APP, so the process keeps running.
                        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                return;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    public TaskRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
