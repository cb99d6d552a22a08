package app.dialer;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.navigation.NavigationBarView;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pairs a MainActivity with a map. The bottom navigation's item listener: it shows the panel
 * mapped to the selected item and hides the others.
 */
public final class ActivityMapHolder implements NavigationBarView.OnItemSelectedListener {
    public final Map<Integer, View> map;

    public final MainActivity activity;

    public ActivityMapHolder(MainActivity mainActivity, Map map) {
        this.activity = mainActivity;
        this.map = map;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        activity.selectedItemId = itemId;
        for (Map.Entry<Integer, View> entry : map.entrySet()) {
            entry.getValue().setVisibility(entry.getKey() == itemId ? View.VISIBLE : View.GONE);
        }
        // Coming back to recents collapses the row that was left expanded.
        if (itemId == R.id.nav_recents) {
            PersonAdapter adapter = activity.adapter;
            List<String> keys = new ArrayList<>(adapter.selectedKeys);
            adapter.selectedKeys.clear();
            for (String key : keys) {
                List rows = adapter.differ.getCurrentList();
                for (int i = 0; i < rows.size(); i++) {
                    if (((PersonRow) rows.get(i)).key.equals(key)) {
                        adapter.notifyItemRangeChanged(i, 1);
                    }
                }
            }
        }
        activity.refreshSelectedTab();
        return true;
    }
}
