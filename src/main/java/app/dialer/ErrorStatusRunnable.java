/*
 * A Runnable posted to the UI thread that writes an exception's message into the setup wizard's
 * OTP status text. When the message is null, kind picks the fallback: 0 for a failed verification,
 * any other value for a failed code send.
 */
package app.dialer;

import dev.dradavan.app.SetupWizardActivity;

/**
 * Shows a failure on SetupWizardActivity's OTP status text: the exception's message, or a
 * fallback wording selected by {@code kind}.
 */
public final class ErrorStatusRunnable implements Runnable {
    private final int kind;
    private final SetupWizardActivity activity;
    private final Exception error;

    public ErrorStatusRunnable(SetupWizardActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        SetupWizardActivity wizard = activity;
        Exception e = error;
        // Only kind 0 has its own wording; every other kind uses the send-code text.
        switch (kind) {
            case 0: {
                String message = e.getMessage();
                wizard.otpStatusText.setText(message == null ? "Verification failed" : message);
                break;
            }
            default: {
                String message = e.getMessage();
                wizard.otpStatusText.setText(message == null ? "Failed to send verification code" : message);
                break;
            }
        }
    }
}
