/*
 * Handles an action on a speed-dial favourite. Mode 0 calls its number; any other mode removes it
 * from speed dial, shows a short toast and reloads the list.
 */
package app.dialer;

import android.widget.Toast;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ContactAction implements Function0 {
	public final   int mode;
	public final MainActivity activity;
	public final Favourite favourite;

	public ContactAction(MainActivity activity, Favourite favourite, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.favourite = favourite;
	}

	@Override
	public final Object invoke() {
		Unit result = Unit.INSTANCE;

		MainActivity activity = this.activity;
		Favourite favourite = this.favourite;
		switch (this.mode) {
			case 0:
				activity.startCall(favourite.number);
				break;
			default:
				SpeedDialStore.INSTANCE.omit(activity, favourite.number);
				String message = activity.getString(R.string.speed_dial_removed);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");

				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				// The reload follows the omit, so the refreshed list no longer shows the removed
				// favourite.
				activity.loadSpeedDial();
		}

		return result;
	}
}
