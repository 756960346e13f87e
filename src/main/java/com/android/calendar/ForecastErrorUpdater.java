/*
 * Writes the weather-unavailable string into the ForecastFetcher's weather view; ForecastFetcher
 * posts it to the UI thread when its fetch throws.
 */
package com.android.calendar;

class ForecastErrorUpdater implements Runnable {
    final ForecastFetcher forecastFetcher;

    ForecastErrorUpdater(ForecastFetcher forecastFetcher) {
        this.forecastFetcher = forecastFetcher;
    }

    @Override
    public void run() {
        forecastFetcher.weather.setText(forecastFetcher.activity.getResources().getString(R.string.weatherUnavailable));
    }
}
