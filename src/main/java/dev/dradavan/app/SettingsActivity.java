/*
 * Runs the settings screen. onCreate loads saved values from the "dradavan_config" preferences
 * into the views, fills the informational setting rows, and builds four tabs whose order matches
 * the order of their panels, so one index picks both the tab and the panel it shows. A Tor section
 * keeps a switch, a status line and a button in step with both the saved "tor_enabled" flag and
 * TorController.state. The static TorController.stateListener points at this screen from onCreate
 * until onDestroy. The chosen tab index goes into the saved-state bundle and is read back on
 * recreation.
 */
package dev.dradavan.app;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.dialer.AppIdentity;
import app.dialer.BackgroundJob;
import app.dialer.CheckedChangeListener;
import app.dialer.PushRegistrationCallback;
import app.dialer.ResultHandler;
import app.dialer.SettingsClickListener;
import app.dialer.StatusCallback;
import app.dialer.TabSelectionListener;
import app.dialer.ThemeUtils;
import app.dialer.TorController;
import app.dialer.TorState;
import app.dialer.TorSwitchListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.ranges.RangesKt;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import runtime.AppRuntime;

public final class SettingsActivity extends AppCompatActivity {
    /**
     * Fallback tab index, set to 0 in the static block, used when neither the saved state nor the
     * launching intent gives one; index 0 is the General panel.
     */
    public static final int DEFAULT_TAB;
    /**
     * The four view fields are null until onCreate binds them; numberText and statusText are
     * checked before use and throw an uninitialized-property exception if read earlier.
     */
    public EditText aliasInput;
    public EditText serverInput;
    public TextView numberText;
    public TextView statusText;
    /**
     * Registered in the constructor because AndroidX only accepts result registrations made before
     * the activity is started.
     */
    public final ActivityResultLauncher resultLauncher;
    /**
     * Tab index restored in onCreate and written back in onSaveInstanceState; it may be out of
     * range, so onCreate clamps it before use.
     */
    public int selectedTab;

