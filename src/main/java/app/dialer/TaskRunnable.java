package app.dialer;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.callbacks.LocaleListWrapper;
import app.callbacks.PlatformLocales;
import delegate.AppDelegate;
import delegate.AppDelegateImpl;
import delegate.LocaleListCalls;
import delegate.LocaleManagerCalls;
import install.InstallExecutor;
import install.Installer;
import iteration.IndexedIterator;
import support.PermissionHelper;

/**
 * Runs one background job picked by mode: 0 re-registers in a loop, 1 handles a Tor off report, 2
 * hands mode 3 to an executor, 3 runs the install write, and any other value syncs app locales.
 */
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
                        // The sleep comes before the first attempt, so nothing is sent for two
                        // minutes. An interrupt is rethrown unchecked and ends the loop, which has
                        // no other exit.
                        Thread.sleep(120_000L);
                    } catch (InterruptedException e) {
                        throw sneakyThrow(e);
                    }
                    Context ctx = this.context;
                    String myNumber = ctx.getSharedPreferences("dradavan_config", 0).getString("my_number", null);
                    // A missing number or endpoint skips only this round; the loop keeps polling.
                    if (myNumber == null) continue;
                    String pushEp = ctx.getSharedPreferences("dradavan_config", 0).getString("push_endpoint", null);
                    if (pushEp == null) continue;
                    RegistrationResultHandler rul = new RegistrationResultHandler(0, ctx, myNumber);
                    AppIdentity.registerPush(ctx, myNumber, pushEp, rul);
                }
            case 1:
                TorController tor = TorController.INSTANCE;
                // While the SOCKS port still answers, the report is treated as spurious and
                // nothing is torn down.
                if (TorController.isTorPortOpen()) {
                    Log.w("DialerTor", "ignoring an OFF/STOPPING report while the SOCKS port is still open -- not a real disconnect");
                    return;
                } else {
                    tor.onExternalDisconnect(this.context);
                    return;
                }
            case 2:
                // With zero core threads, at most one worker and a zero keep-alive, the worker
                // ends once the single queued task finishes.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                executor.execute(new TaskRunnable(this.context, 3));
                return;
            case 3:
                InstallExecutor options = new InstallExecutor(0);
                Installer.write(this.context, options, Installer.DEFAULT_CALLBACK, false);
                return;
            default:
                // Copies the stored app locales to the system locale manager once
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 33) {
                    Context context = this.context;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // State 1 is ENABLED. The component is enabled at the end of a sync, so this
                    // block runs only until one sync completes.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListWrapper localeTags;
                        found: {
                            if (sdk >= 33) {
                                Iterator iterator = AppDelegate.activeDelegates.iterator();
                                while (true) {
                                    IndexedIterator it = (IndexedIterator) iterator;
                                    Object systemService;
                                    // Uses the first delegate that is still alive and has a
                                    // context. Cleared references and null contexts are skipped,
                                    // and running out gives an empty list.
                                    if (it.hasNext()) {
                                        AppDelegate delegate = (AppDelegate) ((WeakReference) it.next()).get();
                                        if (delegate == null) continue;
                                        Context delegateContext = ((AppDelegateImpl) delegate).context;
                                        if (delegateContext == null) continue;
                                        systemService = delegateContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    if (systemService != null) {
                                        LocaleList locales = LocaleManagerCalls.getApplicationLocales(systemService);
                                        localeTags = new LocaleListWrapper(new PlatformLocales(locales));
                                        break found;
                                    }
                                    break;
                                }
                                localeTags = LocaleListWrapper.EMPTY;
                            } else {
                                localeTags = AppDelegate.requestedLocales;
                                if (localeTags == null) localeTags = LocaleListWrapper.EMPTY;
                            }
                        }
                        // Stored tags are written only when the system holds no app locales, so an
                        // existing system choice is kept.
                        if (localeTags.impl.list.isEmpty()) {
                            String string = PermissionHelper.storedLanguageTags(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerCalls.setApplicationLocales(systemService, LocaleListCalls.forLanguageTags(string));
                            }
                        }
                        // Enabled with DONT_KILL_APP (flag 1), so the process keeps running.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path, including older SDKs and an already enabled component.
                AppDelegate.localesSynced = true;
                return;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so a checked exception passes
        // undeclared. The method never returns; callers write "throw" only to end the branch.
        throw (T) thrown;
    }

    public TaskRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
