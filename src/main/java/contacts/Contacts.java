package contacts;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.dialer.ConnectionHub;
import dev.dradavan.app.IncomingCallActionReceiver;
import dev.dradavan.app.IncomingCallActivity;
import dev.dradavan.app.R;

import kotlin.Pair;
import util.CallNotificationsKt;

/** Caller names from the device's contacts. */
public final class Contacts {

    private Contacts() {
    }

    /**
     * The contact's name and the number for a number; a number with no contact gives the number
     * itself as the name and an empty number line.
     */
    public static Pair<String, String> lookupNameAndNumber(Context context, String number) {
        String name = contactName(context, number);
        return name != null ? new Pair<>(name, number) : new Pair<>(number, "");
    }

    /** The first letter of a name, upper-cased, or "#" when it holds none. */
    public static String initialOf(String name) {
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (Character.isLetter(c)) return String.valueOf(Character.toUpperCase(c));
            }
        }
        return "#";
    }

    /** Rings: the incoming-call notification (id 3) with the caller's number. */
    public static void notifyIncomingCall(Integer callId, Context context, String number) {
        postIncomingCall(context, number);
    }

    /** Shows the caller's resolved name on the incoming-call notification, if it still rings. */
    public static void updateIncomingCallName(Integer callId, Context context, String name) {
        if (ConnectionHub.connection == null) return;
        postIncomingCall(context, name);
    }

    /**
     * Full-screen and tap open IncomingCallActivity; the answer and decline buttons go to
     * IncomingCallActionReceiver.
     */
    private static void postIncomingCall(Context context, String caller) {
        NotificationChannel channel = new NotificationChannel("dradavan_incoming_calls",
                context.getString(R.string.channel_incoming_calls), NotificationManager.IMPORTANCE_HIGH);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        Intent screen = new Intent(context, IncomingCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent fullScreen = PendingIntent.getActivity(context, 3, screen, flags);
        Notification notification = new NotificationCompat.Builder(context, channel.getId())
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(context.getString(R.string.call_incoming))
                .setContentText(caller)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(fullScreen)
                .setFullScreenIntent(fullScreen, true)
                .addAction(0, context.getString(R.string.call_decline),
                        CallNotificationsKt.callAction(context, IncomingCallActionReceiver.ACTION_DECLINE))
                .addAction(0, context.getString(R.string.call_answer),
                        CallNotificationsKt.callAction(context, IncomingCallActionReceiver.ACTION_ANSWER))
                .build();
        try {
            NotificationManagerCompat.from(context).notify(3, notification);
        } catch (SecurityException e) {
            // Notifications not allowed: the in-app banner still shows the call.
        }
    }

    private static String contactName(Context context, String number) {
        if (number == null || number.isEmpty()
                || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && !name.isEmpty()) return name;
            }
        } catch (RuntimeException e) {
            // No contacts provider: the number stands for itself.
        }
        return null;
    }
}
