/*
 * Shows a dialog fragment: an alert with a title, the text given at construction and a single OK
 * button. The text is kept in the arguments bundle under "details", so it is still there when the
 * fragment is recreated.
 */
package com.android.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows what is known about the header image of the event details (a long press on it).
 */
public class ImageInfoFragment extends DialogFragment {

    /**
     * The framework recreates fragments through a no-argument constructor; the text then comes
     * back from the saved arguments rather than from a constructor parameter.
     */
    public ImageInfoFragment() {
    }

    public ImageInfoFragment(String details) {
        Bundle args = new Bundle();
        args.putString("details", details);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments bundle the message is null, which gives an alert with only the title
        // and the OK button.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.image_info_title)
                .setMessage(getArguments() != null ? getArguments().getString("details") : null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
