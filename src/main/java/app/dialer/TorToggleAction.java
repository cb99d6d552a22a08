/*
 * Function0 run from TorSwitchListener's background task that calls into the TorController
 * singleton with the settings activity as context and returns Unit.
 */
package app.dialer;

import dev.dradavan.app.SettingsActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Starts Tor (mode 0) or stops it (any other mode) for the settings screen.
 */
public final class TorToggleAction implements Function0 {
    public final int mode;

    public final SettingsActivity activity;

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // This runs on the background task, so the work of ensureStarted and
                    // stopAndDisconnect stays off the UI thread.
                    TorController.INSTANCE.ensureStarted(settingsActivity);
                    return unit;
                }
            default:
                {
                    TorController.INSTANCE.stopAndDisconnect(settingsActivity);
                    return unit;
                }
        }
    }

    public TorToggleAction(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
