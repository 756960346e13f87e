/*
 * Handles the buttons of a dialog about the week view's selected events. The positive button
 * copies a shareable link built from them to the clipboard, the negative button drops the
 * selection, and neutral does nothing beyond the base class.
 */
package com.android.calendar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

class ClipboardDialogCallback extends MaterialDialog.ButtonCallback {
    final WeekView weekView;

    ClipboardDialogCallback(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // Any exception while building the link or writing the clipboard shows a failure toast and
        // returns early, so the selection is kept.
        try {
            ClipboardManager clipboard = (ClipboardManager) weekView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", Utils.produceShareableLinkFromEvents(weekView.getContext(), weekView.selectedEvents));
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            Toast.makeText(weekView.getContext(), "Failed to produce link", Toast.LENGTH_SHORT).show();
            return;
        }

        // The selection is cleared only after a successful copy.
        weekView.selectedEvents.clear();
        Toast.makeText(weekView.getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        weekView.selectedEvents.clear();
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        super.onNeutral(dialog);
    }
}
