package app.dialer;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import dev.dradavan.app.MainActivity;

// Long-press on the keypad's `+` key: inserts "+" at the cursor, replacing any selection.
public final class PlusLongClickListener implements View.OnLongClickListener {
	public final MainActivity activity;
	public final EditText input;

	public PlusLongClickListener(MainActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public boolean onLongClick(View v) {
		EditText input = this.input;
		Editable editable = input.getText();
		int start = input.getSelectionStart();
		int selStart = start;
		// A selection index of -1 means there is no cursor; it is clamped to 0 so "+" goes at the
		// start.
		if (start < 0) {
			selStart = 0;
		}
		int end = input.getSelectionEnd();

		// Start index inclusive, end index exclusive.
		int selEnd = end;
		if (end < 0) {
			selEnd = 0;
		}
		// min/max also handles a selection made right to left.
		editable.replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), "+");
		// Returning true consumes the long press.
		return true;
	}
}
