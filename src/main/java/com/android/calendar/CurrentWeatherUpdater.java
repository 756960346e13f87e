/*
 * Posted to the UI thread by GeocodedForecastFetcher once it has a current reading, it writes the
 * summary with every double-quote character ((char) 34) removed, the temperature rounded to a
 * whole number and the unit into the fetcher's text view.
 */
package com.android.calendar;

import android.util.Log;

import com.github.dvdme.ForecastIOLib.FIOCurrently;

class CurrentWeatherUpdater implements Runnable {
    final GeocodedForecastFetcher forecastFetcher;
    final FIOCurrently currently;

    CurrentWeatherUpdater(GeocodedForecastFetcher forecastFetcher, FIOCurrently currently) {
        this.forecastFetcher = forecastFetcher;
        this.currently = currently;
    }

    @Override
    public void run() {
        Log.e("LOG", "so far so good, again");

        String quote = "" + (char) 34;

        forecastFetcher.text.setText(currently.get().summary().replaceAll(quote, "") + ", " + (int) Math.round(currently.get().temperature()) + Utils.getTemperatureUnit(forecastFetcher.activity, true));
    }
}
