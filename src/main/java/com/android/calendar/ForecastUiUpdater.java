/*
 * Applies a ForecastFetcher result to its views on the UI thread: current summary and temperature,
 * today's high and low, a condition icon, and a precipitation line built from the minute-by-minute
 * data. The precip view is hidden when there is no minute data or no rain in the scanned minutes.
 */
package com.android.calendar;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.github.dvdme.ForecastIOLib.FIOCurrently;
import com.github.dvdme.ForecastIOLib.FIODaily;
import com.github.dvdme.ForecastIOLib.FIOMinutely;
import com.telly.mrvector.MrVector;

class ForecastUiUpdater implements Runnable {

    final ForecastFetcher forecastFetcher;
    final FIOCurrently currently;
    final FIODaily daily;
    final FIOMinutely minutely;

    ForecastUiUpdater(ForecastFetcher forecastFetcher, FIOCurrently currently, FIODaily daily, FIOMinutely minutely) {
        this.forecastFetcher = forecastFetcher;
        this.currently = currently;
        this.daily = daily;
        this.minutely = minutely;
    }

    @Override
    public void run() {
        Log.e("LOG", "so far so good, again");

        // (char) 34 is the double-quote character, removed from the summary before display.
        String quote = "" + (char) 34;

        Resources resources = forecastFetcher.activity.getResources();

        forecastFetcher.weather.setText(currently.get().summary().replaceAll(quote, "") + ", " + (int) Math.round(currently.get().temperature()) + Utils.getTemperatureUnit(forecastFetcher.activity, true));

        // H and L labels with the rounded daily max and min, each followed by a degree sign.
        forecastFetcher.temperature.setText(resources.getString(R.string.h) + ": " + (int) Math.round(daily.getDay(0).temperatureMax()) + "\u00B0 " + resources.getString(R.string.l) + ": " + (int) Math.round(daily.getDay(0).temperatureMin()) + "\u00B0");
        forecastFetcher.icon.setImageDrawable(MrVector.inflateCompatOnly(forecastFetcher.activity.getResources(), Utils.getForecastIconResource(currently.get().icon())));


        String minute = resources.getString(R.string.minute);
        String minutes = resources.getString(R.string.minutes);

        resources.getString(R.string.forecast_label_1);
        resources.getString(R.string.forecast_label_2);

        int raining = 0;
        int stops = 0;
        int startWhen = 0;

        // No first minute means no minutely data, so the precip line is hidden and the scan
        // skipped.
        if (minutely.getMinute(0) == null) {
            forecastFetcher.precip.setVisibility(View.GONE);
            return;
        }

        // Find when precipitation starts and, once started, how long until it stops
        for (int i = 0; i < 59; i++) {
            Log.e("LOG", "the i is: " + i);

            // Rain starts above 0.15 and stops below 0.14; readings in between keep the current
            // state, so a value near one threshold does not flip it back and forth. Only minutes 0
            // to 58 are checked.
            if ((raining == 0 && minutely.getMinute(i).precipIntensity() > 0.15) || (raining != 0 && minutely.getMinute(i).precipIntensity() < 0.14)) {
                if (raining != 0) {
                    stops = i - startWhen;
                    break;
                }
                raining = 1;
                startWhen = i;
            }
        }

        // startWhen above zero means rain ahead: starting at minute 12 and stopping at 40 gives
        // startWhen 12 and stops 28; with no stop found, stops stays 0 and the text uses 60 - 12 =
        // 48 minutes.
        if (startWhen != 0) {
            forecastFetcher.precip.setText(resources.getString(R.string.precipIn) + " " + startWhen + " " + (startWhen == 1 ? minute : minutes) + " " + resources.getString(R.string.precipToStop) + " " + (stops == 0 ? (resources.getString(R.string.next) + " " + (60 - startWhen) + " " + (60 - startWhen != 1 ? minutes : minute)) : stops + " " + (stops == 1 ? minute : minutes)));
        } else if (raining != 0) {
            if (stops == 0) {
                forecastFetcher.precip.setText(resources.getString(R.string.precipNext60));
            } else {
                forecastFetcher.precip.setText(resources.getString(R.string.currentlyForNot) + " " + stops + " " + (stops == 1 ? minute : minutes));
            }
        } else {
            forecastFetcher.precip.setVisibility(View.GONE);
        }
    }
}
