/*
 * Drives the first-run flow in Robolectric against a local SignalingServer, with the keystore
 * faked and the app's HTTP client pointed at the server through HostSettings. Each test begins at
 * the launcher, checks that MainActivity hands over to SetupWizardActivity, and walks the wizard's
 * pages by clicking their buttons. waitFor bridges the wizard's background requests: it sleeps and
 * drains the main looper until a condition holds. The test reads the app's preferences and the
 * server's state to confirm what the wizard stored and sent.
 */
package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.dialer.AppIdentity;
import app.dialer.Country;
import app.dialer.CountryCodes;
import app.dradavan.HostSettings;
import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.SignalingServer;

/** The first run: launcher gate, then the setup wizard walked against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * The app's own preference file: setUp seeds server_host here, and the tests read back what
     * the wizard writes (eula_accepted_version, my_number, my_name, setup_complete).
     */
    private SharedPreferences prefs;
    private SignalingServer server;

    @Before
    public void setUp() {
        // Installed before the server and any activity exist, and removed in tearDown only after
        // the server is closed.
        FakeAndroidKeyStore.install();
        server = new SignalingServer(0, 0, 0, 4, AppIdentity.fixedKeyBytes(), 60_000L);
        // Both HostSettings fields are set before any activity starts, so the app's client
        // connects to this server's port and accepts its certificate.
        HostSettings.serverPort = server.getHttpPort();
        HostSettings.serverCert = server.getCertificatePem();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
        // The setting that points the app at this machine's server.
        prefs.edit().putString("server_host", "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before the server was assigned.
        if (server != null) server.close();
        FakeAndroidKeyStore.uninstall();
    }

    /** Launcher start on a fresh install: MainActivity hands over to the wizard. */
    private SetupWizardActivity startFromLauncher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        // Takes the intent that MainActivity queued, so the wizard is then built from exactly that
        // intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetupWizardActivity.class, next).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the wizard's background request has posted its result. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 seconds; each pass sleeps 20 ms, so a condition that never holds
        // fails the test with "timed out" after about 1500 polls.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Results posted from the wizard's background thread only reach the views once the
            // main looper is drained.
            idle();
        }
    }

    private static boolean shown(SetupWizardActivity a, int page) {
        // Each wizard page is a view whose visibility marks the current step, so a page id is
        // enough to tell which step is showing.
        return a.findViewById(page).getVisibility() == View.VISIBLE;
    }

    /** Welcome, then the EULA: agreeing takes a tick, and the tick waits for the end of the text. */
    private SetupWizardActivity acceptEula() {
        SetupWizardActivity a = startFromLauncher();
        assertTrue(shown(a, R.id.page_welcome));
        // A text longer than the screen, so the end has to be scrolled to.
        ((TextView) a.findViewById(R.id.eula_text)).setText(new String(new char[200]).replace("\0", "Clause.\n"));
        a.findViewById(R.id.welcome_next).performClick();
        idle();
        assertTrue(shown(a, R.id.page_eula));
        // Before the end has been scrolled to, the box is disabled, and ticking it
        // programmatically still leaves Agree without effect, so the EULA page stays.
        assertFalse(a.eulaAcceptCheckbox.isEnabled());
        a.eulaAcceptCheckbox.setChecked(true);
        a.eulaAgreeButton.performClick();
        assertTrue(shown(a, R.id.page_eula));

        ScrollView scroll = a.findViewById(R.id.eula_scroll);
        // Scrolling by the child's full height reaches the bottom, which enables the checkbox and
        // changes the hint text.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle();
        assertTrue(a.eulaAcceptCheckbox.isEnabled());
        assertEquals(a.getString(R.string.eula_scrolled_to_end), a.eulaScrollHint.getText().toString());
        // The box is cleared and ticked again now that it is enabled, and the agree button is then
        // expected to be enabled.
        a.eulaAcceptCheckbox.setChecked(false);
        a.eulaAcceptCheckbox.setChecked(true);
        assertTrue(a.eulaAgreeButton.isEnabled());
        a.eulaAgreeButton.performClick();
        assertEquals(2, prefs.getInt("eula_accepted_version", 0));
        assertTrue(shown(a, R.id.page_phone));
        return a;
    }

    @Test
    public void firstRunSignsUpAndEndsOnTheMainScreen() throws Exception {
        SetupWizardActivity a = acceptEula();
        Spinner countries = a.findViewById(R.id.country_spinner);
        int germany = 0;
        while (!((Country) CountryCodes.countries.get(germany)).name.equals("Germany")) germany++;
        countries.setSelection(germany);
        ((EditText) a.findViewById(R.id.phone_input)).setText("0151 2345-678");
        a.findViewById(R.id.btn_next).performClick();
        // Next is disabled while the number request is in flight and is enabled again once the OTP
        // page shows.
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        waitFor(() -> shown(a, R.id.page_otp));
        assertTrue(a.findViewById(R.id.btn_next).isEnabled());
        // The expected normalisation: the country code 49 replaces the leading trunk 0, and spaces
        // and the dash are dropped, so "0151 2345-678" becomes "+491512345678".
        String number = "+491512345678";
        assertEquals(number, a.pendingNumber);

        a.otpSendButton.performClick();
        waitFor(() -> a.otpCodeInput.getVisibility() == View.VISIBLE);
        assertEquals("Code sent to " + number, a.otpStatusText.getText().toString());
        assertFalse(a.otpResendButton.isEnabled());
        String code = server.otpFor(number);
        // A wrong code shows the server's error and stays on the page.
        a.otpCodeInput.setText(code.equals("000000") ? "111111" : "000000");
        a.otpVerifyButton.performClick();
        waitFor(() -> a.otpStatusText.getText().toString().equals("wrong code"));
        assertTrue(shown(a, R.id.page_otp));
        a.otpCodeInput.setText(code);
        a.otpVerifyButton.performClick();
        waitFor(() -> shown(a, R.id.page_alias));
        assertEquals(number, prefs.getString("my_number", null));

        a.aliasInput.setText("alice");
        a.findViewById(R.id.btn_continue_4).performClick();
        waitFor(() -> shown(a, R.id.page_server));
        assertEquals("127.0.0.1", a.serverHostInput.getText().toString());

        // The endpoint is put into prefs before Next, so that the registration on the finish page
        // sends it and the server records it under the number.
        prefs.edit().putString("push_endpoint", "https://push.example/alice").commit();
        a.findViewById(R.id.server_next).performClick();
        assertTrue(shown(a, R.id.page_finish));
        // The test waits on the prefix first, then checks the full message, so a timing miss and a
        // wrong text fail separately.
        waitFor(() -> a.finishStatusText.getText().toString().startsWith("Registered"));
        assertEquals("Registered " + number + " with 127.0.0.1.", a.finishStatusText.getText().toString());
        assertEquals("https://push.example/alice", server.pushEndpointOf(number));
        assertEquals("alice", prefs.getString("my_name", null));

        a.findViewById(R.id.finish_done).performClick();
        assertTrue(prefs.getBoolean("setup_complete", false));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyNumberIsRefused() {
        SetupWizardActivity a = acceptEula();
        ((EditText) a.findViewById(R.id.phone_input)).setText("  - ");
        // "  - " holds only spaces and a dash, so nothing is left once they are stripped.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("Enter a phone number", a.phoneNumberInput.getError().toString());
        assertTrue(shown(a, R.id.page_phone));
        // The button stays enabled because the empty number is refused before any request is sent.
        assertTrue(a.findViewById(R.id.btn_next).isEnabled());
    }
}
