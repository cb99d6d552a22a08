/*
 * Carries one UI-thread step chosen by kind, with its inputs packed into target, first and second;
 * their types depend on the kind. Kind 0 installs loaded contacts on MainActivity and kind 1 shows
 * call status. Kinds 2 and 6 report a registration result and kind 3 styles a settings hint. Kinds
 * 4 and 5 apply verification-code responses to SetupWizardActivity, and kind 7 acts on the
 * registered-number check. Each kind casts the fields without checking, so callers must pair the
 * kind with the argument types listed at the general constructor.
 */
package app.dialer;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.Result;
import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import app.signaling.RequestOtpResponse;
import app.signaling.VerifyOtpResponse;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;
import dev.dradavan.app.SettingsActivity;
import dev.dradavan.app.SetupWizardActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/** Task selected by kind, working on the target with two further arguments. */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run. Values outside 0 to 7 make run do nothing.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object target;

    /**
     * Shortcut for kind 1: the status is shown on the given TextView and on the activity's call
     * status view.
     */
    public DispatchTask(TextView textView, MainActivity mainActivity, String status) {
        this.kind = 1;
        this.first = textView;
        this.second = status;
        this.target = mainActivity;
    }

    /**
     * Argument types as run casts them, given as target, first, second. Kind 0: MainActivity,
     * contact List, starred-number set. Kind 2: SettingsActivity, Result, String. Kind 3: hint
     * String, View, SettingsActivity. Kind 4: VerifyOtpResponse, SetupWizardActivity, number
     * String. Kind 5: RequestOtpResponse, SetupWizardActivity, String. Kind 6:
     * SetupWizardActivity, Result, String. Kind 7: SetupWizardActivity, Boolean, number String.
     */
    public DispatchTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        String message;
        // Shared scratch string for the search text in kind 0 and the status text in kinds 4 and
        // 5. It starts null so kind 0 can tell when the Editable is missing.
        String str = null;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // The data was loaded on another thread, so the activity may already be closing.
                // In that case the results are dropped rather than applied to a view tree that is
                // going away.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    mainActivity.contacts = (List) this.first;
                    mainActivity.starredNumbers = (HashSet) this.second;
                    // Refiltering with whatever the user has already typed keeps the list
                    // consistent with the search box. A null Editable counts as an empty query, so
                    // filterContacts receives "".
                    Editable text = ((EditText) mainActivity.findViewById(R.id.search_input)).getText();
                    if (text != null) {
                        str = text.toString();
                    }
                    if (str == null) {
                        str = "";
                    }
                    mainActivity.filterContacts(str);
                    return;
                }
                return;
            case 1:
                TextView textView = (TextView) this.first;
                String status = (String) this.second;
                // Both the passed TextView and the activity's call status view get the same text,
                // and then the call timer display is refreshed.
                textView.setText(status);
                MainActivity mainActivity2 = (MainActivity) this.target;
                ((TextView) mainActivity2.findViewById(R.id.call_status)).setText(status);
                mainActivity2.updateCallTimer();
                return;
            case 2:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                TextView textView2 = settingsActivity.statusText;
                // If statusText has not been set yet, run throws an uninitialized-property
                // exception naming it rather than writing the message.
                if (textView2 != null) {
                    Object resultValue = ((Result) this.first).value;
                    // A null exception means the Result holds a success value. Only then is the
                    // server host read to build the success message.
                    Throwable exceptionOrNull = Result.exceptionOrNull(resultValue);
                    if (exceptionOrNull == null) {
                        // The host comes from the private dradavan_config preferences. The fixed
                        // default is used when the key is absent, and again if the stored value is
                        // null.
                        String host = settingsActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("server_host", "signaling.example");
                        if (host == null) {
                            host = "signaling.example";
                        }
                        // For example, second "X" and host "h" produce "Registered X with h.".
                        message = "Registered " + ((String) this.second) + " with " + host + ".";
                    } else {
                        // On failure the exception's message follows the prefix.
                        message = "Registration failed: " + exceptionOrNull.getMessage();
                    }
                    textView2.setText(message);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            case 3:
                String hint = (String) this.target;
                // A null hint leaves the view untouched.
                if (hint != null) {
                    TextView textView3 = (TextView) ((View) this.first).findViewById(R.id.gap_hint_text);
                    textView3.setText(hint);
                    // The caption style is applied before the color because setTextAppearance can
                    // set a text color of its own, which would otherwise replace the resolved
                    // color.
                    textView3.setTextAppearance(R.style.TextAppearance_Dradavan_Caption);
                    SettingsActivity settingsActivity2 = (SettingsActivity) this.second;
                    TypedValue typedValue = new TypedValue();
                    // resolveRefs is true, so typedValue.data holds the final color value rather
                    // than a reference to it.
                    settingsActivity2.getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, typedValue, true);
                    textView3.setTextColor(typedValue.data);
                    return;
                }
                return;
            case 4:
                VerifyOtpResponse verifyOtpResponse = (VerifyOtpResponse) this.target;
                SetupWizardActivity setupWizardActivity = (SetupWizardActivity) this.first;
                // Only a successful verification saves the number. A failure just shows the
                // server's error text, or the default text when there is none.
                if (verifyOtpResponse.ok) {
                    String number = (String) this.second;
                    Intrinsics.checkNotNullParameter(setupWizardActivity, "context");
                    Intrinsics.checkNotNullParameter(number, "number");
                    // apply updates the preferences in memory at once and writes to disk
                    // asynchronously, so the page change below does not wait for the disk.
                    setupWizardActivity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit().putString("my_number", number).apply();
                    // The pending resend countdown is cancelled so its later ticks and its finish
                    // no longer relabel the resend button.
                    CountDownTimer countDownTimer = setupWizardActivity.resendTimer;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // In change-number mode the wizard returns RESULT_OK to its caller and closes.
                    // Otherwise it moves on to page 4.
                    if (setupWizardActivity.changeNumberMode) {
                        setupWizardActivity.setResult(Activity.RESULT_OK);
                        setupWizardActivity.finish();
                        return;
                    }
                    setupWizardActivity.showPage(4);
                    return;
                }
                TextView textView4 = setupWizardActivity.otpStatusText;
                if (textView4 != null) {
                    String error = verifyOtpResponse.error;
                    if (error != null) {
                        str = error;
                    } else {
                        str = "Verification failed";
                    }
                    textView4.setText(str);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("otpStatusText");
                throw null;
            case 5:
                RequestOtpResponse requestOtpResponse = (RequestOtpResponse) this.target;
                SetupWizardActivity setupWizardActivity2 = (SetupWizardActivity) this.first;
                // There are three outcomes: sent, daily limit reached, or refused. Each one checks
                // every view it touches and throws with that view's name if it was never set.
                if (requestOtpResponse.ok) {
                    TextView textView5 = setupWizardActivity2.otpStatusText;
                    if (textView5 != null) {
                        textView5.setText("Code sent to " + ((String) this.second));
                        View view = setupWizardActivity2.otpSendButton;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                            View view2 = setupWizardActivity2.otpCodeInput;
                            if (view2 != null) {
                                view2.setVisibility(View.VISIBLE);
                                View view3 = setupWizardActivity2.otpVerifyButton;
                                if (view3 != null) {
                                    view3.setVisibility(View.VISIBLE);
                                    // The countdown starts with 60, the same value used below when
                                    // a refusal carries no cooldown.
                                    setupWizardActivity2.startResendCountdown(60);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("otpVerifyButton");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("otpCodeInput");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("otpSendButton");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("otpStatusText");
                    throw null;
                } else if (requestOtpResponse.dailyLimitReached) {
                    View view4 = setupWizardActivity2.otpCodeInput;
                    if (view4 != null) {
                        view4.setVisibility(View.GONE);
                        View view5 = setupWizardActivity2.otpVerifyButton;
                        if (view5 != null) {
                            view5.setVisibility(View.GONE);
                            View view6 = setupWizardActivity2.otpResendButton;
                            if (view6 != null) {
                                view6.setVisibility(View.GONE);
                                View view7 = setupWizardActivity2.otpSendButton;
                                if (view7 != null) {
                                    view7.setVisibility(View.GONE);
                                    TextView textView6 = setupWizardActivity2.otpStatusText;
                                    if (textView6 != null) {
                                        String error = requestOtpResponse.error;
                                        if (error != null) {
                                            str = error;
                                        } else {
                                            str = "Verification code maximum attempts reached, please try again in 24h";
                                        }
                                        textView6.setText(str);
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("otpStatusText");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("otpSendButton");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("otpResendButton");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("otpVerifyButton");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("otpCodeInput");
                    throw null;
                } else {
                    // A cooldown reported by the server replaces the default of 60; for example,
                    // 45 starts the countdown with 45. The code input stays visible so a code
                    // already sent can still be entered.
                    Integer cooldown = requestOtpResponse.cooldownSecondsRemaining;
                    if (cooldown != null) {
                        int intValue = cooldown.intValue();
                        View view8 = setupWizardActivity2.otpCodeInput;
                        if (view8 != null) {
                            view8.setVisibility(View.VISIBLE);
                            View view9 = setupWizardActivity2.otpVerifyButton;
                            if (view9 != null) {
                                view9.setVisibility(View.VISIBLE);
                                View view10 = setupWizardActivity2.otpSendButton;
                                if (view10 != null) {
                                    view10.setVisibility(View.GONE);
                                    setupWizardActivity2.startResendCountdown(intValue);
                                    TextView textView7 = setupWizardActivity2.otpStatusText;
                                    if (textView7 != null) {
                                        String error = requestOtpResponse.error;
                                        if (error == null) {
                                            error = "Please wait before requesting another code";
                                        }
                                        textView7.setText(error);
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("otpStatusText");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("otpSendButton");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("otpVerifyButton");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("otpCodeInput");
                        throw null;
                    }
                    // Any other refusal without a cooldown also keeps the code input, but uses 60
                    // and a generic error.
                    View view11 = setupWizardActivity2.otpCodeInput;
                    if (view11 != null) {
                        view11.setVisibility(View.VISIBLE);
                        View view12 = setupWizardActivity2.otpVerifyButton;
                        if (view12 != null) {
                            view12.setVisibility(View.VISIBLE);
                            View view13 = setupWizardActivity2.otpSendButton;
                            if (view13 != null) {
                                view13.setVisibility(View.GONE);
                                setupWizardActivity2.startResendCountdown(60);
                                TextView textView8 = setupWizardActivity2.otpStatusText;
                                if (textView8 != null) {
                                    String error = requestOtpResponse.error;
                                    if (error == null) {
                                        error = "Failed to send verification code";
                                    }
                                    textView8.setText(error);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("otpStatusText");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("otpSendButton");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("otpVerifyButton");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("otpCodeInput");
                    throw null;
                }
            case 6:
                // Uses the same message rules as kind 2, but writes to the wizard's finish-page
                // status instead of the settings screen.
                SetupWizardActivity setupWizardActivity3 = (SetupWizardActivity) this.target;
                TextView textView9 = setupWizardActivity3.finishStatusText;
                if (textView9 != null) {
                    Object resultValue = ((Result) this.first).value;
                    Throwable exceptionOrNull = Result.exceptionOrNull(resultValue);
                    if (exceptionOrNull == null) {
                        String host = setupWizardActivity3.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("server_host", "signaling.example");
                        if (host == null) {
                            host = "signaling.example";
                        }
                        message = "Registered " + ((String) this.second) + " with " + host + ".";
                    } else {
                        message = "Registration failed: " + exceptionOrNull.getMessage();
                    }
                    textView9.setText(message);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("finishStatusText");
                throw null;
            case 7:
                // btn_next is re-enabled for every outcome of the check, including an unknown one.
                SetupWizardActivity setupWizardActivity4 = (SetupWizardActivity) this.target;
                ((Button) setupWizardActivity4.findViewById(R.id.btn_next)).setEnabled(true);
                Boolean registered = (Boolean) this.first;
                String number = (String) this.second;
                // A null result means the check itself did not complete. The flow still continues
                // to the code page, with a note that registration could not be checked.
                if (registered == null) {
                    setupWizardActivity4.showOtpPage(number);
                    TextView textView10 = setupWizardActivity4.otpStatusText;
                    if (textView10 != null) {
                        textView10.setText("Couldn't check whether " + number + " is already registered.");
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("otpStatusText");
                    throw null;
                } else if (registered.booleanValue()) {
                    // Already registered: only Continue proceeds, through
                    // DialogClickListener; Go back has no listener attached.
                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) setupWizardActivity4);
                    builder.setTitle("Number already registered");
                    builder.setMessage(number + " is already registered with this server. If it's your own number on a new device, continue -- you'll verify it again with a code sent to you on WhatsApp. If it's not yours, go back and use a different number.");
                    DialogClickListener continueListener = new DialogClickListener(setupWizardActivity4, number);
                    builder.setPositiveButton("Continue", continueListener);
                    builder.setNegativeButton("Go back", null);
                    builder.create().show();
                    return;
                } else {
                    // A number that is not yet registered goes straight to the code page.
                    setupWizardActivity4.showOtpPage(number);
                    return;
                }
            // Unknown kinds do nothing.
            default:
                return;
        }
    }
}
