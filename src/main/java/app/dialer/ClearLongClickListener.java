package app.dialer;

import android.view.View;
import android.widget.EditText;

// Long-click wiring: mode 0 clears an EditText; any other mode runs the target's long-click action.
public final class ClearLongClickListener implements View.OnLongClickListener {
	public final int mode;
	public final Object payload;

	public ClearLongClickListener(int mode, Object payload) {
		this.mode = mode;
		this.payload = payload;
	}

	@Override
	public boolean onLongClick(View v) {
		Object target = this.payload;
		switch (mode) {
			case 0: {
				((EditText) target).setText("");
				return true;
			}
			default: {
				((PersonRow) target).onLongClick.invoke();
				// Both modes consume the long press.
				return true;
			}
		}
	}
}
