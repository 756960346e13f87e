/*
 * Stores the last selected index in the spinner's tag and marks the fragment as user-modified when
 * that index changes. In dark theme it also recolours the selected text.
 */
package com.android.calendar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SpinnerItemSelectListener implements AdapterView.OnItemSelectedListener {
    final EventInfoFragment fragment;

    SpinnerItemSelectListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Integer tag = (Integer) adapterView.getTag();
        // The first selection, before any tag exists, also counts as a change. For example, tag 2
        // with selection 2 leaves userModified alone, while tag 2 with selection 3 sets it.
        if (tag == null || tag != i) {
            adapterView.setTag(i);

            // The selection has changed.
            fragment.userModified = true;
        }

        // Child 0 is cast to TextView, so the spinner's item view must be a TextView.
        if (Utils.isDarkTheme(fragment.getActivity())) {
            ((TextView) adapterView.getChildAt(0)).setTextColor(view.getResources().getColor(R.color.theme_color));
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
