/*
 * Drives the main screen once setup is done, and otherwise only forwards to the wizard. In the
 * forwarding case onCreate returns before any view is bound, so bottomNav stays null, and
 * onResume, onPause and onDestroy test it to skip their work. In the normal case onCreate installs
 * this activity's callbacks into static slots on DradavanConnectionService, ActiveCall,
 * ConnectionHub, LiveStatus and, from onResume, TorController, and onDestroy clears them again.
 * The three lists are filled through submitList: contacts through filterContacts, recents through
 * loadCallHistory, and the speed dial through a background load that ends in showSpeedDial. The
 * in-call panel follows ActiveCall.connection through updateCallPanel.
 */
package dev.dradavan.app;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import app.core.AppContainer;
import app.dialer.ActionCallback;
import app.dialer.ActionClickListener;
import app.dialer.ActivityMapHolder;
import app.dialer.BackgroundJob;
import app.dialer.CallControlListener;
import app.dialer.CallHistoryStore;
import app.dialer.CallLogEntry;
import app.dialer.CallType;
import app.dialer.CallbackDispatcher;
import app.dialer.ClearLongClickListener;
import app.dialer.ClickHandler;
import app.dialer.ConnectionHub;
import app.dialer.Contact;
import app.dialer.ContactAction;
import app.dialer.ContactLoader;
import app.dialer.DeferredAction;
import app.dialer.DialPadClickListener;
import app.dialer.Favourite;
import app.dialer.LayoutChangeListener;
import app.dialer.MainActivityAction;
import app.dialer.MainActivityCallback;
import app.dialer.PersonAdapter;
import app.dialer.PersonRow;
import app.dialer.PlusLongClickListener;
import app.dialer.ResultHandler;
import app.dialer.ScrollBarLayoutListener;
import app.dialer.ScrollSyncListener;
import app.dialer.SearchTextWatcher;
import app.dialer.SpeedDialStore;
import app.dialer.StatusCallback;
import app.dialer.ThemeUtils;
import app.dialer.TorController;
import app.dialer.TorState;
import app.dialer.UiRunnable;
import app.dialer.ViewClickAction;
import app.runtime.ActiveCall;
import app.util.LiveStatus;
import contacts.Contacts;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import org.unifiedpush.android.connector.UnifiedPush;
import runtime.AppRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The launcher activity. While setup is not complete it hands over to the setup wizard, which
 * sets setup_complete when it finishes and starts this activity again.
 * Otherwise the main screen: recents, favourites (speed dial), contacts and the keypad under a
 * bottom navigation, with the header (own number, Tor) and the ringing banner and in-call panel.
 * The listeners and tasks in app.dialer that are built with it do the work.
 */
public final class MainActivity extends AppCompatActivity {
    public RecyclerView historyList;
    public RecyclerView speedDialList;
    public RecyclerView contactsList;
    /**
     * Slim thumbs for recents and the speed dial only; the contacts list uses the letter fast
     * scroller, which is fed from contactRows.
     */
    public MiniScrollBar historyScrollBar;
    public MiniScrollBar speedDialScrollBar;
    public AlphabetFastScroller contactsFastScroller;

    /** Phone contacts as last loaded, filtered by the search box into the contacts list. */
    public List<Contact> contacts = Collections.emptyList();
    /** Numbers on the speed dial; their contact rows carry a star. */
    public Set<String> starredNumbers = Collections.emptySet();

    public ActivityResultLauncher<Intent> settingsLauncher;
    public BottomNavigationView bottomNav;
    /**
     * Starts on recents; onCreate selects it at the end, and refreshSelectedTab reloads according
     * to it.
     */
    public int selectedItemId = R.id.nav_recents;

    /** The recents adapter (its rows expand); speed dial and contacts have their own. */
    public PersonAdapter adapter;
    public PersonAdapter speedDialAdapter;
    public PersonAdapter contactsAdapter;
    /** The contact rows last submitted, read by the fast scroller's letters. */
    public List<PersonRow> contactRows = Collections.emptyList();

    /**
     * Filled in onCreate. Both hasAllPermissions and every permission request read this list.
     */
    public final List<String> requiredPermissions = new ArrayList<>();

