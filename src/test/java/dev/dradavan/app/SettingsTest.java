/*
 * Opens SettingsActivity as a user does, from the main screen's settings button, and checks its
 * jobs. These are saving the server host and alias, keeping the chosen tab across recreation,
 * registering again after the change-number wizard, showing build and key information, switching
 * the dark theme, and driving Tor through Orbot. Tests that need a server call startServer and
 * verify. The Tor tests install OrbotStandIn, which receives the broadcasts the app sends to
 * Orbot. HostSettings, TorController, LiveStatus and the keystore install are static and outlive
 * one test, so tearDown resets the Tor and status statics and closes a started server. Results
 * that arrive asynchronously are awaited with waitFor.
 */
package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.BooleanSupplier;

import app.client.SignalClient;
import app.crypto.DeviceKeyPair;
import app.crypto.IdentityKeyGenerator;
import app.dialer.AppIdentity;
import app.dialer.TorController;
import app.dialer.TorState;
import app.dradavan.HostSettings;
import app.util.LiveStatus;
import stubs.keystore.FakeAndroidKeyStore;
import stubs.orbot.OrbotStandIn;
import stubs.server.SignalingServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
    }

    /** Runs the main looper (broadcasts, UI posts) until the condition holds, at most 30 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The thirty-second default covers round trips to the local server and the steps of a Tor
        // connection.
        waitFor(condition, 30000);
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // A condition already true returns at once without idling; otherwise each round fails once
        // the deadline has passed, then idles the main looper and sleeps 20 ms so other threads
        // can progress.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Null in tests that never call startServer, which tearDown checks before closing it.
     */
    private SignalingServer server;

    /** The user's way in: the launcher intent to MainActivity (setup done earlier), then its settings button. */
    private static ActivityController<SettingsActivity> openSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Setup is marked complete first, as after the wizard.
        prefs().edit().putBoolean("setup_complete", true).commit();
        // Resolved through the package manager, as a launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main.get().findViewById(R.id.btn_settings).performClick();
        // The button starts Settings for a result; the shadow records that intent, which then
        // builds SettingsActivity.
        Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop(); // Settings now covers the main screen
        // Returning the controller lets a test recreate the activity or reach the current instance
        // after a theme change.
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup();
    }

    /** The replacement server on this machine, and the setting that points the app at it. */
    private void startServer() {
        // Installed before the server and any device-key use; tearDown uninstalls it.
        FakeAndroidKeyStore.install();
        server = new SignalingServer(0, 0, 0, 4, AppIdentity.fixedKeyBytes(), 60_000L);
        HostSettings.serverPort = server.getHttpPort();
        HostSettings.serverCert = server.getCertificatePem();
        // The app reaches this server through server_host together with the port and certificate
        // in HostSettings.
        prefs().edit().putString("server_host", "127.0.0.1").commit();
    }

    /** A number verified on the server with the given device key (the wizard's part, done directly). */
    private void verify(String number, DeviceKeyPair key, String alias) throws InterruptedException {
        try (SignalClient client = new SignalClient(server.getBaseUrl(), null, AppIdentity.fixedKeyBytes(), key)) {
            // Without an alias no push endpoint is sent; with one, the endpoint ends in the alias,
            // so "Bob" gives .../push/Bob.
            SignalingSteps.verify(server, client, number, alias == null ? null : "http://127.0.0.1:9/push/" + alias, alias);
        }
    }

    @After
    public void tearDown() {
        // TorController keeps its state in statics, which outlive one test.
        TorController.INSTANCE.stopAndDisconnect(RuntimeEnvironment.getApplication());
        // Clearing the listener and the via-Tor flag keeps the next test from starting with this
        // test's Tor wiring.
        TorController.stateListener = null;
        LiveStatus.viaTor = false;
        if (server != null) {
            server.close();
            // Only startServer installs the keystore here; the build-info test uninstalls its own
            // in finally.
            FakeAndroidKeyStore.uninstall();
        }
    }

    @Test
    public void serverHostEmptyIsRefusedAndAGoodOneIsStored() {
        SettingsActivity settings = openSettings().get();
        EditText host = settings.findViewById(R.id.settings_server_host);
        // With no host stored, the field shows the default host.
        assertEquals("signaling.example", host.getText().toString());

        // Blank input is refused: the field gets an error and nothing is stored, so the preference
        // stays absent.
        host.setText("   ");
        settings.findViewById(R.id.settings_reset).performClick();
        assertNotNull(host.getError());
        assertNull(prefs().getString("server_host", null));

        // Surrounding spaces are trimmed before storing, and the status reports the save.
        host.setText(" 127.0.0.1 ");
        settings.findViewById(R.id.settings_reset).performClick();
        assertEquals("127.0.0.1", prefs().getString("server_host", null));
        assertEquals("Saving server\u2026", ((TextView) settings.findViewById(R.id.settings_status)).getText().toString());
    }

    @Test
    public void aliasTakenByAnotherNumberGivesTheDialogAndAnEmptyOneClearsIt() throws Exception {
        startServer();
        // Another number already holds the alias Bob.
        verify("+15550100811", IdentityKeyGenerator.generate(), "Bob");
        prefs().edit().putString("my_number", "+15550100810").putString("my_name", "Al").commit();
        SettingsActivity settings = openSettings().get();
        EditText alias = settings.findViewById(R.id.settings_alias);
        assertEquals("Al", alias.getText().toString());
        View save = settings.findViewById(R.id.SettingsSave);

        // " bob " differs from the taken alias only by spaces and case, yet it clashes.
        alias.setText(" bob ");
        save.performClick();
        // Save is disabled while the request runs and enabled again once the answer arrives, which
        // is what the wait polls for.
        assertTrue(!save.isEnabled());
        waitFor(save::isEnabled);
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(taken.isShowing());
        assertEquals("Alias already taken",
                ((TextView) taken.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The refused alias leaves the stored name unchanged.
        assertEquals("Al", prefs().getString("my_name", null));

        alias.setText("");
        save.performClick();
        // An empty alias is stored at once: the assertion follows the click with no wait.
        assertEquals("", prefs().getString("my_name", null));
    }

    @Test
    public void selectedTabShowsItsPanelAndSurvivesRecreation() {
        ActivityController<SettingsActivity> controller = openSettings();
        TabLayout tabs = controller.get().findViewById(R.id.TabBar);
        // Four tabs; the one at index 2 shows the appearance panel.
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(2).select();
        assertEquals(android.view.View.VISIBLE, controller.get().findViewById(R.id.AppearanceTabPanel).getVisibility());
        assertEquals(android.view.View.GONE, controller.get().findViewById(R.id.GeneralTabPanel).getVisibility());

        // recreate builds a new instance from saved state; the selected tab and panel visibility
        // must both come back.
        SettingsActivity again = controller.recreate().get();
        TabLayout tabsAgain = again.findViewById(R.id.TabBar);
        assertEquals(2, tabsAgain.getSelectedTabPosition());
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.AppearanceTabPanel).getVisibility());
        assertEquals(android.view.View.GONE, again.findViewById(R.id.DataTabPanel).getVisibility());
    }

    @Test
    public void changeNumberOpensTheWizardAndItsResultRegistersTheNewNumber() throws Exception {
        startServer();
        Context app = RuntimeEnvironment.getApplication();
        prefs().edit().putString("my_number", "+15550100802").commit();
        SettingsActivity settings = openSettings().get();
        waitFor(() -> prefs().getString("push_endpoint", null) != null); // from the push distributor stand-in
        // The change-number button starts the wizard for a result, with the change-number flag
        // set.
        settings.findViewById(R.id.SettingsRegister).performClick();
        Intent wizard = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SetupWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("dev.dradavan.app.EXTRA_MODE_CHANGE_NUMBER", false));

        // The wizard verified and stored the new number, then finished with RESULT_OK.
        String newNumber = "+15550100803";
        // The test does the wizard's part itself: it verifies the new number with this device's
        // key and stores it.
        verify(newNumber, AppIdentity.INSTANCE.getDeviceKey(app), null);
        prefs().edit().putString("my_number", newNumber).commit();
        // Delivering RESULT_OK updates the shown number at once and starts a registration whose
        // status arrives later.
        shadowOf(settings).receiveResult(wizard, Activity.RESULT_OK, new Intent());
        assertEquals(newNumber, ((TextView) settings.findViewById(R.id.settings_number)).getText().toString());
        TextView status = settings.findViewById(R.id.settings_status);
        waitFor(() -> status.getText().toString().startsWith("Registered"));
        assertEquals("Registered " + newNumber + " with 127.0.0.1.", status.getText().toString());
        // The server now holds, for the new number, the same push endpoint the app stored.
        assertEquals(prefs().getString("push_endpoint", null), server.pushEndpointOf(newNumber));
    }

    @Test
    public void infoShowsBuildAndTheDeviceKeyFingerprint() throws Exception {
        FakeAndroidKeyStore.install();
        try {
            SettingsActivity settings = openSettings().get();
            assertEquals("Version 0.2.99, built 2026-09-04",
                    ((TextView) settings.findViewById(R.id.ApkBuildTimestampText)).getText().toString());
            TextView fingerprint = settings.findViewById(R.id.AutoStartRow).findViewById(R.id.gap_hint_text);
            // The fingerprint text is filled in asynchronously, so the test waits until it is
            // non-empty.
            waitFor(() -> fingerprint.getText().length() > 0);
            DeviceKeyPair pair = AppIdentity.INSTANCE.getDeviceKey(settings);
            byte[] key = pair.publicKey;
            // the device key printed (a log line, a crash report) shows no private key bytes
            assertTrue(!pair.toString().contains(java.util.Arrays.toString(pair.privateKey)));
            // The fingerprint is the first eight public-key bytes in lowercase hex, in four groups
            // of two bytes; bytes 0a ff 01 02 03 04 05 06 read "0aff 0102 0304 0506". %02x prints
            // a negative byte unsigned, so 0xff stays two digits.
            assertEquals(String.format("%02x%02x %02x%02x %02x%02x %02x%02x", key[0], key[1], key[2], key[3],
                    key[4], key[5], key[6], key[7]), fingerprint.getText().toString());
        } finally {
            FakeAndroidKeyStore.uninstall();
        }
    }

    @Test
    public void darkThemeSwitchStoresTheChoiceAndRecreates() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity first = controller.get();
        MaterialSwitch dark = first.findViewById(R.id.SettingsDarkTheme);
        // The switch starts checked, matching the preference's default of true.
        assertTrue(dark.isChecked());
        // The click stores false at once; the recreation is posted and only runs when the looper
        // is idled.
        dark.performClick();
        assertTrue(!prefs().getBoolean("dark_theme", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now holds a new instance, whose switch shows the stored choice.
        assertTrue(controller.get() != first);
        assertTrue(!((MaterialSwitch) controller.get().findViewById(R.id.SettingsDarkTheme)).isChecked());
    }

    @Test
    public void torSwitchWithOrbotConnectsAndSwitchingOffStopsIt() throws Exception {
        // Removed in finally, so later tests find no Orbot installed.
        OrbotStandIn orbot = OrbotStandIn.install(RuntimeEnvironment.getApplication());
        try {
            SettingsActivity settings = openSettings().get();
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            // The switch stores the choice before the connection completes.
            assertTrue(prefs().getBoolean("tor_enabled", false));
            waitFor(() -> TorController.state == TorState.CONNECTED);
            // Connected means the proxy port accepts connections.
            assertTrue(TorController.isTorPortOpen());

            // Switching off moves the state to DISABLED, stores false and sends Orbot STOP, after
            // which the port closes.
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            waitFor(() -> TorController.state == TorState.DISABLED);
            assertTrue(!prefs().getBoolean("tor_enabled", true));
            waitFor(() -> !TorController.isTorPortOpen()); // Orbot got STOP
        } finally {
            orbot.uninstall();
        }
    }

    @Test
    public void torConnectedCarriesRegisterAgainThroughTheProxy() throws Exception {
        startServer();
        Context app = RuntimeEnvironment.getApplication();
        String number = "+15550100801";
        verify(number, AppIdentity.INSTANCE.getDeviceKey(app), null);
        // The own number and a push endpoint are stored, so a registration has something to send.
        prefs().edit().putString("my_number", number).putString("push_endpoint", "http://127.0.0.1:9/push/me").commit();
        OrbotStandIn orbot = OrbotStandIn.install(app);
        try {
            SettingsActivity settings = openSettings().get();
            TextView torStatus = settings.findViewById(R.id.SettingsTorStatus);
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            waitFor(() -> torStatus.getText().toString().startsWith("Connected"));
            // CONNECTED registers again by itself; then "Register again" does it from the button.
            waitFor(() -> server.pushEndpointOf(number) != null);
            // Counted just before the button press, so an increase shows the button's registration
            // went through the proxy.
            int before = orbot.proxiedConnections.get();
            TextView status = settings.findViewById(R.id.settings_status);
            settings.findViewById(R.id.SettingsTorButton).performClick();
            // The click sets the in-progress text synchronously.
            assertEquals("Registering\u2026", status.getText().toString());
            waitFor(() -> status.getText().toString().startsWith("Registered"));
            assertEquals("Registered " + number + " with 127.0.0.1.", status.getText().toString());
            assertTrue(orbot.proxiedConnections.get() > before);
            // This registration sets the via-Tor flag; tearDown resets it.
            assertTrue(LiveStatus.viaTor);
        } finally {
            orbot.uninstall();
        }
    }

    @Test
    public void torWatchdogNoticesAProxyThatWentAway() throws Exception {
        OrbotStandIn orbot = OrbotStandIn.install(RuntimeEnvironment.getApplication());
        try {
            SettingsActivity settings = openSettings().get();
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            waitFor(() -> TorController.state == TorState.CONNECTED);

            orbot.stopProxy(); // Orbot killed: no status broadcast
            // With no broadcast, only the watchdog's own check of the proxy can notice; it turns
            // Tor off and stores that choice.
            waitFor(() -> TorController.state == TorState.DISABLED);
            assertTrue(!prefs().getBoolean("tor_enabled", true));
        } finally {
            orbot.uninstall();
        }
    }

    @Test
    public void torGivesUpWhenOrbotNeverAnswers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OrbotStandIn orbot = OrbotStandIn.install(app);
        app.unregisterReceiver(orbot); // installed, but it never starts
        try {
            SettingsActivity settings = openSettings().get();
            TextView torStatus = settings.findViewById(R.id.SettingsTorStatus);
            Button torButton = settings.findViewById(R.id.SettingsTorButton);
            settings.findViewById(R.id.SettingsTorToggle).performClick();
            // The status text and the disabled button show at once, before any answer; the
            // sixty-second wait below leaves room over the 45-second give-up time.
            assertEquals("Connecting to Orbot\u2026", torStatus.getText().toString());
            assertTrue(!torButton.isEnabled());
            // The grace-period watchdog sends START again every 3 s and gives up after 45 s.
            waitFor(() -> TorController.state == TorState.FAILED, 60000);
            waitFor(() -> torStatus.getText().toString().startsWith("Could not connect"));
            assertEquals("Tor unavailable", torButton.getText().toString());
            // After a failure the stored choice stays on, unlike the cases where Orbot was turned
            // off.
            assertTrue(prefs().getBoolean("tor_enabled", false));
        } finally {
            // The receiver is already unregistered, so only the package is deleted here.
            shadowOf(app.getPackageManager()).deletePackage(OrbotStandIn.PACKAGE);
        }
    }

    @Test
    public void orbotTurnedOffFromItsOwnScreenTurnsTorOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OrbotStandIn orbot = OrbotStandIn.install(app);
        try {
            SettingsActivity settings = openSettings().get();
            MaterialSwitch tor = settings.findViewById(R.id.SettingsTorToggle);
            tor.performClick();
            waitFor(() -> TorController.state == TorState.CONNECTED);

            // The user stops Orbot in Orbot: its proxy closes and it reports OFF.
            orbot.onReceive(app, new Intent(OrbotStandIn.PACKAGE + ".intent.action.STOP")
                    .putExtra(OrbotStandIn.PACKAGE + ".intent.extra.PACKAGE_NAME", app.getPackageName()));
            // The STOP intent goes straight to the receiver with this app's package name; the app
            // then sees DISABLED and turns its own switch off.
            waitFor(() -> TorController.state == TorState.DISABLED && !tor.isChecked());
            assertTrue(!prefs().getBoolean("tor_enabled", true));
        } finally {
            orbot.uninstall();
        }
    }

    @Test
    public void torWithoutOrbotPostsTheInstallNotification() throws Exception {
        // No OrbotStandIn is installed, so turning Tor on finds no Orbot.
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.SettingsTorToggle).performClick();
        // The failure posts a notification offering to install Orbot under the id checked below.
        waitFor(() -> TorController.state == TorState.FAILED);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                settings.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification install = notifications.getNotification(4802);
        assertNotNull(install);
        assertEquals("Install Orbot", install.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The second action dismisses; sending its pending intent and idling the looper lets its
        // receiver cancel the notification.
        assertEquals("Dismiss", install.actions[1].title.toString());
        install.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(4802));
    }
}
