/*
 * On long press, shows an ImageInfoFragment built from the activity's imageDetails under the tag
 * imageFragment, then logs a message.
 */
package com.android.calendar;

import android.util.Log;
import android.view.View;

class ImageLongClickListener implements View.OnLongClickListener {
    final EventInfoActivity activity;

    ImageLongClickListener(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        new ImageInfoFragment(activity.imageDetails).show(activity.getSupportFragmentManager(), "imageFragment");
        Log.e("LOG", "should show now..");
        // Returning false reports the long click as not consumed.
        return false;
    }
}