    private View callPanel;
    /**
     * Kept so that onDestroy removes from ConnectionHub.listeners the same instance that onCreate
     * added.
     */
    private StatusCallback ringingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views inflate with
        // it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Until the setup wizard has finished, the wizard is the app.
        if (!getSharedPreferences("dradavan_config", MODE_PRIVATE).getBoolean("setup_complete", false)) {
            // Returning before setContentView leaves bottomNav null, which marks this instance for
            // the lifecycle methods below.
            startActivity(new Intent(this, SetupWizardActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // The self-managed phone account, the registration sync and the re-register loop.
        AppContainer.init(this);
        requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        requiredPermissions.add(Manifest.permission.READ_CONTACTS);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never ask
        // for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // registerForActivityResult has to be called before the activity starts, so the launcher
        // is made here and not on the first click.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(0, this));

        // Header
        findViewById(R.id.btn_settings).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.tor_status).setOnClickListener(new ActionClickListener(this, 3));
        findViewById(R.id.btn_clear_log).setOnClickListener(new ActionClickListener(this, 4));

        // Lists
        historyList = findViewById(R.id.history_list);
        speedDialList = findViewById(R.id.speed_dial_list);
        contactsList = findViewById(R.id.contacts_list);
        historyScrollBar = findViewById(R.id.history_scrollbar);
        speedDialScrollBar = findViewById(R.id.speed_dial_scrollbar);
        contactsFastScroller = findViewById(R.id.contacts_fast_scroller);
        adapter = new PersonAdapter();
        speedDialAdapter = new PersonAdapter();
        contactsAdapter = new PersonAdapter();
        historyList.setLayoutManager(new LinearLayoutManager(this));
        speedDialList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setAdapter(adapter);
        speedDialList.setAdapter(speedDialAdapter);
        contactsList.setAdapter(contactsAdapter);
        historyList.addOnScrollListener(new ScrollSyncListener(0, historyScrollBar));
        speedDialList.addOnScrollListener(new ScrollSyncListener(0, speedDialScrollBar));
        contactsList.addOnScrollListener(new ScrollSyncListener(1, this));
        historyList.addOnLayoutChangeListener(new ScrollBarLayoutListener(this, historyList, historyScrollBar));
        speedDialList.addOnLayoutChangeListener(new ScrollBarLayoutListener(this, speedDialList, speedDialScrollBar));
        contactsList.addOnLayoutChangeListener(new LayoutChangeListener(0, this));
        contactsFastScroller.setOnScrollToPosition(new MainActivityCallback(this, 2));

        // Contacts search
        EditText searchInput = findViewById(R.id.search_input);
        View searchClear = findViewById(R.id.search_clear);
        searchInput.addTextChangedListener(new SearchTextWatcher(searchClear, this));
        searchClear.setOnClickListener(new ViewClickAction(0, searchInput));

        // Keypad
        EditText dialInput = findViewById(R.id.dial_input);
        // The system keyboard stays hidden on focus, so only the on-screen keypad types into the
        // field.
        dialInput.setShowSoftInputOnFocus(false);
        // keyIds and keyTexts are paired by index, so both arrays must keep the same order and
        // length of twelve.
        int[] keyIds = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_star, R.id.key_hash};
        String[] keyTexts = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};
        for (int i = 0; i < keyIds.length; i++) {
            findViewById(keyIds[i]).setOnClickListener(new DialPadClickListener(this, dialInput, keyTexts[i], 0));
        }
        // Key 0 also takes a long press, on top of the click listener set in the loop.
        findViewById(R.id.key_0).setOnLongClickListener(new PlusLongClickListener(this, dialInput));
        View backspace = findViewById(R.id.btn_backspace);
        backspace.setOnClickListener(new ClickHandler(this, dialInput, 1));
        backspace.setOnLongClickListener(new ClearLongClickListener(0, dialInput));
        TextView dialStatus = findViewById(R.id.dial_status);
        findViewById(R.id.btn_call).setOnClickListener(new DialPadClickListener(this, dialInput, dialStatus, 1));

