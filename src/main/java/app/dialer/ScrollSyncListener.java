/*
 * Feeds RecyclerView scroll positions to a scroll indicator. Every callback passes the view's
 * offset, extent and range to the target's updateScrollMetrics. For the contacts list, vertical
 * movement also shows a letter bubble for the first visible row and schedules it to hide 700 ms
 * later, with each new scroll replacing the pending hide.
 */
package app.dialer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import dev.dradavan.app.AlphabetFastScroller;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.MiniScrollBar;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/**
 * Keeps a scroll indicator in step with a RecyclerView. The kind passed in decides how target is
 * cast: 0 expects a MiniScrollBar and 1 a MainActivity. A mismatched
 * pair throws ClassCastException on the first scroll.
 */
public final class ScrollSyncListener extends RecyclerView.OnScrollListener {

    public final int kind;

    public final Object target;

    public ScrollSyncListener(int kind, Object target) {

        this.kind = kind;

        this.target = target;
    }

    @Override

    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Any kind other than 0 or 1 falls through the switch and does nothing.
        switch (this.kind) {

            case 0:

                ((MiniScrollBar) this.target).updateScrollMetrics(recyclerView.computeVerticalScrollOffset(), recyclerView.computeVerticalScrollExtent(), recyclerView.computeVerticalScrollRange());

                return;

            case 1:

                MainActivity mainActivity = (MainActivity) this.target;

                AlphabetFastScroller alphabetFastScroller = mainActivity.contactsFastScroller;

                int scrollOffset = recyclerView.computeVerticalScrollOffset();

                int scrollExtent = recyclerView.computeVerticalScrollExtent();

                int scrollRange = recyclerView.computeVerticalScrollRange();

                alphabetFastScroller.updateScrollMetrics(scrollOffset, scrollExtent, scrollRange);

                // RecyclerView also calls onScrolled with zero deltas after layout changes; this
                // check keeps those calls from popping the bubble.
                if (dy != 0) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    // Position lookups need a LinearLayoutManager; with any other manager no label
                    // is produced and no bubble shows.
                    LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;

                    Integer firstPosition = linearLayoutManager != null ? Integer.valueOf(linearLayoutManager.findFirstVisibleItemPosition()) : null;

                    String label = null;

                    if (firstPosition != null) {

                        int position = firstPosition.intValue();

                        Function1 labelForPosition = mainActivity.contactsFastScroller.getLabelForPosition();

                        label = labelForPosition != null ? (String) labelForPosition.invoke(position) : null;
                    }

                    if (label != null) {

                        AlphabetFastScroller fastScroller = mainActivity.contactsFastScroller;

                        // An empty list gets metrics but never a bubble.
                        if (fastScroller.itemCount > 0) {

                            fastScroller.isDragging = true;

                            // An empty label is shown as "?". Locale.ROOT keeps uppercasing
                            // independent of the device language, so i does not become a dotted
                            // capital under a Turkish locale.
                            if (label.length() <= 0) {

                                label = null;
                            }

                            if (label != null) {

                                label = label.toUpperCase(Locale.ROOT);
                            } else {

                                label = "?";
                            }

                            fastScroller.currentLabel = label;

                            // thumb height clamped between the minimum and the view height
                            float thumbHeight = RangesKt.coerceIn(fastScroller.visibleFraction * fastScroller.getHeight(), fastScroller.minThumbHeight, fastScroller.getHeight());

                            // Centers the bubble on the thumb. With height 1000, visibleFraction
                            // 0.2 and a smaller minimum, the thumb is 200, and scrollFraction 0.5
                            // gives 0.5 * 800 + 100 = 500.
                            fastScroller.touchY = (fastScroller.scrollFraction * (fastScroller.getHeight() - thumbHeight)) + (thumbHeight / 2);

                            fastScroller.invalidate();

                            // Removing the earlier hide means only the latest timer runs, so
                            // steady scrolling keeps the bubble up until 700 ms after the last
                            // movement.
                            Runnable previousAction = fastScroller.pendingCallback;

                            if (previousAction != null) {

                                fastScroller.removeCallbacks(previousAction);
                            }

                            Runnable hideAction = fastScroller::hideBubble;

                            fastScroller.pendingCallback = hideAction;

                            fastScroller.postDelayed(hideAction, 700L);
                        }
                    }
                }

                return;

        }
    }
}
