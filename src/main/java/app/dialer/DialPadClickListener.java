package app.dialer;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import dev.dradavan.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.util.CallUtils;
import runtime.AppRuntime;

// Click wiring for the dial pad. Mode 0 inserts the payload text at the cursor; any other mode
// places a call for what has been typed, or starts a name lookup when it is not a phone number.
public final class DialPadClickListener implements View.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final EditText input;
	public final Object payload;

	public DialPadClickListener(MainActivity activity, EditText input, Object payload, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.input = input;
		this.payload = payload;
	}

	// Replaces the current selection (or inserts at the cursor) with the given text.
	private void applyKeypadInput(View v, String text) {
		EditText input = this.input;
		Editable editable = input.getText();
		int start = input.getSelectionStart();
		int selStart = start;
		// Selection indices are -1 when the field has no cursor; both are clamped to 0 so the text
		// goes at the start.
		if (start < 0) {
			selStart = 0;
		}
		int end = input.getSelectionEnd();

		// Start index inclusive, end index exclusive.
		int selEnd = end;
		if (end < 0) {
			selEnd = 0;
		}
		// A selection dragged right to left has start after end, so min/max puts them in order for
		// replace.
		editable.replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), text);
	}

	@Override
	public void onClick(View digitButton) {
		switch (mode) {
			case 0: {
				applyKeypadInput(digitButton, (String) payload);
				return;
			} default: {
				MainActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(activity, "context");
				String number = activity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("my_number", null);
				String typed = StringsKt.trim(input.getText().toString()).toString();
				if (number == null || number.length() == 0 || typed.length() == 0) {
					// No own number saved yet, or nothing typed: the tap is ignored.
				} else if (!activity.hasAllPermissions()) {
					// 1001 identifies this request in the permission result; the tap itself places
					// no call.
					ActivityCompat.requestPermissions(activity, activity.requiredPermissions.toArray(new String[0]), 1001);
				} else {
					// A phone-number-shaped string is called directly; anything else is looked up by name first.
					String raw = StringsKt.trim(typed).toString();
					StringBuilder digits = new StringBuilder();
					for (int i = 0; i < raw.length(); i++) {
						char c = raw.charAt(i);
						// Separators are dropped before the check, e.g. "+1 (555) 010-2000"
						// becomes "+15550102000".
						if (c == ' ' || c == '-' || c == '(' || c == ')' || c == '.') {
						} else {
							digits.append(c);
						}
					}
					String digitString = digits.toString();
					int length = digitString.length();
					// In this mode the payload must be a TextView; mode 0 casts it to String
					// instead.
					TextView statusView = (TextView) payload;
					boolean looksLikePhoneNumber = false;
					if (length > 0) {
						int i = 0;
						boolean allPhoneChars = true;
						while (true) {
							if (i >= digitString.length()) {
								looksLikePhoneNumber = allPhoneChars;
								break;
							}
							char c = digitString.charAt(i);
							if (Character.isDigit(c) || c == '+') {
								i++;
							} else {
								allPhoneChars = false;
								break;
							}
						}
					}
					// A string of only '+', such as "+" or "++", passes the character check but
					// has no digit, so it falls through to the name lookup.
					if (looksLikePhoneNumber) {
						boolean hasDigit = false;
						int i = 0;
						while (true) {
							if (i >= digitString.length()) {
								break;
							} else if (Character.isDigit(digitString.charAt(i))) {
								hasDigit = true;
								break;
							} else {
								i++;
							}
						}
						if (hasDigit) {
							// The trimmed typed text, separators included, is passed on here, not
							// digitString.
							activity.placeCall(CallUtils.normalizeNumber(activity, typed));
							statusView.setText("Placing secure call\u2026");
							return;
						}
					}
					statusView.setText("Looking up \"" + typed + "\"\u2026");
					LookupCallback callback = new LookupCallback(statusView, activity, typed);
					AppRuntime.runAsync("dradavan-name-lookup", new AsyncRequest(activity, callback, typed));
				}
				return;
			}
		}
	}
}
