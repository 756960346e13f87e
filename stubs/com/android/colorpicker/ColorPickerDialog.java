// Stand-in for the colour picker library's dialog: the colours as plain clickable swatches in a
// grid. Not the library's code.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.GridLayout;

/** A pick goes to the listener and closes the dialog. */
public class ColorPickerDialog extends DialogFragment
        implements ColorPickerSwatch.OnColorSelectedListener {

    /** Swatch size codes for {@link #newInstance}. */
    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    private ColorPickerSwatch.OnColorSelectedListener listener;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
            int columns, int size) {
        Bundle args = new Bundle();
        args.putInt("title_id", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray("colors");
        int selected = args.getInt("selected_color");
        float density = getResources().getDisplayMetrics().density;
        int edge = Math.round((args.getInt("size") == SIZE_LARGE ? 64 : 48) * density);
        int margin = Math.round(4 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(Math.max(1, args.getInt("columns")));
        grid.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        for (int color : colors) {
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = edge;
            lp.height = edge;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(new ColorPickerSwatch(getActivity(), color, color == selected, this), lp);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title_id"))
                .setView(grid)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        // Only the listener set here is told of the pick in this stub; the library's dialog also
        // tells a target fragment that implements the listener, and redraws the palette when the
        // colour changes.
        if (listener != null) {
            listener.onColorSelected(color);
        }
        dismiss();
    }
}
