package app.dialer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.materialswitch.MaterialSwitch;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.SettingsActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Status listener that hands each new status to the owning activity's UI thread: mode 0 for the
// main screen's ringing banner, mode 1 for the Tor controls on the settings screen.
public final class StatusCallback implements Function1 {
	public final int mode;

	public final AppCompatActivity context;

	public final TextView statusView;

	public final TextView switchView;

	public final Object anchor;

	public final View extra;

	public StatusCallback(MainActivity mainActivity, TextView nameView, TextView numberView, TextView initialView, View banner) {
		// mode is fixed by the constructor used, and the fields change type with it: anchor and
		// extra hold different kinds of object in each mode.
		this.mode = 0;
		this.context = mainActivity;
		this.statusView = nameView;
		this.switchView = numberView;
		this.anchor = initialView;
		this.extra = banner;
	}

	public StatusCallback(SettingsActivity settingsActivity, MaterialSwitch materialSwitch, Ref.ObjectRef state, TextView textView, Button button) {
		this.mode = 1;
		this.context = settingsActivity;
		this.switchView = materialSwitch;
		this.anchor = state;
		this.statusView = textView;
		this.extra = button;
	}

	@Override
	public Object invoke(Object value) {
		Unit unit = Unit.INSTANCE;
		Object anchor = this.anchor;
		AppCompatActivity context = this.context;
		switch (this.mode) {
			case 0: {
				String caller = (String) value;
				MainActivity activity = (MainActivity) context;
				// The caller can arrive on any thread, so the views are touched only inside the
				// task run on the UI thread.
				activity.runOnUiThread(new UiUpdateTask(extra, statusView, switchView, (TextView) anchor, activity, caller));
				return unit;
			}
			default: {
				TorState torState = (TorState) value;
				// Mode 1 expects a TorState; a String passed here fails the cast.
				Intrinsics.checkNotNullParameter(torState, "status");
				final SettingsActivity settingsActivity = (SettingsActivity) context;
				final MaterialSwitch materialSwitch = (MaterialSwitch) switchView;
				final Ref.ObjectRef state = (Ref.ObjectRef) anchor;
				final TextView textView = statusView;
				final Button button = (Button) extra;
				settingsActivity.runOnUiThread(new UiUpdateTask(state, torState, button, textView, materialSwitch, settingsActivity));
				return unit;
			}
		}
	}
}
