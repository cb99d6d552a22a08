package app.dialer;

import android.content.DialogInterface;

import dev.dradavan.app.SetupWizardActivity;

/**
 * {@code DialogInterface.OnClickListener} used by SetupWizardActivity; shows the OTP page for
 * the given number.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final SetupWizardActivity activity;
    private final String number;

    public DialogClickListener(SetupWizardActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    /**
     * Every dialog button shows the OTP page. Which button was pressed is not checked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showOtpPage(number);
    }
}
