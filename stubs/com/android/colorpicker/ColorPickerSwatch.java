// Stand-in for the colour picker library's swatch: one clickable round patch of colour. Not the
// library's code.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {

    /** Told the colour of the swatch that was clicked. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked,
            OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        GradientDrawable patch = new GradientDrawable();
        patch.setShape(GradientDrawable.OVAL);
        patch.setColor(color);
        // For a checked colour the library's swatch shows a checkmark image over the patch, while
        // this stub draws a white dot with a dark ring instead.
        if (checked) {
            // The chosen colour carries a white dot with a dark edge in its middle.
            int dp = Math.round(context.getResources().getDisplayMetrics().density);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            dot.setStroke(2 * dp, Color.DKGRAY);
            LayerDrawable layers = new LayerDrawable(new Drawable[] {patch, dot});
            layers.setLayerInset(1, 16 * dp, 16 * dp, 16 * dp, 16 * dp);
            setBackground(layers);
            setContentDescription("selected");
        } else {
            setBackground(patch);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
