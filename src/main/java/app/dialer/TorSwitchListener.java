/*
 * Checked-change listener for the settings Tor switch. It stores tor_enabled and shows CONNECTING
 * or DISABLED at once through SettingsActivity.updateTorState. It then starts or stops Tor on a
 * background task via TorToggleAction, and on switching off it shows a long toast if Tor had been
 * connected.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.materialswitch.MaterialSwitch;

import dev.dradavan.app.SettingsActivity;
import dev.dradavan.app.R;
import runtime.AppRuntime;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Stores the Tor switch state, updates the Tor status views and starts or
 * stops Tor in the background; shows a message when a connected Tor is
 * switched off.
 */
public final class TorSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public final MaterialSwitch torSwitch;

    /**
     * Holder of the current Tor status, passed to SettingsActivity.updateTorState on every change.
     */
    public final Ref.ObjectRef statusHolder;

    public final TextView statusText;

    public final Button actionButton;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        SettingsActivity settingsActivity = this.activity;
        MaterialSwitch materialSwitch = this.torSwitch;
        Ref.ObjectRef status = this.statusHolder;
        TextView textView = this.statusText;
        Button button = this.actionButton;
        // This is read before anything else changes, so the toast depends on the state at the
        // moment of the tap; a Tor still CONNECTING when switched off shows none.
        boolean wasActuallyOn = TorController.state == TorState.CONNECTED;
        Intrinsics.checkNotNullParameter(settingsActivity, "context");

        SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("tor_enabled", checked).apply();
        // The views move to the new state before the background start or stop finishes, so the
        // screen reflects the tap immediately.
        SettingsActivity.updateTorState(status, checked ? TorState.CONNECTING : TorState.DISABLED, button, textView, materialSwitch, settingsActivity);

        if (checked) {
            // Mode 0 starts Tor; both directions use the same task name.
            AppRuntime.runAsync("dialer-tor-toggle", new TorToggleAction(settingsActivity, 0));
        } else {
            AppRuntime.runAsync("dialer-tor-toggle", new TorToggleAction(settingsActivity, 1));
            if (wasActuallyOn) {
                String message = settingsActivity.getString(R.string.tor_turned_off);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                Toast.makeText(settingsActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public TorSwitchListener(SettingsActivity activity, MaterialSwitch torSwitch, Ref.ObjectRef statusHolder, TextView statusText, Button actionButton) {
        this.activity = activity;
        this.torSwitch = torSwitch;
        this.statusHolder = statusHolder;
        this.statusText = statusText;
        this.actionButton = actionButton;
    }
}
