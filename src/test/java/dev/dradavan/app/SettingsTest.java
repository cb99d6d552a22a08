package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.BooleanSupplier;

import app.dialer.TorController;
import app.dialer.TorState;
import stubs.orbot.OrbotStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
    }

    /** Runs the main looper (broadcasts, UI posts) until the condition holds, at most 30 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void torOff() {
        // TorController keeps its state in statics, which outlive one test.
        TorController.INSTANCE.stopAndDisconnect(RuntimeEnvironment.getApplication());
        TorController.stateListener = null;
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

    @Test
    public void torSwitchWithOrbotConnectsAndSwitchingOffStopsIt() throws Exception {
        OrbotStandIn orbot = OrbotStandIn.install(RuntimeEnvironment.getApplication());
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            assertTrue(prefs().getBoolean("tor_enabled", false));
            waitFor(() -> TorController.state == TorState.CONNECTED);
            assertTrue(TorController.isTorPortOpen());

            settings.findViewById(R.id.SettingsTorToggle).performClick();
            waitFor(() -> TorController.state == TorState.DISABLED);
            assertTrue(!prefs().getBoolean("tor_enabled", true));
        } finally {
            orbot.uninstall();
        }
    }

    @Test
    public void torWatchdogNoticesAProxyThatWentAway() throws Exception {
        OrbotStandIn orbot = OrbotStandIn.install(RuntimeEnvironment.getApplication());
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            waitFor(() -> TorController.state == TorState.CONNECTED);

            orbot.stopProxy(); // Orbot killed: no status broadcast
            waitFor(() -> TorController.state == TorState.DISABLED);
            assertTrue(!prefs().getBoolean("tor_enabled", true));
        } finally {
            orbot.uninstall();
        }
    }

    @Test
    public void torWithoutOrbotPostsTheInstallNotification() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.SettingsTorToggle).performClick();
        waitFor(() -> TorController.state == TorState.FAILED);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                settings.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification install = notifications.getNotification(4802);
        assertNotNull(install);
        assertEquals("Install Orbot", install.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
