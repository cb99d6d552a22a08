package app.dialer;

import app.ui.Notices;

import dev.dradavan.app.MainActivity;

public final class ContactAction implements D2.a_2 {
	public final   int mode;
	public final MainActivity activity;
	public final Favourite task;

	public ContactAction(MainActivity activity, Favourite task, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.task = task;
	}

	@Override
	public final Object a() {
		o2.u_2 result = o2.u_2.a;

		MainActivity activity = this.activity;
		Favourite contact = this.task;
		switch (this.mode) {
			case 0:
				activity.startCall(contact.number);
				break;
			default:
				// The entry is removed by number first, so the reload below no longer lists it.
				SpeedDialStore.INSTANCE.removeEntry(activity, contact.number);
				String message = activity.getString(2131820828);
				E2.h.d(message, "getString(...)");

				Notices.show(activity, message, false);
				activity.loadSpeedDial();
		}

		return result;
	}
}
