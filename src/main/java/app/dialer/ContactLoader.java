/*
 * Runs one MainActivity step, chosen by kind, as a Kotlin Function0 that always returns Unit. Kind
 * 5 schedules kind 0 on a background worker. Kind 0 reads the device contacts and the speed-dial
 * numbers and hands both to the UI thread through DispatchTask. Kinds 1 to 3 only post a
 * UiRunnable to the UI thread, kind 4 reloads call history on the calling thread, and every other
 * kind calls TorController.ensureStarted.
 */
package app.dialer;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import runtime.AppRuntime;
import app.util2.AppHelpers;
import dev.dradavan.app.MainActivity;

import java.util.HashSet;
import java.util.List;

/** Background or UI step for MainActivity, selected by kind. */
public final class ContactLoader implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ContactLoader(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Unit voidResult = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                try {
                    List contactPhones = AppHelpers.readContactPhones(mainActivity);
                    // Numbers that are on the speed dial
                    HashSet starredNumbers = new HashSet<>();
                    for (Favourite favourite : (Iterable<Favourite>) SpeedDialStore.INSTANCE.load(mainActivity)) {
                        starredNumbers.add(favourite.number);
                    }
                    // Both collections go to DispatchTask kind 0, which stores them on the
                    // activity and refilters with the current search text.
                    mainActivity.runOnUiThread(new DispatchTask(mainActivity, contactPhones, starredNumbers, 0));
                } catch (Throwable error) {
                    Log.e("MainActivity", "Failed to load contacts", error);
                    mainActivity.runOnUiThread(new UiRunnable(mainActivity, 1));
                }
                return voidResult;
            case 1:
                mainActivity.runOnUiThread(new UiRunnable(mainActivity, 8));
                return voidResult;
            case 2:
                mainActivity.runOnUiThread(new UiRunnable(mainActivity, 6));
                return voidResult;
            case 3:
                mainActivity.runOnUiThread(new UiRunnable(mainActivity, 7));
                return voidResult;
            case 4:
                mainActivity.loadCallHistory();
                return voidResult;
            case 5:
                // The load runs off the calling thread, under the worker name given here, as kind
                // 0 of a new loader.
                AppRuntime.runAsync("app-contacts-load", new ContactLoader(mainActivity, 0));
                return voidResult;
            default:
                TorController.INSTANCE.ensureStarted(mainActivity);
                return voidResult;
        }
    }
}