        // Ringing banner and in-call panel
        View banner = findViewById(R.id.incoming_banner);
        findViewById(R.id.btn_banner_answer).setOnClickListener(new ActionClickListener(this, 1));
        findViewById(R.id.btn_banner_reject).setOnClickListener(new ActionClickListener(this, 2));
        callPanel = findViewById(R.id.call_panel);
        findViewById(R.id.btn_hang_up).setOnClickListener(new CallControlListener(0));
        findViewById(R.id.btn_mute).setOnClickListener(new CallControlListener(1));
        findViewById(R.id.btn_speaker).setOnClickListener(new CallControlListener(2));
        // Each of these static slots holds one listener, so a newer MainActivity replaces an older
        // one's; onDestroy sets them back to null.
        DradavanConnectionService.statusListener = new ActionCallback(this, 2, (TextView) findViewById(R.id.call_status));
        DradavanConnectionService.callActiveListener = new ContactLoader(this, 1);
        DradavanConnectionService.callStateListener = new ContactLoader(this, 2);
        DradavanConnectionService.callEndedListener = new ContactLoader(this, 3);
        DradavanConnectionService.terminalNoticeListener = new MainActivityCallback(this, 1);
        ActiveCall.listener = new ActionCallback(this, 1, callPanel);
        ringingListener = new StatusCallback(this, (TextView) findViewById(R.id.banner_name),
                (TextView) findViewById(R.id.banner_number), (TextView) findViewById(R.id.banner_initial), banner);
        // ConnectionHub keeps a collection of listeners, so this one is added here and removed in
        // onDestroy rather than overwritten.
        ConnectionHub.listeners.add(ringingListener);
        LiveStatus.listener = new MainActivityCallback(this, 3);

        // Bottom navigation between the four panels
        bottomNav = findViewById(R.id.bottom_nav);
        // A LinkedHashMap keeps the panels in the order they are put in.
        Map<Integer, View> panels = new LinkedHashMap<>();
        panels.put(R.id.nav_recents, findViewById(R.id.panel_recents));
        panels.put(R.id.nav_favourites, findViewById(R.id.panel_favourites));
        panels.put(R.id.nav_contacts, findViewById(R.id.panel_contacts));
        panels.put(R.id.nav_keypad, findViewById(R.id.panel_keypad));
        bottomNav.setOnItemSelectedListener(new ActivityMapHolder(this, panels));

