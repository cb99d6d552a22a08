/*
 * One listener is built per button, and the mode fixed at construction picks the branch for every
 * tap. Answer and reject read ConnectionHub.connection at tap time, so a connection set after the
 * listener was built is still reached.
 */
package app.dialer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;
import dev.dradavan.app.SettingsActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.app.NotificationManagerCompat;

// Click wiring for the main screen's action buttons: settings, answer, reject, the settings tab
// shortcut, and a confirmation dialog.
public final class ActionClickListener implements View.OnClickListener {
	public final int mode;
	public final MainActivity activity;

	public ActionClickListener(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(View actionButton) {
		// Modes 0 to 3 are matched exactly; any other value, negative ones included, opens the
		// clear-call-log confirmation.
		switch (mode) {
			case 0: {
				MainActivity activity = this.activity;
				// This goes through the activity's settingsLauncher, while mode 3 opens the same
				// screen with a plain startActivity.
				activity.settingsLauncher.launch(new Intent(activity, SettingsActivity.class));
				return;
			} case 1: {
				MainActivity activity = this.activity;
				DradavanConnection dradavanConnection = ConnectionHub.connection;
				// With no active connection the answer is skipped, but the notification below is
				// still cancelled.
				if (dradavanConnection != null) {
					dradavanConnection.onAnswer();
				}
				Intrinsics.checkNotNullParameter(activity, "context");
				// Mode 2 cancels the same notification id 3 after a reject.
				NotificationManagerCompat.from(activity).cancel(3);
				return;
			} case 2: {
				MainActivity activity = this.activity;
				DradavanConnection dradavanConnection2 = ConnectionHub.connection;
				if (dradavanConnection2 != null) {
					dradavanConnection2.onReject();
				}
				Intrinsics.checkNotNullParameter(activity, "context");
				NotificationManagerCompat.from(activity).cancel(3);
				return;
			} case 3: {
				Context context = this.activity;
				// Tab index 1 is passed under the key dradavan.settings.initialTab.
				context.startActivity(new Intent(context, SettingsActivity.class).putExtra("dradavan.settings.initialTab", 1));
				return;
			} default: {
				MainActivity activity = this.activity;
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder((Context) activity);
				builder.setTitle(R.string.clear_call_log_title);
				builder.setMessage(R.string.clear_call_log_message);
				// A null listener means Cancel only dismisses the dialog.
				builder.setNegativeButton(android.R.string.cancel, null);
				DialogConfirmListener onClickListener = new DialogConfirmListener(activity);
				builder.setPositiveButton(R.string.clear_call_log_confirm, onClickListener);
				builder.create().show();
				return;
			}
		}
	}
}
