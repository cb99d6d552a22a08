/*
 * Drives the setup wizard's resend button during a countdown. Each tick relabels the button with
 * the seconds left, and the finish restores the plain label and enables it. The button is read
 * from the activity in every callback, so it must be set before the timer starts or the callback
 * throws.
 */
package app.dialer;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import dev.dradavan.app.SetupWizardActivity;

/** Counts down the wait before a new verification code may be requested, ticking each second. */
public final class ResendTimer extends CountDownTimer {
    public final SetupWizardActivity activity;

    public ResendTimer(SetupWizardActivity setupWizardActivity, long millisInFuture) {
        // The tick interval is fixed at 1000 ms. The caller supplies the total length in
        // milliseconds.
        super(millisInFuture, 1000);
        this.activity = setupWizardActivity;
    }

    @Override
    public final void onFinish() {
        SetupWizardActivity setupWizardActivity = this.activity;
        TextView textView = setupWizardActivity.otpResendButton;
        if (textView != null) {
            textView.setText("Resend code");
            View view = setupWizardActivity.otpResendButton;
            if (view != null) {
                // This class never disables the button; enabling it here is what ends the wait.
                view.setEnabled(true);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("otpResendButton");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("otpResendButton");
            throw null;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        TextView textView = this.activity.otpResendButton;
        if (textView != null) {
            // Adding one to the whole seconds left rounds up: 59,400 ms shows 60s and 400 ms shows
            // 1s, so a tick never shows 0s.
            textView.setText("Resend code (" + ((millisUntilFinished / 1000) + 1) + "s)");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("otpResendButton");
        throw null;
    }
}
