/*
 * Compound-button listener whose mode chooses the reaction: mode 0 keeps the stored dark_theme
 * preference in step with a settings switch and rebuilds the activity, and mode 1 gates the setup
 * wizard's EULA agree button.
 */
package app.dialer;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import dev.dradavan.app.SettingsActivity;
import dev.dradavan.app.SetupWizardActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the dark theme switch (mode 0) and the EULA agree checkbox (mode 1); other modes do
 * nothing.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public final KeyEvent.Callback target;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KeyEvent.Callback target = this.target;
        switch (this.mode) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(settingsActivity, "context");
                // The write and recreate happen only when the new state differs from the stored
                // one (default true), so setting the switch to the value already stored causes no
                // recreate.
                if (isChecked != settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getBoolean("dark_theme", true)) {
                    settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putBoolean("dark_theme", isChecked).apply();
                    settingsActivity.recreate();
                    return;
                }
                return;
            case 1:
                SetupWizardActivity setupWizardActivity = (SetupWizardActivity) target;
                View view = setupWizardActivity.eulaAgreeButton;
                if (view != null) {
                    // The button is enabled only when the box is ticked and eulaScrolledToEnd is
                    // already true; unticking disables it again.
                    view.setEnabled(isChecked && setupWizardActivity.eulaScrolledToEnd);
                    return;
                } else {
                    // A null field means the lateinit button was never assigned, which Kotlin
                    // reports as an uninitialized property.
                    Intrinsics.throwUninitializedProperty("eulaAgreeButton");
                    throw null;
                }
            default:
                return;
        }
    }

    public CheckedChangeListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
