package app.dialer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.PendingAction;

import dev.dradavan.app.AlphabetFastScroller;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.MiniScrollBar;

import java.util.Locale;

/**
 * Keeps a scroll indicator in step with a RecyclerView. The kind passed in decides how target is
 * cast: 0 expects a MiniScrollBar, 1 a MainActivity, and any other value an f0.u_2. A mismatched
 * pair throws ClassCastException on the first scroll.
 */
public final class ScrollSyncListener extends f0.X_2 {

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

    public final void b(RecyclerView recyclerView, int dx, int dy) {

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

                    f0.U_2 layoutManager = recyclerView.getLayoutManager();

                    // Any other layout manager yields no first position and so no label.
                    LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;

                    Integer firstPosition = linearLayoutManager != null ? Integer.valueOf(linearLayoutManager.N0()) : null;

                    String str = null;

                    if (firstPosition != null) {

                        int position = firstPosition.intValue();

                        AlphabetFastScroller alphabetFastScroller2 = mainActivity.contactsFastScroller;

                        D2.l_2 labelForPosition = alphabetFastScroller2.getLabelForPosition();

                        str = labelForPosition != null ? (String) labelForPosition.j(position) : null;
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
                            float thumbHeight = l3.l_2.j(alphabetFastScroller3.visibleFraction * alphabetFastScroller3.getHeight(), alphabetFastScroller3.minThumbHeight, alphabetFastScroller3.getHeight());

                            // The label follows the thumb's centre. For example, height 1000,
                            // thumb 200 and scrollFraction 0.5 give 0.5 * 800 + 100 = 500.
                            alphabetFastScroller3.touchY = (alphabetFastScroller3.scrollFraction * (alphabetFastScroller3.getHeight() - thumbHeight)) + (thumbHeight / 2);

                            alphabetFastScroller3.invalidate();

                            // The earlier callback is removed first so only one stays queued, and
                            // each scroll restarts the 700 ms delay.
                            PendingAction previousAction = alphabetFastScroller3.pendingCallback;

                            if (previousAction != null) {

                                alphabetFastScroller3.removeCallbacks(previousAction);
                            }

                            PendingAction hideAction = new PendingAction(1, alphabetFastScroller3);

                            alphabetFastScroller3.pendingCallback = hideAction;

                            alphabetFastScroller3.postDelayed(hideAction, 700L);
                        }
                    }
                }

                return;

            default:

                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();

                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();

                f0.u_2 scroller = (f0.u_2) this.target;

                int verticalRange = scroller.s.computeVerticalScrollRange();

                int verticalLength = scroller.r;

                // Each axis counts only when its range exceeds its visible length. When neither
                // does, the scroller is switched to state 0 if it isn't there already.
                scroller.t = verticalRange - verticalLength > 0 && verticalLength >= scroller.a;

                int horizontalRange = scroller.s.computeHorizontalScrollRange();

                int horizontalLength = scroller.q;

                scroller.u = horizontalRange - horizontalLength > 0 && horizontalLength >= scroller.a;

                if (!scroller.t && !scroller.u) {

                    if (scroller.v != 0) {

                        scroller.f(0);
                    }

                    return;
                }

                if (scroller.t) {

                    float verticalLengthF = verticalLength;

                    scroller.l = (int) (((computeVerticalScrollOffset + (verticalLengthF / 2.0f)) * verticalLengthF) / verticalRange);

                    scroller.k = Math.min(verticalLength, (verticalLength * verticalLength) / verticalRange);
                }

                if (scroller.u) {

                    float horizontalLengthF = horizontalLength;

                    scroller.o = (int) (((computeHorizontalScrollOffset + (horizontalLengthF / 2.0f)) * horizontalLengthF) / horizontalRange);

                    scroller.n = Math.min(horizontalLength, (horizontalLength * horizontalLength) / horizontalRange);
                }

                int state = scroller.v;

                // Only states 0 and 1 move to 1; any other state is left as it is.
                if (state == 0 || state == 1) {

                    scroller.f(1);
                }

                return;
        }
    }
}
