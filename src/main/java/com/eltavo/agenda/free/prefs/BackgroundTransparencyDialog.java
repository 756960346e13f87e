/*
 * Shows a 0 to 100 seek bar in an alert dialog, preset from the opacity stored under
 * preferenceKey. OK hands saving to TransparencySaveListener, and Cancel stores nothing. The key
 * travels in the fragment's arguments so that a recreated dialog reads the same preference.
 */
package com.eltavo.agenda.free.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.eltavo.agenda.free.R;

/**
 * Asks for a background transparency with a seek bar. The widgets read the stored value as an
 * opacity percentage (0 is fully transparent), so the bar's transparency is turned around by
 * convertProgress before TransparencySaveListener saves it under preferenceKey.
 */
public class BackgroundTransparencyDialog extends DialogFragment {
    String preferenceKey;
    SeekBar seekBar;

    /** For the framework, which recreates the dialog with its arguments. */
    public BackgroundTransparencyDialog() {
    }

    public BackgroundTransparencyDialog(String preferenceKey) {
        this.preferenceKey = preferenceKey;
        Bundle arguments = new Bundle();
        arguments.putString("preferenceKey", preferenceKey);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments on every creation, since recreation goes through the empty
        // constructor and never sets the field.
        preferenceKey = getArguments().getString("preferenceKey");
        // 24 dp converted to pixels, for example 48 at density 2.0.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        seekBar = new SeekBar(getActivity());
        seekBar.setMax(100);
        seekBar.setPadding(padding, padding, padding, padding);
        // The current-month key defaults to an opacity of 20, shown as 80 on the bar; every other
        // key defaults to 0, shown as 100.
        seekBar.setProgress(convertProgress(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt(preferenceKey, "backgroundTransparencyCurrentMonth".equals(preferenceKey) ? 20 : 0)));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.widget_prefs_transparency)
                .setView(seekBar)
                .setPositiveButton(android.R.string.ok, new TransparencySaveListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Turns a transparency into the stored opacity percentage, and back. */
    int convertProgress(int progress) {
        // The mapping is its own inverse, since 100 - (100 - p) = p, so the same call converts in
        // both directions.
        return 100 - progress;
    }
}
