/*
 * Fetches current, daily and minutely forecast data for the device's last known location and
 * stores today's sunrise and sunset in default shared preferences as seconds after local midnight.
 * run touches no views itself. Results reach the screen through ForecastUiUpdater, and any
 * exception in the fetch, including a missing location, through ForecastErrorUpdater, both posted
 * with runOnUiThread. sunrise is stored before sunset is parsed, so a failure on sunset can leave
 * a new sunrise stored.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.dvdme.ForecastIOLib.FIOCurrently;
import com.github.dvdme.ForecastIOLib.FIODaily;
import com.github.dvdme.ForecastIOLib.FIOHourly;
import com.github.dvdme.ForecastIOLib.FIOMinutely;
import com.github.dvdme.ForecastIOLib.ForecastIO;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

final class ForecastFetcher implements Runnable {

    final Activity activity;
    final TextView weather;
    final TextView temperature;
    final ImageView icon;
    final TextView precip;

    ForecastFetcher(Activity activity, TextView weather, TextView temperature, ImageView icon, TextView precip) {
        this.activity = activity;
        this.weather = weather;
        this.temperature = temperature;
        this.icon = icon;
        this.precip = precip;
    }

    @Override
    public void run() {
        ForecastIO fio = new ForecastIO("YOUR_FORECAST_IO_API_KEY");
        // Picks uk units when Utils.useMetricUnits says so, otherwise us.
        fio.setUnits(Utils.useMetricUnits(activity) ? "uk" : "us");
        fio.setLang("en");

        Log.e("LOG", "so far so");

        FIOCurrently currently;
        FIODaily daily;
        FIOMinutely minutely;

        try {
            double lat;
            double lon;

            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            Criteria c = new Criteria();

            Location loc;

            // With an empty Criteria and enabledOnly false the provider may be disabled; its last
            // fix can then be null, which throws at getLatitude and lands in the catch.
            String provider = locationManager.getBestProvider(c, false);

            loc = locationManager.getLastKnownLocation(provider);

            lat = loc.getLatitude();
            lon = loc.getLongitude();

            fio.getForecast(Double.toString(lat), Double.toString(lon));

            currently = new FIOCurrently(fio);
            daily = new FIODaily(fio);
            minutely = new FIOMinutely(fio);
            FIOHourly hourly = new FIOHourly(fio);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            String sunrise = daily.getDay(0).sunriseTime();
            String sunset = daily.getDay(0).sunsetTime();

            Log.e("LOG", "the t value is " + sunrise);

            TimeZone tz = TimeZone.getDefault();
            Calendar calendar = GregorianCalendar.getInstance(tz);
            Log.e("LOG", "useDST? " + tz.getDSTSavings());
            // In minutes, so that an offset of +5:30 gives 330.
            int offsetFromUtc = tz.getOffset(calendar.getTimeInMillis()) / 1000 / 60;

            // The UTC times are shifted by the offset in minutes and wrapped into the local day.
            int hours1 = Integer.parseInt(sunrise.split(":")[0]);
            // Only the minutes carry the offset; hours stay as parsed, so the total may run past
            // the day or below zero before the wrap.
            int minutes1 = Integer.parseInt(sunrise.split(":")[1]) + offsetFromUtc;

            // Stored as seconds since local midnight
            int time = 0;
            // For sunrise "06:30" with an offset of 60, the result is 6*3600 + 90*60 = 27000.
            time += hours1 * 60 * 60;
            time += minutes1 * 60;
            // Adding a full day before the modulo keeps negative totals in range: sunset "01:30"
            // with an offset of -300 gives 5400 - 16200 = -10800, then 75600, which is 21:00.
            time = (time + 86400) % 86400;

            prefs.edit().putLong("sunrise", time).apply();

            int hours2 = Integer.parseInt(sunset.split(":")[0]);
            int minutes2 = Integer.parseInt(sunset.split(":")[1]) + offsetFromUtc;

            int time2 = 0;
            time2 += hours2 * 60 * 60;
            time2 += minutes2 * 60;
            time2 = (time2 + 86400) % 86400;

            prefs.edit().putLong("sunset", time2).apply();

        } catch (Exception ex) {
            // Returning here means currently, daily and minutely are only handed on once all three
            // are assigned.
            activity.runOnUiThread(new ForecastErrorUpdater(this));
            Log.e("LOG", "so far", ex);
            return;
        }

        Log.e("LOG", "so far so good");
        activity.runOnUiThread(new ForecastUiUpdater(this, currently, daily, minutely));
    }
}
