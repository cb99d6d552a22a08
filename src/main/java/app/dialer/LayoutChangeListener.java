package app.dialer;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import dev.dradavan.app.MainActivity;

// Mode 0 refreshes the main screen's fast scroller when the view's height changes; any other mode
// makes a carousel re-layout when the view's bounds change.
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
	public final Object target;
	public final int mode;

	public LayoutChangeListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Object target = this.target;
		switch (this.mode) {
			case 0: {
				// Only a height change refreshes the scroller; width changes or pure moves do not.
				if (bottom - top != oldBottom - oldTop) {
					// View height changed.
					((MainActivity) target).updateContactsFastScroller();
				}
				return;
			} default: {
				final CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) target;
				if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
					// Deferred to a later main-loop pass instead of running inside the current
					// layout callback.
					view.post(carouselLayoutManager::requestLayout);
				}
				return;
			}
		}
	}
}
