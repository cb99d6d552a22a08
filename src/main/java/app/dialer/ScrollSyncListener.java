package app.dialer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import dev.dradavan.app.AlphabetFastScroller;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.MiniScrollBar;

import java.util.Locale;

/**
 * Keeps a scroll indicator in step with a RecyclerView. The kind passed in decides how target is
 * cast: 0 expects a MiniScrollBar and 1 a MainActivity. A mismatched
 * pair throws ClassCastException on the first scroll.
 */
public final class ScrollSyncListener extends RecyclerView.OnScrollListener {

    public final int kind;

    public final Object target;

    public ScrollSyncListener(int i, Object obj) {

        this.kind = i;

        this.target = obj;
    }

    /**
     * Runs on every scroll step, so each branch recomputes its state from the view's current
     * offset, extent and range rather than adding up dx and dy.
     */
    @Override

    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        switch (this.kind) {

            case 0:

                ((MiniScrollBar) this.target).updateScrollMetrics(recyclerView.computeVerticalScrollOffset(), recyclerView.computeVerticalScrollExtent(), recyclerView.computeVerticalScrollRange());

                return;

            case 1:

                MainActivity mainActivity = (MainActivity) this.target;

                AlphabetFastScroller alphabetFastScroller = mainActivity.contactsFastScroller;

                int scrollOffset = recyclerView.computeVerticalScrollOffset();

                int computeVerticalScrollExtent = recyclerView.computeVerticalScrollExtent();

                int computeVerticalScrollRange = recyclerView.computeVerticalScrollRange();

                alphabetFastScroller.updateScrollMetrics(scrollOffset, computeVerticalScrollExtent, computeVerticalScrollRange);

                // Only vertical movement shows the letter label. A pass with dy 0 updates the
                // metrics but leaves the label alone.
                if (dy != 0) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    // Any other layout manager yields no first position and so no label.
                    LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;

                    Integer firstPosition = linearLayoutManager != null ? Integer.valueOf(linearLayoutManager.findFirstVisibleItemPosition()) : null;

                    String str = null;

                    if (firstPosition != null) {

                        int position = firstPosition.intValue();

                        AlphabetFastScroller alphabetFastScroller2 = mainActivity.contactsFastScroller;

                        kotlin.jvm.functions.Function1 labelForPosition = alphabetFastScroller2.getLabelForPosition();

                        str = labelForPosition != null ? (String) labelForPosition.invoke(position) : null;
                    }

                    if (str != null) {

                        AlphabetFastScroller alphabetFastScroller3 = mainActivity.contactsFastScroller;

                        if (alphabetFastScroller3.itemCount > 0) {

                            alphabetFastScroller3.isDragging = true;

                            // An empty label becomes "?". Uppercasing with Locale.ROOT keeps the
                            // letter the same on every device locale.
                            if (str.length() <= 0) {

                                str = null;
                            }

                            if (str != null) {

                                str = str.toUpperCase(Locale.ROOT);
                            } else {

                                str = "?";
                            }

                            alphabetFastScroller3.currentLabel = str;

                            // thumb height clamped between the minimum and the view height
                            float thumbHeight = kotlin.ranges.RangesKt.coerceIn(alphabetFastScroller3.visibleFraction * alphabetFastScroller3.getHeight(), alphabetFastScroller3.minThumbHeight, alphabetFastScroller3.getHeight());

                            // The label follows the thumb's centre. For example, height 1000,
                            // thumb 200 and scrollFraction 0.5 give 0.5 * 800 + 100 = 500.
                            alphabetFastScroller3.touchY = (alphabetFastScroller3.scrollFraction * (alphabetFastScroller3.getHeight() - thumbHeight)) + (thumbHeight / 2);

                            alphabetFastScroller3.invalidate();

                            // The earlier callback is removed first so only one stays queued, and
                            // each scroll restarts the 700 ms delay.
                            Runnable previousAction = alphabetFastScroller3.pendingCallback;

                            if (previousAction != null) {

                                alphabetFastScroller3.removeCallbacks(previousAction);
                            }

                            Runnable hideAction = alphabetFastScroller3::hideBubble;

                            alphabetFastScroller3.pendingCallback = hideAction;

                            alphabetFastScroller3.postDelayed(hideAction, 700L);
                        }
                    }
                }

                return;

        }
    }
}
