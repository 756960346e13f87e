/*
 * A TextView subclass that adds no behaviour; its single three-argument constructor passes
 * straight to TextView.
 */
package com.eltavo.agenda.free.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoCondensedTextView extends TextView {
    public RobotoCondensedTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
