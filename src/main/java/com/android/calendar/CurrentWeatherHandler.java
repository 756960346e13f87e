/*
 * Receives the JSON answer to a current-weather request, fills the text view and icon, then passes
 * location and the rounded temperature to Utils.setWeatherTextForecast for the forecast line.
 * location goes only to that call, while the comma-separated locations list only drives fallback.
 * Each failure path except an array body calls Utils.setWeatherText with the list minus its first
 * entry and retry on, so each further attempt starts from the next location. When there is no next
 * location, the unavailable text is shown.
 */
package com.android.calendar;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.telly.mrvector.MrVector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows current conditions and an icon, then starts a forecast request for location. The rounded
 * current temperature is passed as the limit, with retry off.
 */
final class CurrentWeatherHandler extends JsonHttpResponseHandler {

    final TextView textView;
    final Context context;
    final ImageView imageView;
    final TextView forecast;
    final String location;
    final String locations;
    /**
     * When false, every failure shows the unavailable text instead of trying the rest of
     * locations.
     */
    final boolean retryWithNext;

    CurrentWeatherHandler(TextView textView, Context context, ImageView imageView, TextView forecast, String location, String locations, boolean retryWithNext) {
        super();
        this.textView = textView;
        this.context = context;
        this.imageView = imageView;
        this.forecast = forecast;
        this.location = location;
        this.locations = locations;
        this.retryWithNext = retryWithNext;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // All values are read before any view is touched, so a JSONException from a missing
            // key leaves the views unchanged before the fallback runs.
            JSONObject weather = response.getJSONArray("weather").getJSONObject(0);
            long temp = Math.round(response.getJSONObject("main").getDouble("temp"));
            String condition = weather.getString("main");
            String icon = weather.getString("icon");
            long max = Math.round(response.getJSONObject("main").getDouble("temp_max"));
            long min = Math.round(response.getJSONObject("main").getDouble("temp_min"));
            Log.e("LOG", "the weather is: " + condition + " and the temp is: " + temp);
            textView.setText(condition + ", " + temp + Utils.getTemperatureUnit(context, true));
            imageView.setImageDrawable(MrVector.inflateCompatOnly(context.getResources(), Utils.getWeatherIconResource(icon)));
            // Passes null holder and temperature views, -1 as the time and the forecast view in
            // the title position, the argument order WeatherForecastHandler also uses.
            Utils.setWeatherTextForecast(context, null, null, forecast, -1, location, (int) temp, false);
        } catch (JSONException ex) {
            Log.e("LOG", "catch: " + ex.getMessage());

            // Fall back to the next location in the comma separated list
            String[] locationParts = locations.split(",", 2);

            // Splitting with limit 2 gives at most two parts: "A,B,C" becomes "A" and "B,C", while
            // a single location gives one part and ends the fallback.
            if (locationParts.length > 1 && retryWithNext) {
                Utils.setWeatherText(context, locationParts[1], textView, forecast, imageView, true);
            } else
                textView.setText(context.getResources().getString(R.string.weatherUnavailable));
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // A top-level array is not the expected shape; unlike the failures below, it shows the
        // unavailable text without trying the rest of the list.
        Log.e("LOG", "weather fail success");
        textView.setText(context.getResources().getString(R.string.weatherUnavailable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("LOG", "weather fail failure object:" + throwable.getMessage());

        String locationParts[] = locations.split(",", 2);

        if (locationParts.length > 1 && retryWithNext) {
            Utils.setWeatherText(context, locationParts[1], textView, forecast, imageView, true);
        } else
            textView.setText(context.getResources().getString(R.string.weatherUnavailable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        Log.e("LOG", "weather fail failure jsonarray");

        String locationParts[] = locations.split(",", 2);

        if (locationParts.length > 1 && retryWithNext) {
            Utils.setWeatherText(context, locationParts[1], textView, forecast, imageView, true);
        } else
            textView.setText(context.getResources().getString(R.string.weatherUnavailable));
    }

    /**
     * Covers a body that is not JSON or no body at all, such as a network error; the fallback is
     * the same.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("LOG", "weather fail failure generic: " + throwable.getCause());

        String locationParts[] = locations.split(",", 2);

        if (locationParts.length > 1 && retryWithNext) {
            Utils.setWeatherText(context, locationParts[1], textView, forecast, imageView, true);
        } else
            textView.setText(context.getResources().getString(R.string.weatherUnavailable));
    }
}
