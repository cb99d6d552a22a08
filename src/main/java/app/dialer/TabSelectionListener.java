package app.dialer;

import dev.dradavan.app.SettingsActivity;
import runtime.Intrinsics;
import tabs.Tab;
import tabs.TabListener;

import java.util.List;

/**
 * Remembers the selected settings tab and shows its panel.
 */
public final class TabSelectionListener implements TabListener {
    public final SettingsActivity activity;

    public final List tabs;

    /**
     * Reselecting does nothing beyond the null check.
     */
    public final void onTabReselected(Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    public final void onTabSelected(Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        int position = tab.position;
        // The position is stored on the activity before the panel is shown.
        this.activity.selectedTab = position;
        SettingsActivity.showTabPanel(this.tabs, position);
    }

    public TabSelectionListener(SettingsActivity activity, List tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }
}
