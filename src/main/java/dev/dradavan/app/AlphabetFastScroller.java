/*
 * Draws a scroll-position thumb on the right edge of a list and lets the user drag within a strip
 * there to jump to a position, showing a letter bubble while dragging. The host pushes list state
 * through updateScrollMetrics and supplies two callbacks: labelForPosition turns a position into a
 * label, and onScrollToPosition performs the jump. onTouchEvent decides whether a gesture belongs
 * to the strip and hands each down and move event to handleTouch. handleTouch updates touchY,
 * currentLabel and isDragging, which onDraw reads on the next frame.
 */
package dev.dradavan.app;


import kotlin.jvm.functions.Function1;


import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Collections;
import java.util.Locale;

import kotlin.ranges.RangesKt;

/**
 * Fast-scroller overlay. Draws a thin scroll position indicator on the right edge and, while
 * dragging, a letter bubble showing the label for the position under the finger.
 *
 * <p>Label lookup and scroll dispatch are supplied by the host so this class stays agnostic of
 * the adapter.
 */
public final class AlphabetFastScroller extends View {
    /**
     * Number of list items. While it is zero or negative, onTouchEvent ignores every touch; it is
     * also the range that handleTouch maps a finger position into.
     */
    public int itemCount;

    public Function1 labelForPosition;

    public Function1 onScrollToPosition;

    public boolean isDragging;

    public float touchY;

    /**
     * Runnable that handleTouch removes from this view's message queue at the start of each touch,
     * so an already posted callback cannot run in the middle of a drag.
     */
    public Runnable pendingCallback;

    /**
     * Thumb position from 0 (top) to 1 (bottom), set by updateScrollMetrics.
     */
    public float scrollFraction;

    /**
     * True only for a gesture whose ACTION_DOWN landed in the touch strip; the later move and up
     * events are consumed only while it is set.
     */
    public boolean touchingScrollbar;

    public String currentLabel = "?";

    /**
     * Starts at 1, so before the first metrics arrive the thumb fills the whole height.
     */
    public float visibleFraction = 1.0F;

    public final float density;

    public final float thumbWidth;

    public final float minThumbHeight;

    public final float bubbleRadius;

    public final float touchWidth;

    public final float edgeMargin;

    public final float topPadding;

    public final Paint thumbPaint;

    public final Paint bubblePaint;

    public final Paint textPaint;

