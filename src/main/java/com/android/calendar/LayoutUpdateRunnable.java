/*
 * Sizes the event info header after layout. It reads the event_info view to set the fragment's
 * header width and height, then resizes the content view, the activity's header background overlay
 * and the loading message to match. Last, it pushes the current scroll offset to the activity,
 * both now and again after the header view's queued work.
 */
package com.android.calendar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class LayoutUpdateRunnable implements Runnable {
    final EventInfoFragment fragment;
    final RelativeLayout.LayoutParams params;
    final ImageView imageView;
    final View contentView;

    LayoutUpdateRunnable(EventInfoFragment fragment, RelativeLayout.LayoutParams params, ImageView imageView, View contentView) {
        this.fragment = fragment;
        this.params = params;
        this.imageView = imageView;
        this.contentView = contentView;
    }

    @Override
    public void run() {
        // The whole body is skipped when the fragment is not added, since it calls getActivity and
        // looks up views.
        if (fragment.isAdded()) {
            fragment.headerWidth = fragment.getActivity().findViewById(R.id.event_info).getWidth();
            // In landscape the header height is the container height divided by 3 on 7-inch
            // screens and by 2 otherwise.
            int displayRatio = Utils.is7Inch(fragment.context) ? 3 : 2;
            // In portrait the height is two thirds of the width, plus 25dp on L. For example, a
            // width of 1080 at 3x density gives 720 + 75 = 795.
            fragment.headerHeight = Utils.isLandscape(fragment.context) ? (fragment.getActivity().findViewById(R.id.event_info).getHeight() / displayRatio) : (int) (fragment.headerWidth * 0.6666666666666666) + (Utils.isL() ? Utils.dpToPixels(fragment.getActivity(), 25) : 0);
            // The content view gets the header height the image view does not take; for example,
            // 795 minus a 300px image leaves 495.
            params.height = fragment.headerHeight - imageView.getHeight();
            contentView.setLayoutParams(params);

            // This local params shadows the field of the same name, so the field is not touched
            // from here on.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    ((EventInfoActivity) fragment.getActivity()).mHeaderBackgroundOverlay.getLayoutParams();
            // The overlay height is the header height minus the overlay's top margin, so its
            // bottom edge lines up with the header's.
            params.height = fragment.headerHeight - params.topMargin;
            ((EventInfoActivity) fragment.getActivity()).mHeaderBackgroundOverlay.setLayoutParams(params);

            FrameLayout v = (FrameLayout) fragment.rootView.findViewById(R.id.event_info_loading_msg);

            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
            // The loading message covers the full header height.
            p.height = fragment.headerHeight;
            fragment.rootView.findViewById(R.id.event_info_loading_msg).setLayoutParams(p);

            ((EventInfoActivity) fragment.getActivity()).setScrollAmount(fragment.scrollView.getScrollY());
            // Run again once the header view handles its queued work.
            ((EventInfoActivity) fragment.getActivity()).mHeaderView.post(new ScrollAmountRunnable(this));
        }
    }
}
