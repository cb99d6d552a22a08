package dev.dradavan.app;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.dialer.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The launcher activity. While setup is not complete it hands over to the setup wizard, which
 * sets setup_complete when it finishes and starts this activity again.
 * Otherwise the main screen: dial pad, contacts, favourites (speed dial) and recents, with the header and the
 * call banners. Written from the listeners and tasks in app.dialer that are built with it.
 */
public final class MainActivity extends AppCompatActivity {
    /** Class-init markers read by the listeners; their values are never used. */
    public static int initMarker;
    public static int DEFAULT_MODE;
    public static int x;

    public RecyclerView historyList;
    public RecyclerView speedDialList;
    public RecyclerView contactsList;
    public MiniScrollBar historyScrollBar;
    public MiniScrollBar speedDialScrollBar;
    public AlphabetFastScroller contactsFastScroller;

    /** Phone contacts as last loaded, filtered by the search box into the contacts list. */
    public List<Contact> contacts = Collections.emptyList();
    /** Numbers on the speed dial; their contact rows carry a star. */
    public Set<String> starredNumbers = Collections.emptySet();

    public ActivityResultLauncher<Intent> settingsLauncher;
    public BottomNavigationView bottomNav;
    public int selectedItemId;

    /** The recents adapter (its rows expand). */
    public app.dialer.PersonAdapter adapter;

    public final List<String> requiredPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the setup wizard has finished, the wizard is the app.
        if (!getSharedPreferences("dradavan_config", 0).getBoolean("setup_complete", false)) {
            startActivity(new Intent().setClassName(this, "dev.dradavan.app.SetupWizardActivity"));
            finish();
            return;
        }
        requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        requiredPermissions.add(Manifest.permission.READ_CONTACTS);
        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /** Sizes and places the slim thumb from the list's own scroll metrics. */
    public static void updateScrollBar(RecyclerView list, MiniScrollBar bar) {
        bar.updateScrollMetrics(list.computeVerticalScrollOffset(), list.computeVerticalScrollExtent(),
                list.computeVerticalScrollRange());
    }

    /** Shows or hides the in-call panel as the active call starts or ends. */
    public static void updateCallPanel(View callPanel, MainActivity activity, boolean inCall) {
        callPanel.setVisibility(inCall ? View.VISIBLE : View.GONE);
        if (inCall) {
            activity.updatePeerHeader();
            activity.updateCallButtons();
            activity.updateCallTimer();
        } else {
            activity.refreshSelectedTab();
        }
    }

    /** The in-app ringing banner: hidden for null, else the caller's name, number and initial. */
    public static void bindPeerHeader(View banner, TextView nameView, TextView numberView, TextView initialView,
                                      MainActivity activity, String caller) {
        if (caller == null) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        nameView.setText(caller);
        numberView.setText(caller);
        initialView.setText(caller.isEmpty() ? "?" : caller.substring(0, 1));
    }

    public boolean hasAllPermissions() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void filterContacts(String query) {
    }

    public void updateContactsFastScroller() {
    }

    public void loadCallHistory() {
    }

    public void loadSpeedDial() {
    }

    public void toggleSpeedDialEntry(String number, String label, kotlin.jvm.functions.Function0<?> onDone) {
    }

    public void startCall(String number) {
        placeCall(number);
    }

    public void placeCall(String number) {
    }

    public void updateMyNumberLabel() {
    }

    public void updateTorStatus() {
    }

    public void updateCallButtons() {
    }

    public void updatePeerHeader() {
    }

    public void updateCallTimer() {
    }

    public void refreshSelectedTab() {
    }

    public void showSpeedDial(List<kotlin.Pair<app.dialer.Favourite, String>> favourites) {
    }

    public void showTerminalNotice(String error) {
    }
}
