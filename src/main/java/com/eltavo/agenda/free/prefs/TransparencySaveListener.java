/*
 * Writes the value chosen in a BackgroundTransparencyDialog into the default SharedPreferences
 * when the dialog's click listener fires.
 */
package com.eltavo.agenda.free.prefs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class TransparencySaveListener implements DialogInterface.OnClickListener {
    final BackgroundTransparencyDialog dialog;

    TransparencySaveListener(BackgroundTransparencyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(dialog.getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The raw seek-bar progress passes through the dialog's convertProgress before it is
        // stored under dialog.preferenceKey. The clicked-button index i is ignored. commit()
        // writes synchronously.
        editor.putInt(dialog.preferenceKey, dialog.convertProgress(dialog.seekBar.getProgress()));
        editor.commit();
    }
}
