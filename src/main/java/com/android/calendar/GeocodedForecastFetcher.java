/*
 * Turns a place name into coordinates with Geocoder, asks ForecastIO for the conditions there at
 * timeMillis, and posts a CurrentWeatherUpdater to the UI thread to show them. Only a geocoding
 * exception shows the unavailable text; a null address list or a missing current block returns
 * with the view left as it was.
 */
package com.android.calendar;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.TextView;

import com.github.dvdme.ForecastIOLib.FIOCurrently;
import com.github.dvdme.ForecastIOLib.ForecastIO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class GeocodedForecastFetcher implements Runnable {

    final Activity activity;
    final TextView text;
    final String locationName;
    final long timeMillis;

    GeocodedForecastFetcher(Activity activity, String locationName, TextView view, long timeMillis) {
        this.activity = activity;
        this.locationName = locationName;
        this.text = view;
        this.timeMillis = timeMillis;
    }

    @Override
    public void run() {
        ForecastIO fio = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
        fio.setUnits(Utils.useMetricUnits(activity) ? "uk" : "us");
        fio.setLang("en");

        Log.e("LOG", "so far so");

        double latitude = 0.0;
        double longitude = 0.0;

        Geocoder geocoder = new Geocoder(activity);

        try {
            // Only one match is asked for; an empty list throws at get(0) and is handled like any
            // other geocoding error.
            List<Address> list = geocoder.getFromLocationName(locationName, 1);

            if (list == null) {
                return;
            }

            Address address = list.get(0);

            latitude = address.getLatitude();
            longitude = address.getLongitude();

        } catch (Exception ex) {
            Log.e("LOG", "so far", ex);
            activity.runOnUiThread(new GeocodeErrorUpdater(this));
            return;
        }

        Date date = new Date();
        date.setTime(timeMillis);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ssZ");

        // Both formats use the default time zone, so the part after the T is local time with its
        // offset, for example 14:05:00-0500.
        String dateString = sdf.format(date) + "T" + sdf2.format(date);

        Log.e("LOG", "getting time for: " + dateString);

        fio.setTime(dateString);

        fio.getForecast(Double.toString(latitude), Double.toString(longitude));

        FIOCurrently currently = null;

        try {
            currently = new FIOCurrently(fio);
            if (currently.get() == null) return;
        } catch (Exception ex) {
            return;
        }

        Log.e("LOG", "so far so good");
        activity.runOnUiThread(new CurrentWeatherUpdater(this, currently));
    }
}
