/*
 * Defers one of two UI updates to a Runnable, each with its own constructor that fixes the mode.
 * Mode 0 fills the main screen's peer header for a caller. Mode 1 applies a Tor state to the
 * settings screen's button, label and switch. Fields are shared between modes, so what each holds,
 * and what run casts it back to, depends on the constructor used.
 */
package app.dialer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.materialswitch.MaterialSwitch;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.SettingsActivity;

import kotlin.jvm.internal.Ref;

public final class UiUpdateTask implements Runnable {
	public final     int    mode;
	public final TextView   label;
	public final     View   button;
	public final   Object    owner;
	public final TextView statusView;
	public final   Object   payload;
	public final AppCompatActivity target;

	public UiUpdateTask(View banner, TextView nameView, TextView numberView, TextView initialView, MainActivity mainActivity, String caller) {
		this.mode = 0;
		this.payload    = caller;
		this.target     = mainActivity;
		this.label      = nameView;
		this.statusView = numberView;
		// In mode 0, owner holds the initial view, which run casts back to TextView.
		this.owner      = initialView;
		this.button     = banner;
	}

	public UiUpdateTask(Ref.ObjectRef owner, TorState payload, Button button, TextView label, MaterialSwitch  torSwitch, SettingsActivity target) {
		this.mode = 1;
		this.payload    = payload;
		this.target     = target;
		// In mode 1, statusView holds the Tor switch, which run casts back to MaterialSwitch.
		this.statusView = torSwitch;
		this.owner      = owner;
		this.label      = label;
		this.button     = button;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0:
				MainActivity.bindPeerHeader(
					this.button, this.label, this.statusView, (TextView)this.owner, (MainActivity)this.target, (String)this.payload
				);
				break;
			// The constructors set only modes 0 and 1, so the default branch is always the
			// settings update.
			default:
				SettingsActivity.updateTorState((Ref.ObjectRef)this.owner, (TorState)this.payload, (Button)this.button, this.label, (MaterialSwitch )this.statusView, (SettingsActivity)this.target);
		}
	}
}
