// Stand-in for com.romandanylyk:pageindicatorview (com.rd.PageIndicatorView), which no registry
// here serves: one dot per page of the ViewPager it follows, the selected page's dot filled.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
    }

    /** The number of dots: the pager's page count. */
    public int getCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    public int getSelection() {
        return pager == null ? 0 : pager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = getMinimumHeight() > 0 ? getMinimumHeight() : 24;
        setMeasuredDimension(resolveSize(dot * Math.max(getCount(), 1), widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getHeight();
        for (int i = 0; i < getCount(); i++) {
            paint.setStyle(i == getSelection() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == getSelection() ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(step * i + step / 2, step / 2, step / 4, paint);
        }
    }
}
