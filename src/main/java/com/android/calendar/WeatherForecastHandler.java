/*
 * Reads a daily forecast list from a JSON answer and writes the chosen day's condition and
 * temperature into tempView and a high and low line into titleView; either view may be null and is
 * then skipped. holderView and forecastTimeMillis are not read here and only travel on to
 * Utils.setWeatherTextForecast on fallback, together with the unchanged limit and retryWithNext,
 * so each later attempt keeps the same settings.
 */
package com.android.calendar;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one day's forecast for the first of the comma-separated locations. On any failure with
 * retryWithNext set, it retries with the locations after the first comma; otherwise it shows the
 * unavailable text.
 */
final class WeatherForecastHandler extends JsonHttpResponseHandler {
    final boolean retryWithNext;
    final TextView tempView;
    /**
     * -1 means no limit; any other value is folded into the high and low shown.
     */
    final int limit;
    final long daysAhead;
    final TextView titleView;
    final String locations;
    final Context context;
    final LinearLayout holderView;
    final long forecastTimeMillis;

    WeatherForecastHandler(long daysAhead, int limit, TextView tempView, Context context, TextView titleView, String locations, boolean retryWithNext, LinearLayout holderView, long forecastTimeMillis) {
        super();
        this.daysAhead = daysAhead;
        this.limit = limit;
        this.tempView = tempView;
        this.context = context;
        this.titleView = titleView;
        this.locations = locations;
        this.retryWithNext = retryWithNext;
        this.holderView = holderView;
        this.forecastTimeMillis = forecastTimeMillis;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // daysAhead is used as an index into "list", cast to int. An index outside the array
            // throws JSONException, which leads to the location fallback below.
            JSONObject forecast = response.getJSONArray("list").getJSONObject((int) daysAhead);
            JSONObject weather = forecast.getJSONArray("weather").getJSONObject(0);
            JSONObject temp = forecast.getJSONObject("temp");

            long val = Math.round(temp.getDouble("day"));
            // With limit 25 and a forecast max of 23 and min of 14, max becomes 25 and min stays
            // 14; with limit -1 the -999 and 999 sentinels leave the forecast values as they are.
            long max = Math.max(Math.round(temp.getDouble("max")), limit != -1 ? limit : -999);
            long min = Math.min(Math.round(temp.getDouble("min")), limit != -1 ? limit : 999);

            // speed is required: if it is missing, getDouble throws and the fallback runs even
            // though the temperatures were present.
            double wind = forecast.getDouble("speed");

            // The #.0 pattern shows one decimal place, so a rounded 21 is shown as 21.0.
            DecimalFormat df = new DecimalFormat("#.0");
            String temperature = df.format(val);
            String condition = weather.getString("main");

            Log.e("LOG", "the weather is: " + condition + " and the temp is: " + val);

            if (tempView != null)
                tempView.setText(condition + ": " + temperature + Utils.getTemperatureUnit(context, true));

            if (titleView != null) {
                titleView.setText(context.getResources().getString(R.string.h) + " " + max + "\u00B0" + " " + context.getResources().getString(R.string.l) + " " + min + "\u00B0");
            }

        } catch (JSONException ex) {
            Log.e("LOG", "weather fail failure:" + ex.getCause());

            // Fall back to the next location in the comma separated list
            String[] locationParts = locations.split(",", 2);

            // On failure titleView is left alone; only tempView gets the unavailable text, and
            // only if it exists.
            if (locationParts.length > 1 && retryWithNext)
                Utils.setWeatherTextForecast(context, holderView, tempView, titleView, forecastTimeMillis, locationParts[1], limit, retryWithNext);
            else {
                if (tempView != null)
                    tempView.setText(context.getResources().getString(R.string.weatherUnavailable));
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Log.e("LOG", "weather fail success");

        // As above, "A,B,C" retries with "B,C".
        String locationParts[] = locations.split(",", 2);

        if (locationParts.length > 1 && retryWithNext)
            Utils.setWeatherTextForecast(context, holderView, tempView, titleView, forecastTimeMillis, locationParts[1], limit, retryWithNext);
        else {
            if (tempView != null)
                tempView.setText(context.getResources().getString(R.string.weatherUnavailable));
        }
    }

    /**
     * Failure with a JSON object body; neither the body nor the throwable is read, only a fixed
     * message is logged before the fallback.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("LOG", "weather fail failure object");

        String locationParts[] = locations.split(",", 2);

        if (locationParts.length > 1 && retryWithNext)
            Utils.setWeatherTextForecast(context, holderView, tempView, titleView, forecastTimeMillis, locationParts[1], limit, retryWithNext);
        else {
            if (tempView != null)
                tempView.setText(context.getResources().getString(R.string.weatherUnavailable));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        Log.e("LOG", "weather fail failure jsonarray");

        String locationParts[] = locations.split(",", 2);

        if (locationParts.length > 1 && retryWithNext)
            Utils.setWeatherTextForecast(context, holderView, tempView, titleView, forecastTimeMillis, locationParts[1], limit, retryWithNext);
        else {
            if (tempView != null)
                tempView.setText(context.getResources().getString(R.string.weatherUnavailable));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A network error or an answer that is not JSON takes the same fallback to the next location.
        Log.e("LOG", "weather fail failure generic: " + throwable.getCause());
        // The JSONObject cast picks the object overload rather than the array one; that overload
        // never reads errorResponse, so null is acceptable.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onRetry(int retryNo) {
        // Called by the HTTP client before it retries a request; only logged.
        Log.e("LOG", "weather fail retry");
    }
}