        if (!hasAllPermissions()) {
            // Request code 1001 is the one onRequestPermissionsResult reacts to.
            ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[0]), 1001);
        }
        // Push registration, and Tor when it is switched on.
        UnifiedPush.tryUseCurrentOrDefaultDistributor(this, new MainActivityCallback(this, 0));
        if (getSharedPreferences("dradavan_config", MODE_PRIVATE).getBoolean("tor_enabled", false)) {
            AppRuntime.runAsync("dradavan-tor-start", new ContactLoader(this, 6));
        }

        // Initial data; selecting the first panel loads the recents.
        new ContactLoader(this, 5).invoke();
        loadSpeedDial();
        bottomNav.setSelectedItemId(selectedItemId);
        // A call that was already active before this screen was built shows its panel at once.
        if (ActiveCall.connection != null) {
            updateCallPanel(callPanel, this, true);
        }
        if (ConnectionHub.connection != null) {
            // Likewise, a call already ringing shows its banner at once, with the stored caller
            // number.
            ringingListener.invoke(ConnectionHub.callerNumber);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null bottomNav means this instance only forwarded to the wizard and has no views to
        // refresh.
        if (bottomNav == null) {
            return;
        }
        // In front, the ringing banner here shows incoming calls instead of a notification.
        AppRuntime.mainScreenInForeground = true;
        // Settings takes the single Tor state slot while it is open.
        TorController.stateListener = new MainActivityCallback(this, 4);
        updateMyNumberLabel();
        updateTorStatus();
    }

    @Override
    protected void onPause() {
        if (bottomNav != null) {
            // Cleared only by an instance that could have set it in onResume.
            AppRuntime.mainScreenInForeground = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bottomNav == null) {
            return;
        }
        // Without this cleanup the static slots would keep calling into a destroyed activity and
        // hold on to its views.
        ConnectionHub.listeners.remove(ringingListener);
        DradavanConnectionService.statusListener = null;
        DradavanConnectionService.callActiveListener = null;
        DradavanConnectionService.callStateListener = null;
        DradavanConnectionService.callEndedListener = null;
        DradavanConnectionService.terminalNoticeListener = null;
        ActiveCall.listener = null;
        LiveStatus.listener = null;
        TorController.stateListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // The contacts are loaded again whatever the answer, since READ_CONTACTS may now be
            // granted; without it Contacts.contactName finds no names.
            new ContactLoader(this, 5).invoke();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An answered call brings this screen to the front: show its panel.
        if (ActiveCall.connection != null) {
            updateCallPanel(callPanel, this, true);
        }
    }

    /** Sizes and places the slim thumb from the list's own scroll metrics. */
    public static void updateScrollBar(RecyclerView list, MiniScrollBar bar) {
        // The thumb follows the list's scroll offset, extent and range.
        bar.updateScrollMetrics(list.computeVerticalScrollOffset(), list.computeVerticalScrollExtent(),
                list.computeVerticalScrollRange());
        // The bar shows only when the content is taller than the view: a range of 2000 against an
        // extent of 800 shows it, and 800 against 800 hides it.
        bar.setVisibility(list.computeVerticalScrollRange() > list.computeVerticalScrollExtent() ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the in-call panel as the active call starts or ends. */
    public static void updateCallPanel(View callPanel, MainActivity activity, boolean inCall) {
        // GONE rather than INVISIBLE, so the panel takes no space when no call is up.
        callPanel.setVisibility(inCall ? View.VISIBLE : View.GONE);
        if (inCall) {
            activity.updatePeerHeader();
            activity.updateCallButtons();
            activity.updateCallTimer();
        } else {
            ((Chronometer) activity.findViewById(R.id.call_timer)).stop();
            ((TextView) activity.findViewById(R.id.call_status)).setText("");
            // The timer is stopped and the status cleared first, so a later call starts blank;
            // then the visible list is reloaded.
            activity.refreshSelectedTab();
        }
    }

    /** The in-app ringing banner: hidden for null, else the caller's name, number and initial. */
    public static void bindPeerHeader(View banner, TextView nameView, TextView numberView, TextView initialView,
                                      MainActivity activity, String caller) {
        // A null caller means nothing rings, so the banner is hidden.
        if (caller == null) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // With no matching contact, or no READ_CONTACTS permission, the name line holds the number
        // and the number line is empty. A number such as "+4930..." then gets the initial "#",
        // because it has no letter.
        Pair<String, String> nameAndNumber = Contacts.lookupNameAndNumber(activity, caller);
        nameView.setText(nameAndNumber.getFirst());
        numberView.setText(nameAndNumber.getSecond());
        initialView.setText(Contacts.initialOf(nameAndNumber.getFirst()));
    }

    /**
     * Stops at the first permission not granted; with an empty list the result is true.
     */
    public boolean hasAllPermissions() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Lists the contacts whose name or number holds the query; a tap calls, a long press stars. */
    public void filterContacts(String query) {
        // The query is trimmed and lower-cased. Names match without regard to case, and numbers
        // match as typed. An empty query lets every contact through.
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<PersonRow> rows = new ArrayList<>();
        for (Contact contact : contacts) {
            if (!q.isEmpty() && !contact.name.toLowerCase(Locale.ROOT).contains(q) && !contact.number.contains(q)) {
                continue;
            }
            boolean starred = starredNumbers.contains(contact.number);
            // The row key joins name and number, so two contacts with the same name stay separate
            // rows. The star icon is set only for numbers on the speed dial.
            rows.add(new PersonRow("contact:" + contact.name + "\n" + contact.number, contact.name, contact.number,
                    Contacts.initialOf(contact.name), starred ? android.R.drawable.btn_star_big_on : null, null,
                    new MainActivityAction(this, contact, 0), new MainActivityAction(this, contact, 1), false, "", "", 1536));
        }
        // Saved before submitting, because the fast scroller's letters read contactRows.
        contactRows = rows;
        contactsAdapter.submitList(rows, new UiRunnable(this, 10));
    }

    public void updateContactsFastScroller() {
        // This depends on contactRows already holding the latest rows.
        contactsFastScroller.setItemCount(contactRows.size());
        contactsFastScroller.setLabelForPosition(new CallbackDispatcher(1, contactRows));
        contactsFastScroller.updateScrollMetrics(contactsList.computeVerticalScrollOffset(),
                contactsList.computeVerticalScrollExtent(), contactsList.computeVerticalScrollRange());
    }

    /** Reads the call history and shows it, newest first; safe to call from any thread. */
    public void loadCallHistory() {
        // Each row is built from a CallHistoryStore entry. Its title is the stored display text,
        // or the number when that text is empty, and the number line is left out when it would
        // repeat the title.
        List<CallLogEntry> entries = CallHistoryStore.loadEntries(this);
        List<PersonRow> rows = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            CallLogEntry entry = entries.get(i);
            String title = entry.display.isEmpty() ? entry.number : entry.display;
            String when = DateUtils.getRelativeTimeSpanString(entry.timestampMillis).toString();
            // The duration is added only when it is above zero: an outgoing call of 75 seconds
            // reads "Outgoing · 01:15", and a missed call reads just "Missed".
            String duration = entry.durationSeconds > 0 ? callTypeLabel(entry.kind) + " · "
                    + DateUtils.formatElapsedTime(entry.durationSeconds) : callTypeLabel(entry.kind);
            // The key starts with the row index, so two entries with the same time and number
            // still get distinct keys.
            rows.add(new PersonRow("call:" + i + ":" + entry.timestampMillis + ":" + entry.number, title,
                    title.equals(entry.number) ? null : entry.number, Contacts.initialOf(title), callTypeBadge(entry.kind),
                    callTypeTint(entry.kind), new DeferredAction(this, entry, 0), new DeferredAction(this, entry, 1),
                    true, when, duration, 0));
        }
        // The list is built on the calling thread, but the adapter is only touched on the UI
        // thread.
        runOnUiThread(() -> adapter.submitList(rows, new UiRunnable(this, 0)));
    }

    private static String callTypeLabel(CallType type) {
        switch (type) {
            case OUTGOING: return "Outgoing";
            case INCOMING: return "Incoming";
            case MISSED: return "Missed";
            case MISSED_OUTGOING: return "Not answered";
            // Every type not named above, declined included, falls into the default.
            default: return "Declined";
        }
    }

    /**
     * A call out that was not answered keeps the outgoing arrow; it is set apart by its tint
     * instead.
     */
    private static int callTypeBadge(CallType type) {
        switch (type) {
            case OUTGOING:
            case MISSED_OUTGOING: return android.R.drawable.sym_call_outgoing;
            case INCOMING: return android.R.drawable.sym_call_incoming;
            default: return android.R.drawable.sym_call_missed;
        }
    }

    private static int callTypeTint(CallType type) {
        switch (type) {
            case OUTGOING: return Color.rgb(0x42, 0xA5, 0xF5);
            case INCOMING: return Color.rgb(0x66, 0xBB, 0x6A);
            case MISSED_OUTGOING: return Color.rgb(0xFF, 0xB7, 0x4D);
            default: return Color.rgb(0xEF, 0x53, 0x50);
        }
    }

    /** Reads the speed dial off the UI thread; its names are resolved before it is shown. */
    public void loadSpeedDial() {
        // The store is read on a background thread; BackgroundJob is handed its result.
        AppRuntime.runAsync("dradavan-speed-dial", () -> new BackgroundJob(SpeedDialStore.load(this), 2, this).invoke());
    }

    /** Shows the speed dial: pairs of favourite and resolved name. A tap calls, a long press removes. */
    public void showSpeedDial(List<Pair<Favourite, String>> favourites) {
        List<PersonRow> rows = new ArrayList<>();
        // Rebuilt from scratch on every show, so a removed favourite loses its star on the
        // contacts list the next time that list is filtered.
        starredNumbers = new HashSet<>();
        for (Pair<Favourite, String> pair : favourites) {
            Favourite favourite = pair.getFirst();
            starredNumbers.add(favourite.number);
            String name = pair.getSecond();
            // The title is chosen in turn: the resolved name, unless it is null or just the
            // number; then the saved label; then the number. A favourite "+4930..." with no
            // contact and the label "Office" shows "Office" over the number.
            String title = name != null && !name.equals(favourite.number) ? name : favourite.label;
            if (title == null || title.isEmpty()) {
                title = favourite.number;
            }
            rows.add(new PersonRow("favourite:" + favourite.number, title, title.equals(favourite.number) ? null : favourite.number,
                    Contacts.initialOf(title), android.R.drawable.btn_star_big_on, null,
                    new ContactAction(this, favourite, 0), new ContactAction(this, favourite, 1), false, "", "", 1536));
        }
        speedDialAdapter.submitList(rows, new UiRunnable(this, 9));
    }

    /** Puts the number on the speed dial, or takes it off when it is there; then runs onDone. */
    public void toggleSpeedDialEntry(String number, String label, Function0<?> onDone) {
        // present is the negation of what toggle returns; when it is true the entry was taken off,
        // and the "removed" message shows.
        boolean present = !SpeedDialStore.INSTANCE.toggle(this, new Favourite(number, label == null ? "" : label));
        Toast.makeText(this, present ? R.string.speed_dial_removed : R.string.speed_dial_added, Toast.LENGTH_SHORT).show();
        // The speed dial is reloaded before onDone runs, but the load finishes later on its own
        // thread.
        loadSpeedDial();
        onDone.invoke();
    }

    /** A call from a list row: needs an own number and the permissions, as the call button does. */
    public void startCall(String number) {
        String myNumber = getSharedPreferences("dradavan_config", MODE_PRIVATE).getString("my_number", null);
        // Without an own number the call is silently not started.
        if (myNumber == null || myNumber.isEmpty()) {
            return;
        }
        if (!hasAllPermissions()) {
            // After asking for permissions the call is not placed; the user has to start it again
            // once they are granted.
            ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[0]), 1001);
            return;
        }
        placeCall(number);
    }

    /** Hands the call to Telecom through the app's self-managed phone account. */
    public void placeCall(String number) {
        Bundle extras = new Bundle();
        // The handle names DradavanConnectionService and the account id AppContainer registers, so
        // Telecom sends the call to this app's own connection service.
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, new PhoneAccountHandle(
                new ComponentName(this, DradavanConnectionService.class), AppContainer.PHONE_ACCOUNT_ID));
        try {
            ((TelecomManager) getSystemService(TELECOM_SERVICE)).placeCall(Uri.fromParts("tel", number, null), extras);
        } catch (SecurityException e) {
            ((TextView) findViewById(R.id.dial_status)).setText("Could not place the call: " + e.getMessage());
        }
    }

    /** Header: own number, and whether it is registered (and over Tor). */
    public void updateMyNumberLabel() {
        String myNumber = getSharedPreferences("dradavan_config", MODE_PRIVATE).getString("my_number", "");
        // A failed registration is reported before the Tor state, so "registration failed" shows
        // even when viaTor is still set.
        String state = LiveStatus.failed ? "registration failed" : LiveStatus.viaTor ? "registered over Tor" : "registered";
        ((TextView) findViewById(R.id.my_number_label)).setText(myNumber + " · " + state);
    }

    /** Header: the Tor state, when Tor is switched on in the settings. */
    public void updateTorStatus() {
        TextView torStatus = findViewById(R.id.tor_status);
        // With Tor switched off in the settings, TorController's state is not read at all.
        if (!getSharedPreferences("dradavan_config", MODE_PRIVATE).getBoolean("tor_enabled", false)) {
            torStatus.setText("Tor off");
            return;
        }
        TorState state = TorController.state;
        // A null state reads as "starting"; otherwise the enum constant's name is shown in lower
        // case.
        torStatus.setText("Tor: " + (state == null ? "starting" : state.name().toLowerCase(Locale.ROOT)));
    }

    public void updateCallButtons() {
        // ActiveCall.connection is read once into a local, so the null check and the calls below
        // use the same connection.
        DradavanConnection connection = ActiveCall.connection;
        if (connection == null) {
            return;
        }
        ((MaterialButton) findViewById(R.id.btn_mute)).setChecked(connection.isMuted());
        ((MaterialButton) findViewById(R.id.btn_speaker)).setChecked(connection.isSpeakerOn());
    }

    /** In-call header: the peer and the verification code both sides read out. */
    public void updatePeerHeader() {
        DradavanConnection connection = ActiveCall.connection;
        if (connection == null) {
            return;
        }
        ((TextView) findViewById(R.id.call_peer_name)).setText(connection.getPeerDisplayName());
        ((TextView) findViewById(R.id.call_peer_number)).setText(connection.getPeerNumber());
        // No code is shown while the connection has none to give.
        String sas = connection.getSas();
        ((TextView) findViewById(R.id.call_sas)).setText(sas == null ? "" : "Verification code: " + sas);
    }

    /** The call timer runs from the moment the call went active. */
    public void updateCallTimer() {
        Chronometer timer = findViewById(R.id.call_timer);
        DradavanConnection connection = ActiveCall.connection;
        // Zero means the call is not active yet, and the timer is hidden.
        long since = connection == null ? 0L : connection.getCallActiveSinceMillis();
        if (since == 0L) {
            timer.stop();
            timer.setVisibility(View.GONE);
            return;
        }
        // The base converts wall-clock time into the chronometer's elapsedRealtime clock. A call
        // active for 90 seconds gets a base 90000 ms before now and shows 01:30.
        timer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - since));
        timer.setVisibility(View.VISIBLE);
        timer.start();
    }

    /** A call that could not go on ends with a notice. */
    public void showTerminalNotice(String error) {
        ((TextView) findViewById(R.id.call_status)).setText(error);
        // The notice goes both to the status line and to a long toast.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /** Reloads what the selected panel shows. */
    public void refreshSelectedTab() {
        // The keypad panel has nothing to reload, so it matches no branch.
        if (selectedItemId == R.id.nav_favourites) {
            loadSpeedDial();
        } else if (selectedItemId == R.id.nav_contacts) {
            new ContactLoader(this, 5).invoke();
        } else if (selectedItemId == R.id.nav_recents) {
            loadCallHistory();
        }
    }
}
