/*
 * A custom view that draws a shadowed filled circle with a centred bitmap icon and moves
 * vertically by setting or animating its Y property. positionBasedOnList switches between a parked
 * Y at displayHeight and a saved Y, while setPosition computes a Y from a multiplier and margin in
 * applyPosition, deferring to a ShowOnLayoutListener until the parent FrameLayout has a height.
 * Touches darken the fill until release or cancel. color, savedY, displayHeight and isOnList are
 * the state these methods share.
 */
package com.android.calendar.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.android.calendar.Utils;
import com.android.calendar.utils.MaterialInterpolator;
import com.eltavo.calendar.R;

public class FloatingActionButton extends View {
    /**
     * Drawn centred when non-null; null leaves a bare circle.
     */
    public Bitmap mBitmap;
    /**
     * Read by DirectionScrollListener as the margin used when the list offset returns to zero.
     */
    public int returnPosition;
    /**
     * Target Y for the move back when positionBasedOnList turns to false.
     */
    private float savedY;
    private int color;
    private final Interpolator interpolator = new MaterialInterpolator();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once in the constructor, in pixels.
     */
    private int displayHeight;
    /**
     * True after a downward call; repeated calls in the same direction do nothing.
     */
    private boolean isOnList = false;

    public FloatingActionButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.FloatingActionButton);
        // The fill starts opaque white whatever the attributes say; only the shadow comes from
        // them.
        color = 0xffffffff;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        // Defaults are blur 10, dx 0, dy 3.5 and a translucent black tint.
        fillPaint.setShadowLayer(
                attributes.getFloat(R.styleable.FloatingActionButton_fab_shadow_blur, 10f),
                attributes.getFloat(R.styleable.FloatingActionButton_fab_shadow_dx, 0f),
                attributes.getFloat(R.styleable.FloatingActionButton_fab_shadow_dy, 3.5f),
                attributes.getInteger(R.styleable.FloatingActionButton_fab_shadow_tint,
                        Color.argb(0x64, 0, 0, 0)));

        Drawable drawable = attributes.getDrawable(R.styleable.FloatingActionButton_fab_icon);
        attributes.recycle();

        if (drawable != null) {
            // The cast requires a BitmapDrawable icon; any other drawable type throws
            // ClassCastException.
            mBitmap = ((BitmapDrawable)drawable).getBitmap();
        }

        setWillNotDraw(false);

        // Shadow layers on drawn shapes are rendered only in software on hardware-accelerated
        // windows.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
    }


    public FloatingActionButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public void setColor(int color) {
        this.color = color;
        // The cast needs an Activity context, and in the dark theme the argument is replaced by
        // fab_dark, which is also the colour touches restore.
        if (Utils.isDarkTheme((Activity) getContext())) {
            this.color = getContext().getResources().getColor(R.color.fab_dark);
        } else {
            this.color = color;
        }
        fillPaint.setColor(this.color);

        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        mBitmap = ((BitmapDrawable)drawable).getBitmap();
        invalidate();
    }

    public void setDrawableColor(int color) {
        // MULTIPLY tints the icon, so white pixels take on the given colour.
        PorterDuffColorFilter colorFilter
                = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iconPaint.setColorFilter(colorFilter);
        invalidate();
    }

    public void scaleOut() {
        this.animate().scaleX(0).scaleY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is width / 2.6, leaving a margin around the circle; e.g. 56 px wide gives
        // about 21.5 px and 6.5 px spare per side.
        canvas.drawCircle(getWidth()/2, getHeight()/2, (float) (getWidth()/2.6), fillPaint);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, (getWidth() - mBitmap.getWidth()) / 2, (getHeight() - mBitmap.getHeight()) / 2, iconPaint);
        }
    }

    public int getCenterX() {
        return getWidth() / 2;
    }

    public int getCenterY() {
        return getHeight() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color;
        // Every action other than ACTION_UP and ACTION_CANCEL shows the darkened colour.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            color = this.color;
        } else {
            color = darkenColor(this.color);
        }
        fillPaint.setColor(color);
        invalidate();
        // Calling super keeps normal click handling after recolouring.
        return super.onTouchEvent(event);
    }

    public void setOriginalX() {
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
        // Requires FrameLayout params; sets an 8 dp right margin and clears the others.
        layout.setMargins(0, 0, Utils.dpToPixels(getContext(), 8), 0);
        this.setLayoutParams(layout);
    }

    public void hide(boolean animated) {
        if (animated) {
            // Animates Y to the full display height in pixels.
            ObjectAnimator yPos = ObjectAnimator.ofFloat(this, "Y", displayHeight);
            yPos.setInterpolator(interpolator);
            yPos.start();
        } else {
            this.setY(displayHeight);
        }
    }

    /**
     * Example: isOnList false and true passed, savedY becomes displayHeight - 144 dp + action bar
     * (1920 - 432 + 168 = 1656 at 3x density) and the button animates to 1920; a later false
     * animates it back to 1656.
     */
    public void positionBasedOnList(boolean scrolledDown) {
        float pos;
        if (isOnList != scrolledDown) {

            if (isOnList) {
                pos = savedY;
            } else {
                savedY = displayHeight -Utils.dpToPixels(getContext(), 144) + Utils.actionBarHeight(getContext());
                pos = displayHeight;
            }
            isOnList = scrolledDown;
            ObjectAnimator yPos = ObjectAnimator.ofFloat(this, "Y", pos);
            yPos.setInterpolator(interpolator);
            yPos.start();
        }
    }

    public void setPosition(double multiplier, int marginTop, boolean isForList, boolean scrollDown, boolean isForDetails) {
        // A parent height of 0 means no layout yet, so the same arguments are kept in a
        // ShowOnLayoutListener; the parent must be a FrameLayout.
        if (((FrameLayout) getParent()).getHeight() != 0) {
            applyPosition(multiplier, marginTop, isForList, scrollDown, isForDetails);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ShowOnLayoutListener(this, multiplier, marginTop, isForList, scrollDown, isForDetails));
        }
    }

    final void applyPosition(double multiplier, int margin, boolean isForList, boolean scrollDown, boolean isForDetails) {
        int scaledPosition;
        // Multiplier 0 treats margin as the target centre: e.g. margin 300 and height 168 give
        // 216, or 1920 - 216 = 1704 when scrolling down.
        if (multiplier == 0) {
            if (!scrollDown) {
                scaledPosition = margin - getHeight() / 2;
            } else {
                scaledPosition = displayHeight - (margin - getHeight()/ 2);
            }
        } else if (multiplier == 1) {
            // Multiplier 1 uses the view's height, or the same bottom formula as savedY plus 25 dp
            // for details.
            if (!scrollDown) {
                scaledPosition = getHeight();
            } else {
                int linearMargin = displayHeight - Utils.dpToPixels(getContext(), 144) + Utils.actionBarHeight(getContext());
                scaledPosition = linearMargin + (isForDetails ? Utils.dpToPixels(getContext(), 25) : 0);
            }

        } else {
            int offset = Utils.dpToPixels(getContext(), Utils.isL() ? 25 :0);
            int height = ((FrameLayout) getParent()).getHeight();
            height += Utils.actionBarHeight(getContext());
            // Any other multiplier is a fraction of parent height plus action bar and optional
            // offset, minus half the view: (1600 + 168) × 0.5 - 84 = 800.
            scaledPosition = (int) ((height + offset)* multiplier - (getHeight() / 2));
        }

            // Not for a list, Y jumps at once; for a list it animates with the shared
            // interpolator.
            if (!isForList) {
                if (multiplier != 0) {
                    this.setY(scaledPosition);
                } else {
                    this.setY(scaledPosition);
                }
                this.invalidate();
            } else {
                ObjectAnimator yPos;
                if (multiplier != 0) {
                    yPos = ObjectAnimator.ofFloat(this, "Y", scaledPosition);
                } else {
                    yPos = ObjectAnimator.ofFloat(this, "Y", scaledPosition);
                }
                yPos.setInterpolator(interpolator);
                yPos.start();
            }
        }

    public void listenTo(AbsListView listView) {
        if (listView != null) {
            // Null lists are ignored; the new listener has no event activity.
            listView.setOnScrollListener(new DirectionScrollListener(getContext(), this));
        }
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales brightness by 0.8, so white becomes 0xCCCCCC; HSVToColor without an alpha
        // argument returns an opaque colour.
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

}
