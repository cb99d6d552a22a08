package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
    }

    @Test
    public void serverHostEmptyIsRefusedAndAGoodOneIsStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText host = settings.findViewById(R.id.settings_server_host);
        assertEquals("signaling.example", host.getText().toString());

        host.setText("   ");
        settings.findViewById(R.id.settings_reset).performClick();
        assertNotNull(host.getError());
        assertNull(prefs().getString("server_host", null));

        host.setText(" 127.0.0.1 ");
        settings.findViewById(R.id.settings_reset).performClick();
        assertEquals("127.0.0.1", prefs().getString("server_host", null));
        assertEquals("Saving server\u2026", ((TextView) settings.findViewById(R.id.settings_status)).getText().toString());
    }

    @Test
    public void selectedTabShowsItsPanelAndSurvivesRecreation() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.TabBar);
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(2).select();
        assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.AppearanceTabPanel).getVisibility());
        assertEquals(android.view.View.GONE, controller.get().findViewById(R.id.GeneralTabPanel).getVisibility());

        SettingsActivity again = controller.recreate().get();
        TabLayout tabsAgain = again.findViewById(R.id.TabBar);
        assertEquals(2, tabsAgain.getSelectedTabPosition());
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.AppearanceTabPanel).getVisibility());
        assertEquals(android.view.View.GONE, again.findViewById(R.id.DataTabPanel).getVisibility());
    }
}