    /**
     * Sizes are dp values times density, so at density 3 the touch strip is 120 px wide. The
     * label text is 20sp, so it follows the user's font scale.
     */
    public AlphabetFastScroller(Context context, AttributeSet attr) {
        super(context, attr);
        density = context.getResources().getDisplayMetrics().density;
        thumbWidth = 4 * density;
        minThumbHeight = 40 * density;
        bubbleRadius = 28 * density;
        touchWidth = 40 * density;
        edgeMargin = 12 * density;
        topPadding = 16 * density;
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20.0F, context.getResources().getDisplayMetrics()));
        textPaint = paint;
        // One TypedValue is reused for all three theme lookups; each resolveAttribute overwrites
        // tv.data before the next setColor reads it.
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorSurfaceContainerHighest, tv, true);
        bubblePaint.setColor(tv.data);
        context.getTheme().resolveAttribute(R.attr.colorOnSurface, tv, true);
        textPaint.setColor(tv.data);
        context.getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, tv, true);
        thumbPaint.setColor(tv.data);
    }

    public final int getItemCount() {
        return itemCount;
    }

    public final Function1 getLabelForPosition() {
        return labelForPosition;
    }

    public final Function1 getOnScrollToPosition() {
        return onScrollToPosition;
    }

    public final void setItemCount(int count) {
        itemCount = count;
    }

    public final void setLabelForPosition(Function1 labelForPosition) {
        this.labelForPosition = labelForPosition;
    }

    public final void setOnScrollToPosition(Function1 function) {
        onScrollToPosition = function;
    }

    /**
     * Example: 100 items with 10 visible and the first visible at 45 give visibleFraction 0.1,
     * maxOffset 90 and scrollFraction 0.5. When every item fits, maxOffset is 0 or less, the
     * divisor falls back to 1 and the clamp keeps the fraction in 0..1. An itemCount of 0 leaves
     * the old values in place, which avoids dividing by zero.
     */
    public final void updateScrollMetrics(int firstVisible, int visibleItems, int itemCount) {
        if (itemCount <= 0) {
            return;
        }
        visibleFraction = RangesKt.coerceIn((float) visibleItems / itemCount, 0.0F, 1.0F);
        int maxOffset = itemCount - visibleItems;
        scrollFraction = RangesKt.coerceIn((float) firstVisible / (maxOffset >= 1 ? maxOffset : 1), 0.0F, 1.0F);
        invalidate();
    }

    /**
     * Touches that start in the right-edge strip are handled here and keep the parent from
     * intercepting; touches elsewhere are passed through (return false).
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (itemCount <= 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                // The strip covers touchWidth plus the right margin. At density 3 in a 1080 px
                // wide view, a touch at x 924 or more starts a drag. Returning false on down means
                // this view gets no more events from that gesture.
                if (event.getX() >= getWidth() - edgeMargin - touchWidth) {
                    touchingScrollbar = true;
                    handleTouch(event);
                    return true;
                }
                touchingScrollbar = false;
                return false;
            }
            case MotionEvent.ACTION_MOVE -> {
                if (!touchingScrollbar) return false;
                handleTouch(event);
                return true;
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!touchingScrollbar) return false;
                touchingScrollbar = false;
                // The bubble disappears as soon as the finger lifts, because isDragging is cleared
                // without any delay.
                isDragging = false;
                invalidate();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Maps the finger's y to an item index and asks the host to scroll there, while the bubble
     * follows the finger. The onTouchEvent guard makes lastIndex at least 0.
     */
    public final void handleTouch(MotionEvent event) {
        Runnable runnable = pendingCallback;
        if (runnable != null) {
            removeCallbacks(runnable);
        }
        pendingCallback = null;
        isDragging = true;
        // Places the bubble centre one radius plus topPadding above the finger (132 px at density
        // 3), so the finger does not cover it. onDraw clamps this value.
        touchY = (event.getY() - bubbleRadius) - topPadding;
        float y = event.getY();
        int height = getHeight();
        if (height < 1) height = 1;
        // Example: y 500 in a view 1000 tall gives fraction 0.5. With 101 items, lastIndex is 100
        // and the position is round(50.0) = 50. A finger above or below the view clamps to the
        // first or last item.
        float fraction = RangesKt.coerceIn(y / height, 0.0F, 1.0F);
        int lastIndex = itemCount - 1;
        float scaled = fraction * lastIndex;
        if (Float.isNaN(scaled)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        int position = RangesKt.coerceAtMost(Math.round(scaled), lastIndex);
        String label = "?";
        Function1 labels = labelForPosition;
        if (labels != null) {
            String raw = (String) labels.invoke(position);
            // A null or empty label shows "?". Locale.ROOT keeps upper-casing independent of the
            // device language.
            if (raw != null && raw.length() > 0) {
                label = raw.toUpperCase(Locale.ROOT);
            }
        }
        this.currentLabel = label;
        Function1 callback = this.onScrollToPosition;
        if (callback != null) {
            callback.invoke(position);
        }
        invalidate();
        ViewParent parent = getParent();
        if (parent != null) {
            // This is requested again on every down and move, so a scrolling parent cannot take
            // over the gesture partway through a drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: view height 1000 with visibleFraction 0.1 gives 100 px, which is raised to the
        // 120 px minimum at density 3. With scrollFraction 0.5, thumbTop is (1000 − 120) × 0.5 =
        // 440.
        float thumbHeight = RangesKt.coerceIn(getHeight() * visibleFraction, minThumbHeight, getHeight());
        float thumbTop = (getHeight() - thumbHeight) * scrollFraction;
        // The corner radius is half the thumb width, so both ends are fully rounded.
        canvas.drawRoundRect(new RectF((getWidth() - edgeMargin) - thumbWidth, thumbTop, getWidth() - edgeMargin, thumbHeight + thumbTop), thumbWidth / 2, thumbWidth / 2, thumbPaint);
        if (isDragging) {
            // Keeps the whole circle inside the view vertically. The max() keeps the upper bound
            // no smaller than the lower bound when the view is shorter than the bubble's diameter.
            float bubbleY = RangesKt.coerceIn(touchY, bubbleRadius, Math.max(getHeight() - bubbleRadius, bubbleRadius));
            // The circle's right edge sits 12 dp to the left of the thumb.
            float bubbleCenterX = ((getWidth() - edgeMargin) - thumbWidth - bubbleRadius) - (12 * density);
            canvas.drawCircle(bubbleCenterX, bubbleY, bubbleRadius, bubblePaint);
            Paint paint = this.textPaint;
            float ascent = paint.ascent();
            // Because ascent is negative, subtracting the average of descent and ascent moves the
            // baseline so that the glyphs are centred vertically on bubbleY.
            canvas.drawText(currentLabel, bubbleCenterX, bubbleY - ((paint.descent() + ascent) / 2), paint);
        }
    }

    /** Hides the letter bubble once scrolling has stopped for a while. */
    public final void hideBubble() {
        pendingCallback = null;
        isDragging = false;
        invalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keep system edge gestures from taking touches anywhere on this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, w, h)));
        }
    }
}
