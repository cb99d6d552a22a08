/*
 * Shows the ringing call taken from ConnectionHub and lets the user answer or decline it. If the
 * hub holds no ringing call, the activity finishes at once. The auto-answer extra answers without
 * building any UI. Otherwise the activity registers a listener in ConnectionHub.listeners for
 * caller updates and removes it in onDestroy. Answering, declining and a caller update of null
 * each cancel notification 3 and finish the activity.
 */
package dev.dradavan.app;

import androidx.core.app.NotificationManagerCompat;

import kotlin.jvm.functions.Function1;

import contacts.Contacts;

import app.dialer.CallbackDispatcher;
import app.dialer.ConnectionHub;
import dialer.IncomingCallActivityCompanion;
import app.dialer.IncomingCallClickListener;
import app.dialer.LockScreenHelper;
import app.dialer.ThemeUtils;

import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Pair;
import kotlin.Unit;


/**
 * Answer/decline screen for the ringing incoming call, shown over the lock screen. It re-renders
 * the caller when a resolved display name arrives through the listener registered in [onCreate].
 */
public final class IncomingCallActivity extends AppCompatActivity {

    public static final String EXTRA_AUTO_ANSWER = "dev.dradavan.app.EXTRA_AUTO_ANSWER";

    public static final IncomingCallActivityCompanion Companion = new IncomingCallActivityCompanion();

    private Function1 incomingCallListener;

    /**
     * The public static methods forward to private helpers and are the entry points for the click
     * and listener objects created in onCreate.
     */
    public static void onAnswerClicked(DradavanConnection connection, IncomingCallActivity activity, View view) {
        answer(connection, activity, view);
    }

    public static void onDeclineClicked(DradavanConnection connection, IncomingCallActivity activity, View view) {
        decline(connection, activity, view);
    }

    public static void onCallerChanged(IncomingCallActivity activity, String number) {
        showCallerOrFinish(number, activity);
    }

    public static Unit onCallerUpdated(IncomingCallActivity activity, String number) {
        return postCaller(activity, number);
    }

    /**
     * Moves to the UI thread before touching views, because hub notifications can come from the
     * worker thread that runs resolveCallerName.
     */
    private static final Unit postCaller(IncomingCallActivity activity, String number) {
        activity.runOnUiThread(() -> showCallerOrFinish(number, activity));
        return Unit.INSTANCE;
    }

    private static final void showCallerOrFinish(String number, IncomingCallActivity activity) {
        // A null value means the ringing call is gone, so the notification is removed and the
        // screen closes.
        if (number != null) {
            activity.renderCaller(number);
        } else {
            NotificationManagerCompat.from(activity).cancel(3);
            activity.finish();
        }
    }

    private static final void answer(DradavanConnection connection, IncomingCallActivity activity, View view) {
        connection.onAnswer();
        NotificationManagerCompat.from(activity).cancel(3);
        activity.finish();
    }

    private static final void decline(DradavanConnection connection, IncomingCallActivity activity, View view) {
        connection.onReject();
        NotificationManagerCompat.from(activity).cancel(3);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it takes effect on this activity's views.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenHelper.showOverLockScreen(this);
            LockScreenHelper.turnScreenOn(this);
        }
        KeyguardManager km = getSystemService(KeyguardManager.class);
        if (km != null) {
            km.requestDismissKeyguard(this, null);
        }
        final DradavanConnection connection = ConnectionHub.connection;
        final String number = ConnectionHub.callerNumber;
        if (connection == null || number == null) {
            finish();
            return;
        }

        // Auto-answer returns before setContentView, so no layout is inflated and no listener is
        // registered.
        if (getIntent().getBooleanExtra(EXTRA_AUTO_ANSWER, false)) {
            connection.onAnswer();
            NotificationManagerCompat.from(this).cancel(3);
            finish();
            return;
        }

        setContentView(R.layout.activity_incoming_call);

        CallbackDispatcher listener = new CallbackDispatcher(0, this);
        incomingCallListener = listener;
        // The listener is registered before callerDisplay is read. A name resolved after that read
        // still reaches the screen through the listener.
        ConnectionHub.listeners.add(listener);

        // callerDisplay may already hold a resolved name. Otherwise the raw number is shown.
        String caller = ConnectionHub.callerDisplay;
        if (caller == null) {
            caller = number;
        }
        renderCaller(caller);

        findViewById(R.id.btn_answer).setOnClickListener(new IncomingCallClickListener(connection, this, 0));
        findViewById(R.id.btn_decline).setOnClickListener(new IncomingCallClickListener(connection, this, 1));
    }

    private final void renderCaller(String number) {
        // The pair's first value is shown as the name and its second as the number line, and the
        // avatar shows the initial of the name.
        Pair<String, String> nameParts = Contacts.lookupNameAndNumber(this, number);
        String contactName = nameParts.getFirst();
        String numberLabel = nameParts.getSecond();

        TextView nameText = (TextView) findViewById(R.id.caller_name);
        nameText.setText(contactName);
        TextView numberText = (TextView) findViewById(R.id.caller_number);
        numberText.setText(numberLabel);
        TextView avatarText = (TextView) findViewById(R.id.avatar_initial);
        avatarText.setText(Contacts.initialOf(contactName));
    }

    @Override
    public void onDestroy() {
        // Stays null when onCreate returned early, and then nothing was registered. Removing the
        // listener stops the hub from calling into a destroyed activity.
        Function1 listener = this.incomingCallListener;
        if (listener != null) {
            ConnectionHub.listeners.remove(listener);
        }
        super.onDestroy();
    }
}
