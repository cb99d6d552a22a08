/*
 * Carries out notification button actions. Mute, speaker and hang-up act on the connection stored
 * in ActiveCall. Any other action falls through to the ringing connection stored in ConnectionHub,
 * where answer and decline are handled. Each action string is matched by its hash code and then
 * confirmed with equals.
 */
package dev.dradavan.app;

import androidx.core.app.NotificationManagerCompat;

import app.runtime.ActiveCall;

import app.dialer.ConnectionHub;
import dialer.IncomingCallActions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the call notification action buttons: mute, speaker and hang-up for the active call,
 * answer and decline for the ringing one.
 */
public final class IncomingCallActionReceiver extends BroadcastReceiver {

    public static final String ACTION_TOGGLE_MUTE = "dev.dradavan.app.action.TOGGLE_MUTE";

    public static final String ACTION_TOGGLE_SPEAKER = "dev.dradavan.app.action.TOGGLE_SPEAKER";

    public static final String ACTION_HANG_UP = "dev.dradavan.app.action.HANG_UP_CALL";

    public static final String ACTION_ANSWER = "dev.dradavan.app.action.ANSWER_CALL";

    public static final String ACTION_DECLINE = "dev.dradavan.app.action.DECLINE_CALL";

    public static final IncomingCallActions Companion = new IncomingCallActions();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action.hashCode()) {
                case -387833861:
                    if (action.equals("dev.dradavan.app.action.TOGGLE_MUTE")) {
                        // With no active call the toggle does nothing. Otherwise it flips the
                        // connection's current mute state.
                        DradavanConnection connection = ActiveCall.connection;
                        if (connection == null) return;
                        connection.setMuted(!connection.isMuted());
                        return;
                    }
                    break;
                case 376484541:
                    if (action.equals("dev.dradavan.app.action.TOGGLE_SPEAKER")) {
                        DradavanConnection connection = ActiveCall.connection;
                        if (connection == null) return;
                        connection.setSpeakerphone(!connection.isSpeakerOn());
                        return;
                    }
                    break;
                case 1275394494:
                    if (action.equals("dev.dradavan.app.action.HANG_UP_CALL")) {
                        DradavanConnection connection = ActiveCall.connection;
                        if (connection != null) {
                            connection.onDisconnect();
                        }
                        // Notification 4 is cancelled even when no active connection exists.
                        NotificationManagerCompat.from(context).cancel(4);
                        return;
                    }
                    break;
            }
        }
        // Answer / decline act on the ringing connection
        DradavanConnection ringingConnection = ConnectionHub.connection;
        // With no ringing connection, nothing below runs, including the cancel(3) call.
        if (ringingConnection == null) {
            return;
        }
        String action2 = intent.getAction();
        if (action2 != null) {
            switch (action2.hashCode()) {
                case -54135274:
                    if (action2.equals("dev.dradavan.app.action.ANSWER_CALL")) {
                        ringingConnection.onAnswer();
                        break;
                    }
                    break;
                case 1955902768:
                    if (action2.equals("dev.dradavan.app.action.DECLINE_CALL")) {
                        ringingConnection.onReject();
                        break;
                    }
                    break;
            }
        }
        // Runs for every action that reaches this point while a call is ringing, including
        // unrecognised ones, so notification 3 is cancelled even when nothing was answered or
        // declined.
        NotificationManagerCompat.from(context).cancel(3);
    }
}
