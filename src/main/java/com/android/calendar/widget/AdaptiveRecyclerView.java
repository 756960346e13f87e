/*
 * A RecyclerView that holds a maximum content width, read in pixels from the maxContentWidth
 * layout attribute or set in code, and that registers a CenteringLayoutListener built around
 * itself on its view tree observer. Each constructor ends in loadAttributes, so the width is known
 * and the listener registered before the view is first laid out.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.eltavo.calendar.R;

public class AdaptiveRecyclerView extends RecyclerView {

    /**
     * Stays -1 when neither the attribute nor setMaxContentWidth supplies a value.
     */
    float maxContentWidth = -1;


    public AdaptiveRecyclerView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public AdaptiveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public AdaptiveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public void setMaxContentWidth(float maxContentWidth) {
        this.maxContentWidth = maxContentWidth;
    }

    public float getMaxContentWidth() {
        return maxContentWidth;
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AdaptiveRecyclerView);
            // getDimension turns the attribute's dp or sp units into pixels, and returns -1 when
            // the attribute is absent.
            maxContentWidth = attributes.getDimension(R.styleable.AdaptiveRecyclerView_maxContentWidth,-1);
            attributes.recycle();
        }

        // This runs even when attrs is null, so a view built in code also gets the listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new CenteringLayoutListener(this));
    }
}
