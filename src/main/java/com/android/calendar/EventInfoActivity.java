/*
 * Hosts the event details screen. onCreate sets up the header picture, the overlay, the toolbar
 * and its animated navigation icon. On first creation it adds an EventInfoFragment built from the
 * intent: the event id from the last URI segment, plus the instance times, response, colour and
 * title extras. EventInfoFragment reaches the toolbar and header picture through the
 * package-private getters. setScrollAmount, updateColors and startImageAnimation are the public
 * entry points that move, colour and reveal the header. onBackPressed ignores presses until
 * backEnabled is set.
 */
package com.android.calendar;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.android.calendar.utils.DrawerIconDrawable;

/**
 * Shows one event: hosts EventInfoFragment below a header picture that moves with the scroll
 * and a toolbar whose colour fills in as the content covers the header.
 */
public class EventInfoActivity extends FragmentActivity {
    public View mHeaderView;
    public View mHeaderBackgroundOverlay;
    public int headerInset;
    public String imageDetails;
    /**
     * Set true in onBackPressed just before the default back handling runs.
     */
    public boolean returning;
    /**
     * While false, onBackPressed drops the press instead of queuing it.
     */
    public boolean backEnabled;
    private Toolbar toolbar;
    private ImageView headerImage;
    /**
     * Colour whose opacity setScrollAmount varies. It stays dark grey until updateColors supplies
     * the vibrant colour.
     */
    private int toolbarColor = Color.DKGRAY;
    /**
     * Guards startImageAnimation so the fade and the reveal run at most once per activity
     * instance.
     */
    private boolean imageAnimated;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_info_activity);
        mHeaderView = findViewById(R.id.header);
        mHeaderBackgroundOverlay = findViewById(R.id.header_overlay);
        headerImage = (ImageView) findViewById(R.id.header_image);
        // The header picture starts fully transparent and is faded in by startImageAnimation.
        headerImage.setAlpha(0f);
        headerImage.setOnLongClickListener(new ImageLongClickListener(this));
        // 16 dp converted to pixels for this screen's density.
        headerInset = Utils.dpToPixels(this, 16);
        imageDetails = getString(R.string.header_image_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        DrawerIconDrawable icon = new DrawerIconDrawable(Utils.dpToPixels(this, 24), Color.WHITE);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));
        // Animates a value from 0 to 1 over 350 ms. Every frame goes to DrawerIconAnimatorListener
        // together with the icon.
        ValueAnimator morph = ValueAnimator.ofFloat(0f, 1f).setDuration(350);
        morph.addUpdateListener(new DrawerIconAnimatorListener(this, icon));
        morph.start();

        if (Utils.isL()) {
            // The enter transition waits for the header picture (see EventInfoFragment).
            postponeEnterTransition();
            setEnterSharedElementCallback(new SharedElementStartCallback(this));
        }
        // Back is taken once the enter transition has had its time.
        handler.postDelayed(new EnableFlagRunnable(this), 350);
        mHeaderView.post(new ResetScrollRunnable(this));

        // On re-creation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Uri data = intent.getData();
            // -1 means no usable id. That covers a missing data URI, and a last segment that is
            // null or not a number (for example "abc"), since Long.parseLong throws
            // NumberFormatException for both.
            long eventId = -1;
            if (data != null) {
                try {
                    eventId = Long.parseLong(data.getLastPathSegment());
                } catch (NumberFormatException e) {
                    eventId = -1;
                }
            }
            // Missing extras arrive as 0 (or null for the title). A begin time of 0 makes the
            // fragment take the times from the event row, and a colour of 0 the row's colour.
            EventInfoFragment fragment = EventInfoFragment.newInstance(eventId,
                    intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0),
                    intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0),
                    intent.getIntExtra(CalendarController.EXTRA_ATTENDEE_RESPONSE, 0),
                    intent.getIntExtra(CalendarController.EXTRA_EVENT_COLOR, 0),
                    intent.getStringExtra(CalendarController.EXTRA_EVENT_TITLE));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.event_info_container, fragment, "EventInfoFragment").commit();
        }
    }

    Toolbar getToolbar() {
        return toolbar;
    }

    ImageView getHeaderImage() {
        return headerImage;
    }

    /** Moves the header picture at half the scroll speed and fills in the toolbar colour. */
    public void setScrollAmount(int y) {
        // The header moves up by half the scroll; for example, y 200 gives a translation of -100.
        mHeaderView.setTranslationY(-y / 2f);
        // Full opacity is reached once the scroll equals the overlay height minus the toolbar
        // height. For example, overlay 400, toolbar 56 and y 172 give a fraction of 0.5 and alpha
        // 127. The range is at least 1, so unmeasured views cannot divide by zero.
        int range = Math.max(1, mHeaderBackgroundOverlay.getHeight() - toolbar.getHeight());
        float fraction = Math.min(1f, Math.max(0f, y / (float) range));
        toolbar.setBackgroundColor(Color.argb((int) (fraction * 255), Color.red(toolbarColor),
                Color.green(toolbarColor), Color.blue(toolbarColor)));
    }

    /** The palette colours of the header picture. */
    public void updateColors(int vibrantColor, int darkVibrantColor) {
        toolbarColor = vibrantColor;
        // The status bar colour is set only when Utils.isL() holds.
        if (Utils.isL()) getWindow().setStatusBarColor(darkVibrantColor);
    }

    /** Fades the header picture in and reveals the action button, once. */
    public void startImageAnimation() {
        if (imageAnimated) return;
        imageAnimated = true;
        headerImage.animate().alpha(1f).setDuration(300).start();
        // The reveal is posted only while the button is still INVISIBLE. EventInfoFragment leaves
        // it GONE for events that cannot be changed, so no reveal happens then.
        if (findViewById(R.id.layout_button) != null
                && findViewById(R.id.layout_button).getVisibility() == View.INVISIBLE) {
            handler.postDelayed(new CircularRevealRunnable(this), 150);
        }
    }

    @Override
    public void onBackPressed() {
        if (!backEnabled) return;
        returning = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops this activity's CalendarController entry before the activity goes away.
        CalendarController.removeInstance(this);
        super.onDestroy();
    }
}
