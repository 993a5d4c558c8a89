/*
 * initViewPager reads the page count and current page once, then registers a listener that updates
 * currentPage and redraws on each page change. onDraw lays out the dots from those two fields.
 */
package com.dorletro.taxi.vinataxi.passenger.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per ViewPager page, centred, with the current page's dot in white and the others
 * dimmed.
 */
public class ExtensiblePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the pager has its adapter.
     */
    public void initViewPager(ViewPager viewPager) {
        // The count is read only here, so pages added to the adapter later get no dots; a missing
        // adapter gives 0, and nothing is drawn.
        pageCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 4 * getResources().getDisplayMetrics().density;
        float step = radius * 4;
        // Centres the row. With 3 pages at density 1, the radius is 4 and the step 16, so the dots
        // span 32 px; in a 100 px wide view they sit at x 34, 50 and 66.
        float x = (getWidth() - step * (pageCount - 1)) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : Color.argb(120, 255, 255, 255));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
