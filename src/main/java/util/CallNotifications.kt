/*
 * Builds and posts the ongoing-call notification, with a collapsed and an expanded custom layout.
 * showCallNotification fills both layouts with a running timer and the mute and speaker buttons,
 * then passes them to showOngoingCallNotification. That function adds the name, the number and the
 * hang-up button, makes sure the low-importance channel exists, and posts under id 4. Every button
 * is a broadcast PendingIntent from callAction, aimed at IncomingCallActionReceiver and keyed by
 * its action string. Posting again under id 4 replaces the earlier notification, so calling
 * showCallNotification again refreshes the labels.
 */
package util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import dev.dradavan.app.IncomingCallActionReceiver
import dev.dradavan.app.MainActivity
import dev.dradavan.app.R

/** The ongoing-call notification (id 4) of an active call: timer, mute, speaker and hang-up. */
fun showCallNotification(context: Context, display: String, number: String, sinceMillis: Long, muted: Boolean, speaker: Boolean) {
    // Moves the call start from wall-clock time to the elapsedRealtime clock that the chronometer
    // counts from. For example, with elapsedRealtime at 500000 and the call begun 90000 ms ago,
    // base is 410000 and the timer shows 1:30.
    val base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - sinceMillis)
    val views = RemoteViews(context.packageName, R.layout.notification_call)
    val bigViews = RemoteViews(context.packageName, R.layout.notification_call_big)
    // Both layouts get the same timer and buttons, so the controls work whether the notification
    // is collapsed or expanded.
    for (v in listOf(views, bigViews)) {
        v.setChronometer(R.id.notif_call_timer, base, null, true)
        // The label is chosen from the current state, so it names the opposite action: when muted,
        // the button offers unmute.
        v.setTextViewText(R.id.notif_call_mute, context.getString(if (muted) R.string.call_unmute else R.string.call_mute))
        v.setTextViewText(R.id.notif_call_speaker, context.getString(if (speaker) R.string.call_speaker_off else R.string.call_speaker_on))
        v.setOnClickPendingIntent(R.id.notif_call_mute, callAction(context, IncomingCallActionReceiver.ACTION_TOGGLE_MUTE))
        v.setOnClickPendingIntent(R.id.notif_call_speaker, callAction(context, IncomingCallActionReceiver.ACTION_TOGGLE_SPEAKER))
    }
    // Only the collapsed layout hides the status view; the expanded layout keeps it.
    views.setViewVisibility(R.id.notif_call_status, View.GONE)
    // The call start doubles as the notification's when-time, with the chronometer on.
    showOngoingCallNotification(context, display, number, sinceMillis, true, views, bigViews)
}

/** Posts the ongoing-call notification (id 4) with the given views; hang-up works in both. */
fun showOngoingCallNotification(
    context: Context, display: String, number: String, whenMillis: Long, usesChronometer: Boolean,
    views: RemoteViews, bigViews: RemoteViews
) {
    for (v in listOf(views, bigViews)) {
        v.setTextViewText(R.id.notif_call_name, display)
        v.setOnClickPendingIntent(R.id.notif_call_hang_up, callAction(context, IncomingCallActionReceiver.ACTION_HANG_UP))
    }
    bigViews.setTextViewText(R.id.notif_call_number, number)
    // Creating a channel whose id already exists has no further effect, so doing it on every post
    // is harmless; low importance keeps updates silent.
    val channel = NotificationChannel("dradavan_ongoing_calls", context.getString(R.string.channel_ongoing_calls), NotificationManager.IMPORTANCE_LOW)
    // If the NotificationManager service is unavailable, channel creation is skipped and posting
    // still goes ahead.
    context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    // The flags let a tap bring an existing main screen to the front rather than stack a new one.
    val open = Intent(context, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    // Request code 4 matches notification id 4.
    val notification = NotificationCompat.Builder(context, channel.id)
        .setSmallIcon(android.R.drawable.sym_action_call)
        .setContentTitle(display)
        .setContentText(context.getString(R.string.call_ongoing))
        .setCustomContentView(views)
        .setCustomBigContentView(bigViews)
        .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .setWhen(whenMillis)
        .setUsesChronometer(usesChronometer)
        .setContentIntent(PendingIntent.getActivity(context, 4, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        .build()
    // A SecurityException from notify is swallowed, so a refused permission never fails the call.
    try {
        NotificationManagerCompat.from(context).notify(4, notification)
    } catch (e: SecurityException) {
        // Notifications not allowed: the in-app panel still shows the call.
    }
}

/** A broadcast to IncomingCallActionReceiver with the given action (the notifications' buttons). */
fun callAction(context: Context, action: String): PendingIntent =
    PendingIntent.getBroadcast(
        context, action.hashCode(), Intent(context, IncomingCallActionReceiver::class.java).setAction(action),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
