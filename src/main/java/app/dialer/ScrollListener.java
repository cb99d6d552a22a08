/*
 * Scroll listener that, on every scroll change, asks the setup wizard to recheck whether its EULA
 * has been scrolled to the end, ignoring the offsets.
 */
package app.dialer;

import android.view.View;

import dev.dradavan.app.SetupWizardActivity;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final SetupWizardActivity activity;

    @Override
    public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
        this.activity.checkEulaScrolledToEnd();
    }

    public ScrollListener(SetupWizardActivity activity) {
        this.activity = activity;
    }
}
