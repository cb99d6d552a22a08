/*
 * Click listener for the settings screen whose mode selects the button: 0 opens the setup wizard
 * to change the number, 1 saves the alias, 2 saves the server host, and any other mode
 * re-registers. Modes 1, 2 and the default show a status text and call
 * SettingsActivity.registerNumber, except for a non-empty alias, which goes to a background check
 * instead. Each lateinit view is null-checked first, and a missing one throws Kotlin's
 * uninitialized-property exception.
 */
package app.dialer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dev.dradavan.app.SettingsActivity;
import dev.dradavan.app.R;
import runtime.AppRuntime;
import dev.dradavan.app.SetupWizardActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;

    public final SettingsActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    SettingsActivity settingsActivity = this.activity;
                    // Launching through resultLauncher returns the wizard's result to the callback
                    // registered with that launcher rather than discarding it.
                    settingsActivity.resultLauncher.launch(new Intent(settingsActivity, SetupWizardActivity.class).putExtra("dev.dradavan.app.EXTRA_MODE_CHANGE_NUMBER", true));
                    return;
                }
            case 1:
                {
                    SettingsActivity settingsActivity = this.activity;
                    EditText editText = settingsActivity.aliasInput;
                    if (editText == null) {
                        Intrinsics.throwUninitializedProperty("aliasInput");
                        throw null;
                    }
                    // Surrounding whitespace is trimmed, so an input of only spaces counts as
                    // empty.
                    String alias = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                    // May be null when no number is stored yet; it is passed to the background
                    // check unchanged.
                    String myNumber = settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_number", null);
                    // An empty alias needs no check, so the empty name is stored at once and
                    // registration starts directly.
                    if (alias.length() == 0) {
                        settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("my_name", alias).apply();
                        TextView textView = settingsActivity.statusText;
                        if (textView == null) {
                            Intrinsics.throwUninitializedProperty("statusText");
                            throw null;
                        }
                        textView.setText("Saving alias\u2026");
                        settingsActivity.registerNumber();
                        return;
                    } else {
                        ((Button) settingsActivity.findViewById(R.id.SettingsSave)).setEnabled(false);
                        // Save is disabled before the named background task starts, so taps on it
                        // fire no further clicks while it stays disabled.
                        AppRuntime.runAsync("dialer-settings-check-alias", new AsyncRequest(settingsActivity, alias, myNumber));
                        return;
                    }
                }
            case 2:
                {
                    SettingsActivity settingsActivity = this.activity;
                    EditText editText = settingsActivity.serverInput;
                    if (editText == null) {
                        Intrinsics.throwUninitializedProperty("serverInput");
                        throw null;
                    }
                    String server = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                    // A blank address is rejected on the field itself, and nothing is stored or
                    // registered.
                    if (server.length() == 0) {
                        TextView textView = settingsActivity.serverInput;
                        if (textView != null) {
                            textView.setError("Enter a server address");
                            return;
                        } else {
                            Intrinsics.throwUninitializedProperty("serverInput");
                            throw null;
                        }
                    } else {
                        // The host is stored before registerNumber runs; RegistrationResultHandler
                        // reads server_host to build its Registered text.
                        settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("server_host", server).apply();
                        TextView textView = settingsActivity.statusText;
                        if (textView == null) {
                            Intrinsics.throwUninitializedProperty("statusText");
                            throw null;
                        }
                        textView.setText("Saving server\u2026");
                        settingsActivity.registerNumber();
                        return;
                    }
                }
            default:
                {
                    // Any mode above 2 just re-registers with the stored settings.
                    SettingsActivity settingsActivity = this.activity;
                    TextView textView = settingsActivity.statusText;
                    if (textView != null) {
                        textView.setText("Registering\u2026");
                        settingsActivity.registerNumber();
                        return;
                    } else {
                        Intrinsics.throwUninitializedProperty("statusText");
                        throw null;
                    }
                }
        }
    }

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
