/*
 * Cancels one notification chosen by the sender's int extra. The -1 default stands for an absent
 * extra, and then nothing is cancelled.
 */
package dev.dradavan.app;

import androidx.core.app.NotificationManagerCompat;

import app.dialer.PlaceholderHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the notification whose id is passed in [EXTRA_NOTIFICATION_ID].
 */
public final class NotificationDismissReceiver extends BroadcastReceiver {

    public static final String EXTRA_NOTIFICATION_ID = "dev.dradavan.app.EXTRA_NOTIFICATION_ID";

    public static final PlaceholderHolder Companion = new PlaceholderHolder();

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        if (id != -1) {
            NotificationManagerCompat.from(context).cancel(id);
        }
    }
}