    public SettingsActivity() {
        ActivityResultLauncher launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ResultHandler(1, this)
        );
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(...)");
        this.resultLauncher = launcher;
    }

    /**
     * Fills a row layout that holds ItemTitle, ItemBody and ItemButton children; the button is
     * always made visible whatever its layout default is, and a missing row id makes findViewById
     * return null and fail on the next line.
     */
    public static final void bindSettingRow(
            SettingsActivity activity,
            int rowResId,
            int titleResId,
            String body,
            int buttonResId
    ) {
        View rowView = activity.findViewById(rowResId);
        ((TextView) rowView.findViewById(R.id.ItemTitle)).setText(titleResId);
        ((TextView) rowView.findViewById(R.id.ItemBody)).setText(body);
        TextView buttonView = (TextView) rowView.findViewById(R.id.ItemButton);
        buttonView.setText(buttonResId);
        buttonView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the panel whose list position equals selectedIndex and sets every other one to
     * GONE so hidden panels take no space; with four panels and selectedIndex 2, panels 0, 1 and 3
     * are hidden, and an index outside the list hides them all.
     */
    public static final void showTabPanel(List<Pair> panels, int selectedIndex) {
        Iterator<Pair> iterator = panels.iterator();
        int index = 0;

        while (iterator.hasNext()) {
            Pair panel = iterator.next();
            int currentIndex = index + 1;
            // The index only goes negative after passing Integer.MAX_VALUE, and in that case the
            // loop stops with an index-overflow exception instead of matching a wrapped index.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            ((View) panel.getSecond()).setVisibility(index == selectedIndex ? View.VISIBLE : View.GONE);
            index = currentIndex;
        }
    }

    /**
     * Derives the status text and button from two inputs, the saved flag and the controller state.
     * Flag off gives the disabled text and an enabled button. Flag on with CONNECTED gives the
     * connected text and an enabled button. Flag on with FAILED gives the failure text and a
     * disabled button. Flag on with CONNECTING gives the connecting text and a disabled button,
     * and any other state shows the disabled status text next to a disabled connecting button.
     */
    public static final void updateTorState(
            Ref.ObjectRef toggleHolder,
            TorState state,
            Button torButton,
            TextView torStatus,
            MaterialSwitch torSwitch,
            SettingsActivity activity
    ) {

        // Bring the switch in line with the saved preference without
        // triggering the toggle listener.

        Intrinsics.checkNotNullParameter(activity, "context");
        boolean torEnabled = activity.getSharedPreferences("dradavan_config", MODE_PRIVATE)
                .getBoolean("tor_enabled", false);

        if (torSwitch.isChecked() != torEnabled) {
            torSwitch.setOnCheckedChangeListener(null);
            torSwitch.setChecked(torEnabled);
            // The listener is read back from the shared holder, so the instance put back is the
            // same one onCreate stored; an empty holder throws instead of leaving the switch with
            // no listener.
            Object listener = toggleHolder.element;
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("torToggleListener");
                throw null;
            }
            torSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listener);
        }

        boolean enabled = activity.getSharedPreferences("dradavan_config", MODE_PRIVATE)
                .getBoolean("tor_enabled", false);

        TorState failed = TorState.FAILED;
        TorState connecting = TorState.CONNECTING;
        TorState connected = TorState.CONNECTED;

        boolean disabled = !enabled;
        // Worked case: flag true and state FAILED skip the first two checks and select the "Could
        // not connect" message; flag false selects the disabled string whatever the state is.
        String statusMessage = disabled
                ? activity.getString(R.string.tor_state_disabled)
                : state == connecting
                ? "Connecting to Orbot…"
                : state == connected
                ? "Connected. Signaling is routed over Tor."
                : state == failed
                ? "Could not connect. Check that Orbot is installed and running."
                : activity.getString(R.string.tor_state_disabled);

        torStatus.setText(statusMessage);

        // The connected case is tested first, so the later branches only run when the flag is off
        // or the state is not CONNECTED.
        if (activity.getSharedPreferences("dradavan_config", MODE_PRIVATE)
                .getBoolean("tor_enabled", false) && state == connected) {
            torButton.setEnabled(true);
            torButton.setText(R.string.tor_action_connected);
        } else if (!activity.getSharedPreferences("dradavan_config", MODE_PRIVATE)
                .getBoolean("tor_enabled", false)) {
            torButton.setEnabled(true);
            torButton.setText(R.string.tor_action_disabled);
        } else if (state == failed) {
            torButton.setEnabled(false);
            torButton.setText(R.string.tor_action_failed);
        } else {
            torButton.setEnabled(false);
            torButton.setText(R.string.tor_action_connecting);
        }
    }

    /**
     * Does nothing until a number is stored. Without a stored push endpoint it only reports that
     * registration is still waiting. With both values it calls AppIdentity.registerPush and passes
     * the number again to the callback.
     */
    public final void registerNumber() {
        String number = getSharedPreferences("dradavan_config", MODE_PRIVATE).getString("my_number", null);
        if (number == null) {
            return;
        }

        String pushEndpoint = getSharedPreferences("dradavan_config", MODE_PRIVATE).getString("push_endpoint", null);
        if (pushEndpoint == null) {
            TextView statusText = this.statusText;
            if (statusText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                throw null;
            }

            statusText.setText(
                    "Saved. Waiting for a push endpoint to finish registering -- this happens automatically in the background."
            );
        } else {
            AppIdentity.registerPush(
                    this,
                    number,
                    pushEndpoint,
                    new PushRegistrationCallback(this, number, 2)
            );
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets is in place before
        // the layout is inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Saved state wins over the intent extra, so a recreated screen keeps the tab the user had
        // rather than the tab it was opened on.
        this.selectedTab = savedInstanceState != null
                ? savedInstanceState.getInt("dradavan.settings.selectedTab", DEFAULT_TAB)
                : getIntent().getIntExtra("dradavan.settings.initialTab", DEFAULT_TAB);

        View numberTextView = this.findViewById(R.id.settings_number);
        Intrinsics.checkNotNullExpressionValue(numberTextView, "findViewById(...)");
        this.numberText = (TextView) numberTextView;

        this.aliasInput = (EditText) this.findViewById(R.id.settings_alias);
        Intrinsics.checkNotNullExpressionValue(this.aliasInput, "findViewById(...)");

        this.serverInput = (EditText) this.findViewById(R.id.settings_server_host);
        Intrinsics.checkNotNullExpressionValue(this.serverInput, "findViewById(...)");

        View statusTextView = this.findViewById(R.id.settings_status);
        Intrinsics.checkNotNullExpressionValue(statusTextView, "findViewById(...)");
        this.statusText = (TextView) statusTextView;

        TextView textView = this.numberText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("numberText");
            throw null;
        }

        // A missing number is shown as an empty field instead of the literal "null".
        String number = getSharedPreferences("dradavan_config", MODE_PRIVATE).getString("my_number", null);
        if (number == null) {
            number = "";
        }
        textView.setText(number);

        String alias = getSharedPreferences("dradavan_config", MODE_PRIVATE).getString("my_name", null);
        // The alias field is only overwritten when a name is stored; otherwise it keeps whatever
        // the layout gives it.
        if (alias != null) {
            this.aliasInput.setText(alias);
        }

        String serverHost = getSharedPreferences("dradavan_config", MODE_PRIVATE)
                .getString("server_host", "signaling.example");
        // The default is applied twice, once by getString when the key is absent and again here in
        // case the call returns null.
        this.serverInput.setText(serverHost != null ? serverHost : "signaling.example");

        ((TextView) this.findViewById(R.id.ApkBuildTimestampText))
                .setText(this.getString(R.string.apk_build_timestamp, "0.2.99", "2026-09-04"));

        // ── Setting rows ──────────────────────────────────────────────────────

        String dataSavingBody = this.getString(R.string.data_saving_body);
        Intrinsics.checkNotNullExpressionValue(dataSavingBody, "getString(...)");
        bindSettingRow(
                this,
                R.id.DataSavingRow,
                R.string.data_saving_title,
                dataSavingBody,
                R.string.button_toggle
        );

        String imageZoomBody = this.getString(R.string.image_zoom_body);
        Intrinsics.checkNotNullExpressionValue(imageZoomBody, "getString(...)");

        bindSettingRow(
                this,
                R.id.ImageZoomHeadRow,
                R.string.image_zoom_title,
                imageZoomBody,
                R.string.button_change
        );

        String quotedReplyBody = this.getString(R.string.cpim_quote_body);
        Intrinsics.checkNotNullExpressionValue(quotedReplyBody, "getString(...)");

        bindSettingRow(
                this,
                R.id.QuotedReplyRow,
                R.string.cpim_quote_title,
                quotedReplyBody,
                R.string.button_disable
        );

        String pushWipeBody = this.getString(R.string.push_wipe_body);
        Intrinsics.checkNotNullExpressionValue(pushWipeBody, "getString(...)");

        bindSettingRow(
                this,
                R.id.PushWipeRow,
                R.string.push_wipe_title,
                pushWipeBody,
                R.string.button_clear
        );

        String burstGuardBody = this.getString(R.string.burst_guard_body);
        Intrinsics.checkNotNullExpressionValue(burstGuardBody, "getString(...)");

        bindSettingRow(
                this,
                R.id.BurstGuardRow,
                R.string.burst_guard_title,
                burstGuardBody,
                R.string.burst_guard_button
        );

        String unavailableWifiBody = this.getString(R.string.unavailable_wifi_body);
        Intrinsics.checkNotNullExpressionValue(unavailableWifiBody, "getString(...)");

        bindSettingRow(
                this,
                R.id.BusySignalRow,
                R.string.unavailable_wifi_title,
                unavailableWifiBody,
                R.string.button_configure
        );

        // This row is filled by hand because its body is a string resource id, while
        // bindSettingRow takes a ready-made String.
        View autoStartRow = this.findViewById(R.id.AutoStartRow);
        ((TextView) autoStartRow.findViewById(R.id.ItemTitle)).setText(R.string.auto_start_title);
        ((TextView) autoStartRow.findViewById(R.id.ItemBody)).setText(R.string.auto_start_body);

        TextView autoStartFixButton = (TextView) autoStartRow.findViewById(R.id.ItemButton);
        autoStartFixButton.setText(R.string.auto_start_fix);
        autoStartFixButton.setVisibility(View.VISIBLE);

        // The row view is handed to a BackgroundJob started through AppRuntime.runAsync under the
        // given name, so that job works on this same row.
        AppRuntime.runAsync(
                "dradavan-settings-fingerprint",
                new BackgroundJob(this, 3, autoStartRow)
        );

        // ── Tabs ──────────────────────────────────────────────────────────────

        Pair[] panelPairs = new Pair[]{
                new Pair(R.string.settings_tab_general, this.findViewById(R.id.GeneralTabPanel)),
                new Pair(R.string.settings_tab_data_saving, this.findViewById(R.id.DataSavingTabPanel)),
                new Pair(R.string.settings_tab_appearance, this.findViewById(R.id.AppearanceTabPanel)),
                new Pair(R.string.settings_tab_data, this.findViewById(R.id.DataTabPanel))
        };
        // List positions 0 to 3 are the tab indices; showTabPanel, selectedTab and the clamp below
        // all rely on this order.
        List<Pair> tabPanels = CollectionsKt.listOf(panelPairs);
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.TabBar);

        for (Pair panelPair : tabPanels) {
            int titleResId = ((Number) panelPair.getFirst()).intValue();
            TabLayout.Tab tabItem = tabLayout.newTab();
            View createdTabView = tabItem.parent;
            if (createdTabView == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            // The label is resolved through the tab's parent view resources; a tab with no parent
            // stops setup with an exception.
            CharSequence tabLabel = createdTabView.getResources().getText(titleResId);

            // A content description is only filled in when the tab has none and the label is not
            // empty, so an existing description is kept.
            if (TextUtils.isEmpty(tabItem.getContentDescription()) && !TextUtils.isEmpty(tabLabel)
            ) {
                tabItem.view.setContentDescription(tabLabel);
            }

            tabItem.setText(tabLabel);

            // Add the tab at the end of the TabLayout and renumber the tabs after it.
            boolean isEmpty = tabLayout.getTabCount() == 0;
            // Tabs are added without selecting them; only the first one added is selected
            // explicitly below.
            tabLayout.addTab(tabItem, false);

            // If this is the first tab, select it.
            if (isEmpty) {
                TabLayout tabLayoutForSelection = tabItem.parent;
                if (tabLayoutForSelection == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                tabLayoutForSelection.selectTab(tabItem);
            }
        }

        TabSelectionListener tabSelectionListener = new TabSelectionListener(this, tabPanels);

        // The listener is attached after all tabs exist, so the automatic selection of the first
        // tab during setup does not reach it, but the selection of the restored tab below does.
        tabLayout.addOnTabSelectedListener(tabSelectionListener);

        // Clamps the upper end only: a stored 7 becomes 3, the last index of four panels. A
        // negative value stays negative, gets no tab and leaves every panel hidden.
        int safeTabIndex = RangesKt.coerceAtMost(
                this.selectedTab,
                CollectionsKt.getLastIndex(tabPanels)
        );
        TabLayout.Tab selectedTabItem = tabLayout.getTabCount() > safeTabIndex && safeTabIndex >= 0
                ? tabLayout.getTabAt(safeTabIndex)
                : null;
        if (selectedTabItem != null) {
            TabLayout tabLayoutForInitialSelection = selectedTabItem.parent;
            if (tabLayoutForInitialSelection == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tabLayoutForInitialSelection.selectTab(selectedTabItem);
        }

        // Called directly because selecting tab 0 when it is already selected does not fire a new
        // selection, which would leave the panels unset.
        showTabPanel(tabPanels, safeTabIndex);

        // ── Tor ───────────────────────────────────────────────────────────────

        MaterialSwitch torSwitch = (MaterialSwitch) this.findViewById(R.id.SettingsTorToggle);
        TextView torStatus = (TextView) this.findViewById(R.id.SettingsTorStatus);
        Button torButton = (Button) this.findViewById(R.id.SettingsTorButton);

        // The one holder is given to TorSwitchListener, StatusCallback and updateTorState, so they
        // all reach the same listener instance.
        Ref.ObjectRef toggleHolder = new Ref.ObjectRef();
        toggleHolder.element = new TorSwitchListener(this, torSwitch, toggleHolder, torStatus, torButton);

        // The saved flag is applied before the listener is attached further down, so this first
        // setChecked does not count as a user toggle.
        torSwitch.setChecked(
                getSharedPreferences("dradavan_config", MODE_PRIVATE).getBoolean("tor_enabled", false)
        );

        updateTorState(
                toggleHolder,
                TorController.state,
                torButton,
                torStatus,
                torSwitch,
                this
        );

        StatusCallback statusCallback = new StatusCallback(
                this,
                torSwitch,
                toggleHolder,
                torStatus,
                torButton
        );
        // Only one listener slot exists on the controller; it is invoked at once so the view shows
        // the current state without waiting for the next change, and onDestroy clears it.
        TorController.stateListener = statusCallback;
        statusCallback.invoke(TorController.state);

        // The integer passed with this activity tells SettingsClickListener which button it
        // serves: 3 here, 0 to 2 for the data buttons below.
        torButton.setOnClickListener(new SettingsClickListener(this, 3));

        Object torListener = toggleHolder.element;
        if (torListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("torToggleListener");
            throw null;
        }

        torSwitch.setOnCheckedChangeListener(
                (CompoundButton.OnCheckedChangeListener) torListener
        );

        // ── Appearance ────────────────────────────────────────────────────────

        MaterialSwitch darkThemeSwitch = (MaterialSwitch) this.findViewById(R.id.SettingsDarkTheme);
        // Dark theme is treated as on when the key has never been saved.
        darkThemeSwitch.setChecked(
                getSharedPreferences("dradavan_config", MODE_PRIVATE).getBoolean("dark_theme", true)
        );

        darkThemeSwitch.setOnCheckedChangeListener(
                new CheckedChangeListener(this, 0)
        );

        // ── Data ──────────────────────────────────────────────────────────────

        ((Button) this.findViewById(R.id.SettingsRegister))
                .setOnClickListener(new SettingsClickListener(this, 0));

        ((Button) this.findViewById(R.id.SettingsSave))
                .setOnClickListener(new SettingsClickListener(this, 1));

        ((Button) this.findViewById(R.id.settings_reset))
                .setOnClickListener(new SettingsClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Clearing the static slot stops the controller from keeping this destroyed activity and
        // its views reachable.
        TorController.stateListener = null;
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads first, so the current tab index comes back after
        // recreation.
        outState.putInt("dradavan.settings.selectedTab", this.selectedTab);
    }

    static {
        DEFAULT_TAB = 0;
    }
}
