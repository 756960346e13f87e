/*
 * Writes the weather-unavailable string into the GeocodedForecastFetcher's text view; the fetcher
 * posts it to the UI thread when geocoding throws.
 */
package com.android.calendar;

class GeocodeErrorUpdater implements Runnable {

    final GeocodedForecastFetcher forecastFetcher;

    GeocodeErrorUpdater(GeocodedForecastFetcher forecastFetcher) {
        this.forecastFetcher = forecastFetcher;
    }

    @Override
    public void run() {
        forecastFetcher.text.setText(forecastFetcher.activity.getResources().getString(R.string.weatherUnavailable));
    }
}
