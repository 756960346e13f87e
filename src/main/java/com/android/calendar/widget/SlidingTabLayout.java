package com.android.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.R;

/**
 * A strip of tabs with the page titles of a ViewPager. A tap on a tab selects its page, and an
 * indicator under the tabs follows the pager.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int position;
    private float positionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(getResources().getColor(R.color.invitations_tab_indicator));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.invitations_tab_indicator_height);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            tab.setAllCaps(true);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                select(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position, 0f);
            }
        });
        select(position, 0f);
    }

    private void select(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (position >= getChildCount()) return;
        View tab = getChildAt(position);
        float left = tab.getLeft() + positionOffset * tab.getWidth();
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
    }
}
