// Stand-in for the time-zone picker library's dialog: a plain list of java.util.TimeZone ids.
// Not the library's code.
package com.android.timezonepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Lists every zone with its GMT offset at "bundle_event_start_time" (now if absent), the zone in
 * "bundle_event_time_zone" checked. A pick goes to the listener and closes the dialog.
 */
public class TimeZonePickerDialog extends DialogFragment {

    public interface OnTimeZoneSetListener {
        void onTimeZoneSet(TimeZoneInfo tzi);
    }

    private OnTimeZoneSetListener listener;

    public void setOnTimeZoneSetListener(OnTimeZoneSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        long time = args.getLong("bundle_event_start_time", System.currentTimeMillis());
        String current = args.getString("bundle_event_time_zone");
        // Every java.util.TimeZone id, in alphabetical order; the library's picker also has a
        // search field for narrowing the list.
        final String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        CharSequence[] labels = new CharSequence[ids.length];
        TimeZonePickerUtils utils = new TimeZonePickerUtils(getActivity());
        for (int i = 0; i < ids.length; i++) {
            labels[i] = utils.getGmtDisplayName(getActivity(), ids[i], time, false);
        }
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(labels, Arrays.asList(ids).indexOf(current),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onTimeZoneSet(new TimeZoneInfo(ids[which]));
                                }
                                dismiss();
                            }
                        })
                .create();
    }
}
