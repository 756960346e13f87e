/*
 * Inflates a vector drawable by resource id in the background and takes vibrant and dark vibrant
 * colors from a bitmap of it. Then, on the UI thread, it can pass the colors to EventInfoActivity,
 * sets the drawable on the image view and runs a callback. execute takes four arguments in this
 * order: resource id, applyPalette, fadeIn and a Runnable that may be null. Fields written in
 * doInBackground carry these and the colors to onPostExecute.
 */
package com.android.calendar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.telly.mrvector.MrVector;

import java.lang.ref.WeakReference;

class DrawableLoadTask extends AsyncTask {

    /**
     * Weak so a pending task does not keep the view alive; get may return null once it is gone.
     */
    private final WeakReference imageRef;
    private final Activity activity;
    private Runnable callback;
    private Bitmap bitmap;
    private boolean fadeIn;
    private int vibrantColor;
    private int darkVibrantColor;
    private boolean applyPalette;
    private int counter = 0;

    public DrawableLoadTask(ImageView imageView, Activity activity) {
        imageRef = new WeakReference(imageView);
        this.activity = activity;
    }

    @Override
    protected Drawable doInBackground(Object... params) {

        fadeIn = (boolean) params[2];
        applyPalette = (boolean) params[1];
        callback = (Runnable) params[3];

        Drawable d = MrVector.inflateCompatOnly(activity.getResources(), (int) params[0]);
        // An unknown id fails the task with IllegalArgumentException instead of returning null.
        if (d == null) throw new IllegalArgumentException(params[0] + " does not exist");
        bitmap = Utils.drawableToBitmap(d);

        Palette palette = Palette.generate(bitmap);

        // Gray is the result when the palette has no matching swatch.
        vibrantColor = palette.getVibrantColor(Color.parseColor("#777777"));
        darkVibrantColor = palette.getDarkVibrantColor(Color.parseColor("#777777"));

        bitmap.recycle();

        return d;
    }

    @Override
    protected void onPostExecute(Object o) {
        onPostExecute((Drawable) o);
    }

    protected void onPostExecute(Drawable drawable) {

        // applyPalette requires the activity to be an EventInfoActivity, or the cast throws.
        if (applyPalette)
            ((EventInfoActivity) activity).updateColors(vibrantColor, darkVibrantColor);

        // With fadeIn the drawable is set directly; otherwise it goes through Utils.swapDrawable.
        if (imageRef != null && drawable != null && fadeIn) {
            ImageView imageView = (ImageView) imageRef.get();


            if (imageView != null)
                imageView.setImageDrawable(drawable);

        } else if (!fadeIn && imageRef != null) {
            ImageView imageView = (ImageView) imageRef.get();

            Utils.swapDrawable(imageView, drawable);

        }

        if (callback != null) {
            callback.run();
        }
    }
}
