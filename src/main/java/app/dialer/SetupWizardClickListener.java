/*
 * Moves the setup wizard forward on button clicks, with the action number choosing a step. The
 * steps are: accepting the EULA, switching pages, checking a phone number, sending or verifying an
 * OTP, checking an alias, saving the server host and registering, or finishing setup. Settings are
 * written to the dradavan_config SharedPreferences. Network steps start through
 * AppRuntime.runAsync with SetupWizardTask, VerifyTask or RegistrationTask, and some disable their
 * button first. The page numbers given to showPage define the wizard's flow, so changing one
 * action's target changes where that button leads.
 */
package app.dialer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.util.CallUtils;
import kotlin.text.StringsKt;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;
import dev.dradavan.app.SetupWizardActivity;
import runtime.AppRuntime;

/**
 * {@code View.OnClickListener} for SetupWizardActivity's buttons; {@code action} selects what
 * the clicked button does.
 */
public final class SetupWizardClickListener implements View.OnClickListener {
    private final int action;
    private final SetupWizardActivity activity;

    public SetupWizardClickListener(SetupWizardActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SetupWizardActivity a = activity;
        switch (action) {
            case 0: {
                // Both conditions must hold; until the EULA has been scrolled to its end and the
                // box is ticked, the click does nothing.
                if (a.eulaScrolledToEnd && a.eulaAcceptCheckbox.isChecked()) {
                    a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                            .putInt("eula_accepted_version", 2)
                            .putLong("eula_accepted_at", System.currentTimeMillis())
                            .apply();
                    a.showPage(2);
                }
                break;
            }
            case 1: {
                a.showPage(1);
                break;
            }
            case 2: {
                // In change-number mode this button closes the wizard instead of going back to
                // page 1.
                if (a.changeNumberMode) {
                    a.finish();
                } else {
                    a.showPage(1);
                }
                break;
            }
            case 3: {
                int idx = a.countrySpinner.getSelectedItemPosition();
                // The spinner position is used directly as an index into CountryCodes.countries,
                // so the spinner must list the countries in the same order.
                String dialCode = ((Country) CountryCodes.countries.get(idx)).dialCode;
                a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                        .putString("country_dial_code", dialCode).apply();
                String number = CallUtils.normalizeNumber(a, a.phoneNumberInput.getText().toString());
                // An input that normalises to an empty string sets a field error and starts no
                // request, though the dial code has already been saved.
                if (number.isEmpty()) {
                    a.phoneNumberInput.setError("Enter a phone number");
                } else {
                    a.pendingNumber = number;
                    // Next is disabled before the background check starts, so a second tap cannot
                    // start another check.
                    a.<Button>findViewById(R.id.btn_next).setEnabled(false);
                    // SetupWizardTask kind 1 checks whether the number is registered; its result
                    // comes back through DispatchTask kind 7.
                    AppRuntime.runAsync("dradavan-setup-check-number", new SetupWizardTask(a, number, 1));
                }
                break;
            }
            case 4: {
                // Actions 4 and 5 differ only in the flag passed to sendOtp: false here, true for
                // action 5.
                a.sendOtp(false);
                break;
            }
            case 5: {
                a.sendOtp(true);
                break;
            }
            case 6: {
                String number = a.pendingNumber;
                // Without a pending number from the number step, this click does nothing.
                if (number != null) {
                    // The code is trimmed, so surrounding spaces are ignored and an all-blank
                    // entry counts as empty.
                    String code = StringsKt.trim((CharSequence) a.otpCodeInput.getText().toString()).toString();
                    if (code.isEmpty()) {
                        a.otpCodeInput.setError("Enter the code");
                    } else {
                        a.otpStatusText.setText("Verifying…");
                        AppRuntime.runAsync("dradavan-setup-verify-otp", new VerifyTask(a, number, code, 0));
                    }
                }
                break;
            }
            case 7: {
                a.showPage(2);
                break;
            }
            case 8: {
                a.showPage(3);
                break;
            }
            case 9: {
                String alias = StringsKt.trim((CharSequence) a.aliasInput.getText().toString()).toString();
                String myNumber = a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                        .getString("my_number", null);
                // An empty alias skips the server check and goes straight to page 5.
                if (alias.isEmpty()) {
                    a.showPage(5);
                } else {
                    a.<Button>findViewById(R.id.btn_continue_4).setEnabled(false);
                    // VerifyTask kind 1 uses its number and code fields for the alias and the
                    // stored my_number, which may be null.
                    AppRuntime.runAsync("dradavan-setup-check-alias", new VerifyTask(a, alias, myNumber, 1));
                }
                break;
            }
            case 10: {
                a.showPage(4);
                break;
            }
            case 11: {
                String host = StringsKt.trim((CharSequence) a.serverHostInput.getText().toString()).toString();
                if (host.isEmpty()) {
                    a.serverHostInput.setError("Enter a server address");
                } else {
                    a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                            .putString("server_host", host).apply();
                    String alias = StringsKt.trim((CharSequence) a.aliasInput.getText().toString()).toString();
                    // my_name is written only for a non-empty alias, so an empty alias keeps any
                    // earlier value.
                    if (!alias.isEmpty()) {
                        a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                                .putString("my_name", alias).apply();
                    }
                    a.finishStatusText.setText("Registering…");
                    a.showPage(6);
                    String number = AppIdentity.getMyNumber(a);
                    // If AppIdentity has no number, the page stays at "Registering…" and nothing
                    // is sent.
                    if (number != null) {
                        String endpoint = a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
                                .getString("push_endpoint", null);
                        // Without a stored push_endpoint, registration with the server is not
                        // attempted here; the text only tells the user.
                        if (endpoint == null) {
                            a.finishStatusText.setText("Registered locally. Waiting for a push endpoint to finish registering with the server -- this happens automatically in the background; try again from Settings if it doesn't.");
                        } else {
                            // An empty alias is sent as a null display name.
                            String displayName = alias.isEmpty() ? null : alias;
                            // Kind 3 makes the callback hand the result to the wizard through
                            // DispatchTask kind 6 without updating LiveStatus.
                            PushRegistrationCallback listener = new PushRegistrationCallback(a, number, 3);
                            AppRuntime.runAsync("dradavan-register", new RegistrationTask(a, listener, number, endpoint, displayName));
                        }
                    }
                }
                break;
            }
            case 12: {
                a.showPage(5);
                break;
            }
            case 13: {
                // setup_complete is saved before MainActivity starts and this activity finishes.
                a.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                        .putBoolean("setup_complete", true).apply();
                a.startActivity(new Intent(a, MainActivity.class));
                a.finish();
                break;
            }
            default: {
                // Any other action value, including an unknown one, returns to page 0.
                a.showPage(0);
                break;
            }
        }
    }
}
