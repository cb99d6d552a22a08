/*
 * Handles an action on a contact row. Mode 0 calls the contact's number, and every other mode
 * toggles the contact in speed dial.
 */
package app.dialer;

import dev.dradavan.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0 {
	public final   int mode;
	public final MainActivity activity;
	public final   Contact contact;

	public MainActivityAction(MainActivity activity, Contact contact, int mode) {
		this.mode = mode;

		this.activity = activity;
		this.contact  = contact;
	}

	@Override
	public final Object invoke() {
		Unit result = Unit.INSTANCE;

		MainActivity activity = this.activity;
		Contact contact = this.contact;
		switch (this.mode) {
			default:
				ContactLoader loader;
				String number = contact.number;
				// A new ContactLoader built with mode 5 is handed to toggleSpeedDialEntry along
				// with the number and name.
				loader = new ContactLoader(activity, 5);
				activity.toggleSpeedDialEntry(number, contact.name, loader);
				break;
			case 0:
				activity.startCall(contact.number);
				break;
		}

		return result;
	}
}
