package app.dialer;

import android.widget.Toast;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.R;

public final class ContactAction implements kotlin.jvm.functions.Function0 {
	public final   int mode;
	public final MainActivity activity;
	public final Favourite task;

	public ContactAction(MainActivity activity, Favourite task, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.task = task;
	}

	@Override
	public final Object invoke() {
		kotlin.Unit result = kotlin.Unit.INSTANCE;

		MainActivity activity = this.activity;
		Favourite contact = this.task;
		switch (this.mode) {
			case 0:
				activity.startCall(contact.number);
				break;
			default:
				// The entry is removed by number first, so the reload below no longer lists it.
				SpeedDialStore.INSTANCE.omit(activity, contact.number);
				String message = activity.getString(R.string.speed_dial_removed);
				kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(...)");

				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				activity.loadSpeedDial();
		}

		return result;
	}
}
