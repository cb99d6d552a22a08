/*
 * Refreshes the mini scroll bar whenever the observed view's height changes during a layout pass.
 */
package app.dialer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dev.dradavan.app.MainActivity;
import dev.dradavan.app.MiniScrollBar;

public final class ScrollBarLayoutListener implements View.OnLayoutChangeListener {
	public final MainActivity activity;
	public final RecyclerView recyclerView;
	public final MiniScrollBar scrollBar;

	public ScrollBarLayoutListener(MainActivity activity, RecyclerView recyclerView, MiniScrollBar scrollBar) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.scrollBar = scrollBar;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a height change triggers a refresh. For example, a width change from 300 to 400
		// with equal heights leaves the bar untouched.
		if (bottom - top != oldBottom - oldTop) {
			// getClass only forces a null check on activity, because updateScrollBar is static.
			activity.getClass();
			MainActivity.updateScrollBar(recyclerView, this.scrollBar);
		}
	}
}
