/*
 * Drives MainActivity under Robolectric with native graphics and checks what its screen does:
 * keypad dialing by number and by server alias, contact listing and search, starring and
 * unstarring favourites, and loading and clearing call history. setUp prepares each test before
 * any activity exists. It grants permissions, writes a finished setup, own number and server host
 * into the app's preferences, and registers PhoneContacts as the contacts provider. Tests start
 * the activity through start, which keeps the controller for tearDown. Work finished off the main
 * thread is awaited with idleUntil, and list contents are read through rows.
 */
package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.client.SignalClient;
import app.crypto.IdentityKeyGenerator;
import app.dialer.AppIdentity;
import app.dialer.CallHistoryStore;
import app.dialer.CallLogEntry;
import app.dialer.CallType;
import app.dialer.PersonAdapter;
import app.dialer.PersonRow;
import app.dialer.SpeedDialStore;
import app.dradavan.HostSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.SignalingServer;

/** The main screen's jobs: keypad, contacts, favourites and recents, as the launcher shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private static final String MY_NUMBER = "+15550100001";
    /**
     * Set by start and read by tearDown; it stays null in a test that fails before starting the
     * activity.
     */
    private ActivityController<MainActivity> controller;

    /** The phone's contacts, as ContactsContract serves them. */
    public static final class PhoneContacts extends ContentProvider {
        /**
         * Three fixed contacts, each a display name and a number with spaces; their names begin
         * with different letters, which the fast-scroller check at position 2 relies on.
         */
        static final String[][] ROWS = {{"Anna Berg", "+46 70 123 45 67"}, {"Bob Stone", "+1 555 010 0002"}, {"Carla Diaz", "+34 600 000 003"}};

        @Override public boolean onCreate() { return true; }
        /**
         * Builds the answer in the caller's projection order: a column named display_name gets the
         * name and every other column gets the number, so a projection asking for any extra column
         * also receives the number there.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone.CONTENT_URI lists every number; PhoneLookup's filter URI ends in the number looked up.
            String wanted = uri.getPath().contains("phone_lookup") ? digits(uri.getLastPathSegment()) : null;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // For a lookup only rows whose digits equal the looked-up digits are kept; "+1 555
                // 010 0002" reduces to 15550100002, so a lookup of +15550100002 returns that one
                // row, and an unknown number returns an empty cursor.
                if (wanted != null && !wanted.equals(digits(row[1]))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = projection[i].equals("display_name") ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Removes every character that is not an ASCII digit, plus sign and spaces included, so
         * formatting differences never stop a match.
         */
        private static String digits(String number) {
            return number.replaceAll("[^0-9]", "");
        }
        /**
         * Read-only provider: type, insert, delete and update do nothing and report nothing
         * changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Installed before any activity is built, so key-store use during startup finds it.
        FakeAndroidKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before start, so the activity holds these permissions from its first create.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        // commit writes synchronously, so the values are in place before the activity reads them;
        // the file name must match the one prefs opens.
        prefs().edit().putBoolean("setup_complete", true).putString("my_number", MY_NUMBER).putString("server_host", "127.0.0.1").commit();
        // Registers PhoneContacts under the contacts authority, so both the phone list and
        // PhoneLookup queries from the app reach query.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Finishes the lifecycle so the activity does not outlive this test.
            controller.pause().stop().destroy();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible; the
        // always-true condition below then drains the main queue once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> true);
        return controller.get();
    }

    /** Runs the UI thread's queue until the condition holds; the app's own threads work meanwhile. */
    private static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline; the loop always idles once before the first check, so even a
        // condition that is already true lets queued posts run.
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping between rounds gives background threads time to post their results; an
                // interrupt becomes a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private static List<PersonRow> rows(RecyclerView list) {
        // Reads the list the adapter currently holds, not the data source, so a poll on its size
        // sees a change only after the adapter took the new list.
        return ((PersonAdapter) list.getAdapter()).differ.getCurrentList();
    }

    private static ShadowTelecomManager telecom() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class));
    }

    private static void type(MainActivity a, String keys) {
        for (char c : keys.toCharArray()) {
            // '*' and '#' have fixed ids; a digit d is looked up by the id name key_d, so '5'
            // finds key_5. getIdentifier gives 0 for any other character, so only digits, '*' and
            // '#' are meant to be typed.
            int id = c == '*' ? R.id.key_star : c == '#' ? R.id.key_hash
                    : a.getResources().getIdentifier("key_" + c, "id", a.getPackageName());
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void keypadPlacesTheCallToTheNormalizedNumber() {
        MainActivity a = start();
        a.bottomNav.setSelectedItemId(R.id.nav_keypad);
        EditText input = a.findViewById(R.id.dial_input);
        // The long press on 0 puts the plus sign first: with the twelve typed characters
        // "155501000029" and one backspace dropping the trailing 9, the field reads
        // "+15550100002".
        a.findViewById(R.id.key_0).performLongClick();
        type(a, "155501000029");
        a.findViewById(R.id.btn_backspace).performClick();
        assertEquals("+15550100002", input.getText().toString());
        a.findViewById(R.id.btn_call).performClick();
        // The telecom shadow records each placed call with its address and extras; the plus sign
        // shows percent-encoded as %2B in the tel URI.
        ShadowTelecomManager.OutgoingCallRecord call = telecom().getLastOutgoingCall();
        assertEquals("tel:%2B15550100002", call.address.toString());
        // The phone-account handle in the extras must name DradavanConnectionService, so the call
        // goes through the app's own connection service.
        assertEquals(new android.content.ComponentName(a, DradavanConnectionService.class),
                ((android.telecom.PhoneAccountHandle) call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE)).getComponentName());
        // A long press on backspace empties the field in one step.
        a.findViewById(R.id.btn_backspace).performLongClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void keypadCallsAnAliasTheServerKnowsAndSaysWhenNoOneHasIt() throws Exception {
        // A local signaling server for this test only; try-with-resources closes it when the test
        // ends.
        try (SignalingServer server = new SignalingServer(0, 0, 0, 0, AppIdentity.fixedKeyBytes(), 60_000)) {
            // HostSettings fields are static, so this cert and port stay set for later tests in
            // the same run.
            HostSettings.serverCert = server.getCertificatePem();
            HostSettings.serverPort = server.getHttpPort();
            String bob = "+15550100002";
            try (SignalClient client = new SignalClient(server.getBaseUrl(), null, AppIdentity.fixedKeyBytes(), IdentityKeyGenerator.generate())) {
                // Registers the number under the alias Bob before the activity starts; the
                // lowercase input "bob" below is still expected to match it.
                SignalingSteps.verify(server, client, bob, "http://127.0.0.1:9/push/bob", "Bob");
            }
            MainActivity a = start();
            a.bottomNav.setSelectedItemId(R.id.nav_keypad);
            EditText input = a.findViewById(R.id.dial_input);
            TextView status = a.findViewById(R.id.dial_status);
            input.setText("bob");
            a.findViewById(R.id.btn_call).performClick();
            // The alias lookup goes to the server off the main thread, so the test polls until
            // exactly one outgoing call is recorded.
            idleUntil(() -> telecom().getAllOutgoingCalls().size() == 1);
            assertEquals("tel:%2B15550100002", telecom().getLastOutgoingCall().address.toString());
            input.setText("nobody");
            a.findViewById(R.id.btn_call).performClick();
            // An unknown alias only sets the status text; the count of outgoing calls stays at
            // one.
            idleUntil(() -> status.getText().toString().startsWith("No one"));
            assertEquals("No one is registered as \"nobody\"", status.getText().toString());
            assertEquals(1, telecom().getAllOutgoingCalls().size());
        }
    }

    @Test
    public void contactsAreListedAndFiltered() {
        MainActivity a = start();
        a.bottomNav.setSelectedItemId(R.id.nav_contacts);
        // Contacts arrive asynchronously, so the test waits for all three rows.
        idleUntil(() -> rows(a.contactsList).size() == 3);
        View clear = a.findViewById(R.id.search_clear);
        // The clear button stays hidden while the search field is empty.
        assertEquals(View.GONE, clear.getVisibility());
        ((EditText) a.findViewById(R.id.search_input)).setText("sto");
        // "sto" occurs in only one of the three names, so filtering leaves a single row.
        idleUntil(() -> rows(a.contactsList).size() == 1);
        assertEquals("Bob Stone", rows(a.contactsList).get(0).title);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        idleUntil(() -> rows(a.contactsList).size() == 3);
        assertEquals(View.GONE, clear.getVisibility());
        // The fast scroller's label for position 2 is the initial of the third contact's name.
        assertEquals("C", a.contactsFastScroller.getLabelForPosition().invoke(2));
    }

    @Test
    public void aStarredContactShowsInFavouritesAndIsRemovedAgain() {
        MainActivity a = start();
        // The contacts rows load without opening their tab, so the first row's long-press action
        // can be called at once.
        idleUntil(() -> rows(a.contactsList).size() == 3);
        // Invoking the row's long-press action directly stars the first contact without needing
        // its view on screen.
        rows(a.contactsList).get(0).onLongClick.invoke();
        a.bottomNav.setSelectedItemId(R.id.nav_favourites);
        idleUntil(() -> rows(a.speedDialList).size() == 1);
        // The favourite keeps the number exactly as the provider formats it, spaces included.
        assertEquals("+46 70 123 45 67", rows(a.speedDialList).get(0).subtitle);
        assertEquals(1, SpeedDialStore.load(a).size());
        // A long press on the favourite removes it, shows a toast and empties the stored
        // speed-dial list.
        rows(a.speedDialList).get(0).onLongClick.invoke();
        idleUntil(() -> rows(a.speedDialList).isEmpty());
        assertEquals(a.getString(R.string.speed_dial_removed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(SpeedDialStore.load(a).isEmpty());
    }

    @Test
    public void historyRowsLoadAndTheClearDialogEmptiesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Entries are written before the activity starts, so its first load shows them.
        CallHistoryStore.saveEntries(app, Arrays.asList(
                new CallLogEntry("+15550100002", "Bob", CallType.INCOMING, 1_700_000_000_000L, 65),
                new CallLogEntry("+15550100003", "", CallType.MISSED, 1_699_000_000_000L, 0)));
        MainActivity a = start();
        idleUntil(() -> rows(a.historyList).size() == 2);
        assertEquals("Bob", rows(a.historyList).get(0).title);
        // The second entry is the missed call, so its row carries the platform's missed-call icon.
        assertEquals(Integer.valueOf(android.R.drawable.sym_call_missed), rows(a.historyList).get(1).badgeRes);
        // the unknown caller's row has no subtitle; rows still hash
        assertEquals(2, new java.util.HashSet<>(rows(a.historyList)).size());
        // Captures the screen while both history rows are shown.
        screenshot(a, "main-screen.png");
        // a tap on a history row expands it: its call button shows
        a.historyList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Expanding happens after a post, so the test polls until the row's call button is
        // visible.
        idleUntil(() -> ((app.dialer.ContactViewHolder) a.historyList.findViewHolderForAdapterPosition(0)).actionButton.getVisibility() == View.VISIBLE);
        // The clear button asks first; only the dialog's positive button empties both the list and
        // the stored history.
        a.findViewById(R.id.btn_clear_log).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows(a.historyList).isEmpty());
        assertTrue(CallHistoryStore.loadEntries(app).isEmpty());
    }

    private static void screenshot(MainActivity a, String name) throws Exception {
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the parent directory is created when
        // absent.
        File out = new File("target/screenshots", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertNotNull(out);
    }
}
