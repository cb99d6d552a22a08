package app.dialer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewVisibilityTask implements Runnable {
	public final int mode;
	public final View view;

	public ViewVisibilityTask(View view, int mode) {
		this.mode = mode;
		this.view = view;
	}

	@Override
	public final void run() {
		View view = this.view;
		// Mode 0 hides the view. Any other mode asks the input method to show the
		// soft keyboard for it.
		switch (this.mode) {
			case 0:
				view.setVisibility(View.GONE);
				return;
			default:
				Object service = view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				((InputMethodManager)service).showSoftInput(view, 0);
		}
	}
}
