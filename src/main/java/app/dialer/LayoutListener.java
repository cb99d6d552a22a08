/*
 * Global-layout callback. For kind 0 it waits until the setup wizard's EULA scroll view has been
 * laid out with a positive height, then has the wizard check whether the text is already scrolled
 * to the end and detaches itself, so the check runs once. Any other kind ignores the callback and
 * stays attached.
 */
package app.dialer;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.internal.Intrinsics;
import dev.dradavan.app.SetupWizardActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public LayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                SetupWizardActivity setupWizardActivity = (SetupWizardActivity) this.target;
                View view = setupWizardActivity.eulaScroll;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eulaScroll");
                    throw null;
                } else if (view.getHeight() > 0) {
                    setupWizardActivity.checkEulaScrolledToEnd();
                    View view2 = setupWizardActivity.eulaScroll;
                    if (view2 != null) {
                        // Removal is done on eulaScroll's observer, so the listener must have been
                        // added to that same observer.
                        view2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("eulaScroll");
                        throw null;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
