package app.dialer;

import android.view.View;
import android.view.ViewTreeObserver;

import app.intrinsics.Intrinsics;
import app.menu.CascadingPopup;
import app.menu.MenuInfo;
import app.menu.StandardPopup;
import app.widget.CompatSpinner;
import app.widget.DropdownPopup;
import dev.dradavan.app.SetupWizardActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Global-layout callback selected by kind. The target is cast to the type that kind expects, so a
 * mismatched pair fails with ClassCastException.
 */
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
                        view2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("eulaScroll");
                        throw null;
                    }
                } else {
                    return;
                }
            case 1:
                CascadingPopup cascadingPopup = (CascadingPopup) this.target;
                // Keeps a non-modal cascading menu in step with its anchor. It dismisses when the
                // anchor is gone or hidden; otherwise it shows each window again so the menus
                // follow the new layout.
                if (cascadingPopup.isShowing()) {
                    ArrayList arrayList = cascadingPopup.showingMenus;
                    // Only the first menu's modal flag decides. An empty menu list does nothing.
                    if (arrayList.size() > 0 && !((MenuInfo) arrayList.get(0)).window.modal) {
                        View view3 = cascadingPopup.shownAnchorView;
                        if (view3 == null || !view3.isShown()) {
                            cascadingPopup.dismiss();
                            return;
                        }
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            ((MenuInfo) it.next()).window.show();
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                StandardPopup standardPopup = (StandardPopup) this.target;
                if (standardPopup.isShowing() && !standardPopup.popup.modal) {
                    View view4 = standardPopup.shownAnchorView;
                    if (view4 == null || !view4.isShown()) {
                        standardPopup.dismiss();
                        return;
                    } else {
                        standardPopup.popup.show();
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                CompatSpinner spinner = (CompatSpinner) this.target;
                // Shows the popup only if it is not already showing, then unregisters, so this
                // fires at most once per registration.
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.popup.show(spinner.getTextDirection(), spinner.getTextAlignment());
                }
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                return;
            default:
                DropdownPopup dropdownPopup = (DropdownPopup) this.target;
                View view5 = dropdownPopup.hostView;
                // getClass() only forces a NullPointerException when dropdownPopup is null.
                dropdownPopup.getClass();
                // Dismisses when the host is detached or has no visible area on screen.
                // getGlobalVisibleRect also fills visibleRect before the width is recomputed.
                if (!view5.isAttachedToWindow() || !view5.getGlobalVisibleRect(dropdownPopup.visibleRect)) {
                    dropdownPopup.dismiss();
                    return;
                } else {
                    dropdownPopup.computeContentWidth();
                    dropdownPopup.show();
                    return;
                }
        }
    }
}
