/*
 * Tab listener for the settings screen: a selection saves the tab's position in the activity's
 * selectedTab and shows the matching panel from the tabs list, while reselecting and unselecting
 * do nothing beyond the null check.
 */
package app.dialer;

import dev.dradavan.app.SettingsActivity;
import com.google.android.material.tabs.TabLayout;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Remembers the selected settings tab and shows its panel.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final SettingsActivity activity;

    public final List tabs;

    public final void onTabReselected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
    }

    public final void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        int position = tab.getPosition();
        // selectedTab is written first, so it holds the new position by the time showTabPanel
        // runs.
        this.activity.selectedTab = position;
        SettingsActivity.showTabPanel(this.tabs, position);
    }

    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    public TabSelectionListener(SettingsActivity activity, List tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }
}
