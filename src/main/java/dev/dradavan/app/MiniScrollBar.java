/*
 * Draws a read-only scroll-position thumb at the right edge, using the same arithmetic as
 * AlphabetFastScroller but without touch handling or a bubble. The host calls updateScrollMetrics,
 * which stores the fractions and requests a redraw for onDraw.
 */
package dev.dradavan.app;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Slim scroll position indicator, sized and positioned by [updateScrollMetrics] calls from the
 * host list.
 */
public final class MiniScrollBar extends View {

    public float thumbOffset;

    public float visibleFraction = 1.0f;

    public final float thumbWidth;

    public final float minThumbHeight;

    public final float edgeMargin;

    public final Paint thumbPaint;

    public MiniScrollBar(Context context, AttributeSet attr) {
        super(context, attr);

        float density = context.getResources().getDisplayMetrics().density;

        this.thumbWidth = 4 * density;
        this.minThumbHeight = 40 * density;
        // The gap to the right edge equals the thumb width, 4 dp.
        this.edgeMargin = this.thumbWidth;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint = paint;
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, tv, true);
        paint.setColor(tv.data);
    }

    /**
     * Example: 50 items with 10 visible and the first visible at 20 give visibleFraction 0.2 and
     * thumbOffset 20 / 40 = 0.5. When itemCount is 0 or less, the previous values are kept.
     */
    public final void updateScrollMetrics(int firstVisible, int visibleItems, int itemCount) {
        if (itemCount <= 0) {
            return;
        }
        this.visibleFraction = RangesKt.coerceIn((float) visibleItems / itemCount, 0.0f, 1.0f);
        int maxOffset = itemCount - visibleItems;
        this.thumbOffset = RangesKt.coerceIn((float) firstVisible / (maxOffset >= 1 ? maxOffset : 1), 0.0f, 1.0f);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb is at least 40 dp tall. It moves over the height left after subtracting the
        // thumb, so at offset 1 its bottom touches the view's bottom.
        float thumbHeight = RangesKt.coerceIn(getHeight() * this.visibleFraction, this.minThumbHeight, getHeight());
        float thumbTop = (getHeight() - thumbHeight) * this.thumbOffset;
        canvas.drawRoundRect(new RectF((getWidth() - this.edgeMargin) - this.thumbWidth, thumbTop, getWidth() - this.edgeMargin, thumbTop + thumbHeight), this.thumbWidth / 2, this.thumbWidth / 2, this.thumbPaint);
    }
}
