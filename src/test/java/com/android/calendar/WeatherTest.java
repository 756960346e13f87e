/*
 * Checks weather output: the main screen's drawer forecast, the precipitation sentence, stored
 * sunrise and sunset, and an event's weather line for today, a later day and a distant place.
 * setUp wires two answer sources: https requests are served from the FORECAST_KEY system property
 * by a URL handler installed once per JVM, and plain http requests to Utils.weatherUrl go to a
 * local HttpServer answering from the answers map. GeocoderAnswers supplies geocoder results from
 * a static list. Because loading runs off the main thread, tests either run ForecastFetcher
 * directly through fetchForecast() or open screens and poll with waitFor().
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Weather: the servers' answers are fed at the HTTP boundary, the geocoder's at the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.GeocoderAnswers.class)
public class WeatherTest {
    /**
     * System property holding the body of every https answer; the value "403" turns the response
     * code into 403.
     */
    private static final String FORECAST_KEY = "weather.test.forecast";
    /**
     * One day in milliseconds, 86,400,000, used to move event starts by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Answer bodies keyed by request path, ":" and city, such as "/weather:Oslo"; a missing key
     * makes the server answer 404.
     */
    private final Map<String, String> answers = new HashMap<String, String>();
    private HttpServer server;
    private Activity activity;

    /** The device's geocoder, answering from a list the test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Static, so a test sets it before opening a screen and every geocoder call then sees it;
         * the empty default means no place is found.
         */
        static List<Address> places = Collections.emptyList();

        /**
         * Takes the place of Geocoder.getFromLocationName: ignores the name and the limit and
         * returns the whole list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return places;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Moves Robolectric's clock to real time so event starts computed from
        // System.currentTimeMillis() and the app's "now" agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The forecast library opens https URLs itself: answer them from a system property.
        if (System.getProperties().put("weather.test.factory", "set") == null) {
            // The JVM accepts a URL stream handler factory only once, so a system property records
            // that it is installed; returning null for other protocols leaves http to the default
            // handler, which reaches the local server.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    // Each https connection does nothing on connect and reads its body from the
                    // property when read, so a test can change answers between requests.
                    return new HttpURLConnection(url) {
                        @Override public void connect() { }
                        @Override public void disconnect() { }
                        @Override public boolean usingProxy() { return false; }
                        // "403" gives a refused response, any other value a 200.
                        @Override public int getResponseCode() { return "403".equals(System.getProperty(FORECAST_KEY)) ? 403 : 200; }
                        // The error stream returns the same body, so code reading the error of a
                        // 403 gets the property text.
                        @Override public InputStream getErrorStream() { return getInputStream(); }
                        @Override public InputStream getInputStream() {
                            return new ByteArrayInputStream(System.getProperty(FORECAST_KEY, "").getBytes());
                        }
                    };
                }
            });
        }
        // Reset in every test, so an https request made before a test sets an answer reads an
        // empty body.
        System.setProperty(FORECAST_KEY, "");
        // Binding to the loopback address with port 0 lets the system choose a free port, read
        // back below for Utils.weatherUrl.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String q = exchange.getRequestURI().getQuery();
            // The city runs from "q=" up to the next "&"; for the query "q=Oslo&x=1" it is "Oslo".
            String city = q.substring(q.indexOf("q=") + 2).split("&")[0];
            String body = answers.get(exchange.getRequestURI().getPath() + ":" + city);
            // Unknown path and city pairs answer 404 with a small JSON body, which the
            // Atlantis,Oslo test relies on to move past the first city.
            byte[] bytes = (body == null ? "{\"cod\":\"404\"}" : body).getBytes();
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        // Points the app's plain http weather requests at this server; tearDown stops it after
        // each test.
        Utils.weatherUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // The provider gives openEvent() a store to insert into, and the plain activity serves as
        // a Context for views and system services.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so results
     * posted from background threads are applied; it stops once the text differs from before and
     * returns quietly on timeout, leaving the assertion to fail.
     */
    private static void waitFor(TextView view, String before) throws InterruptedException {
        for (int i = 0; i < 200 && before.equals(view.getText().toString()); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String darkSky(double... minutes) {
        StringBuilder minutely = new StringBuilder();
        // One minutely entry per value, comma-separated, each with time 0; darkSky() with no
        // values gives an empty list.
        for (double m : minutes) minutely.append(minutely.length() == 0 ? "" : ",").append("{\"time\":0,\"precipIntensity\":").append(m).append('}');
        // The rest is fixed: current Light Rain at 7.6, one daily entry with high 9.4, low 2.2 and
        // a sunrise and sunset the sunrise test relies on.
        return "{\"latitude\":52.5,\"longitude\":13.4,\"timezone\":\"UTC\",\"offset\":0,"
                + "\"currently\":{\"time\":1700000000,\"summary\":\"Light Rain\",\"icon\":\"rain\",\"temperature\":7.6},"
                + "\"minutely\":{\"summary\":\"x\",\"icon\":\"rain\",\"data\":[" + minutely + "]},"
                + "\"hourly\":{\"summary\":\"x\",\"icon\":\"rain\",\"data\":[{\"time\":1700000000}]},"
                + "\"daily\":{\"summary\":\"x\",\"icon\":\"rain\",\"data\":[{\"time\":1700000000,\"sunriseTime\":1699944300,"
                + "\"sunsetTime\":1699975800,\"temperatureMax\":9.4,\"temperatureMin\":2.2}]}}";
    }

    private void placeDevice() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        // Every provider gets the same last known location, so the place is found whichever
        // provider the code asks.
        for (String provider : manager.getAllProviders()) Shadows.shadowOf(manager).setLastKnownLocation(provider, location);
    }

    /**
     * Runs one fetch with answer as the https body and returns the weather, temperature and
     * precipitation views; the icon view is discarded.
     */
    private TextView[] fetchForecast(String answer) {
        System.setProperty(FORECAST_KEY, answer);
        TextView weather = new TextView(activity), temperature = new TextView(activity), precip = new TextView(activity);
        // run() executes the fetch on the test thread, and idling the main looper then applies the
        // view updates it posted.
        new ForecastFetcher(activity, weather, temperature, new ImageView(activity), precip).run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return new TextView[] {weather, temperature, precip};
    }

    /** Opens the details of a new event at that place, starting in daysAhead days. */
    private View openEvent(String location, long daysAhead) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        long calendar = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, values));
        // The start is cut to a whole minute, e.g. 125,000 ms becomes 120,000, then moved by
        // daysAhead days; every call inserts a new calendar and event.
        long start = System.currentTimeMillis() / 60000 * 60000 + daysAhead * DAY;
        values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendar);
        values.put(CalendarContract.Events.TITLE, "Trip");
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 60000);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        long id = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The event is launched through CalendarController, and the intent it starts is caught
        // from the host and reused, so EventInfoActivity gets the controller's extras.
        CalendarController.getInstance(host).launchViewEvent("Trip", id, start, start + 60000, 0, null, 0);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(EventInfoActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    @Test
    public void mainScreenShowsTheForecastAtTheDevicesPlace() throws Exception {
        placeDevice();
        // Sixty dry minutes, so only the current and daily data matter for this test.
        System.setProperty(FORECAST_KEY, darkSky(new double[60]));
        AllInOneActivity main = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        TextView weather = (TextView) main.findViewById(R.id.drawer_weather);
        // The starting text is the "before" value, so waiting ends on the first change.
        waitFor(weather, weather.getText().toString());
        // The expected strings round 7.6 to 8, 9.4 to 9 and 2.2 to 2.
        assertEquals("Light Rain, 8\u00B0C", weather.getText().toString());
        assertEquals("H: 9\u00B0 L: 2\u00B0", ((TextView) main.findViewById(R.id.drawer_temperature)).getText().toString());
        assertEquals(R.drawable.weather_rain, Shadows.shadowOf(((ImageView) main.findViewById(R.id.drawer_weather_icon)).getDrawable()).getCreatedFromResId());
        String[] names = {"clear-night", "snow", "thunderstorm"};
        int[] icons = {R.drawable.weather_clear, R.drawable.weather_snow, R.drawable.weather_storm};
        for (int i = 0; i < names.length; i++) {
            // Replacing every "rain" icon name changes the current, minutely, hourly and daily
            // icons at once; each name must map to its drawable.
            System.setProperty(FORECAST_KEY, darkSky(new double[60]).replace("\"rain\"", "\"" + names[i] + "\""));
            ImageView icon = new ImageView(activity);
            new ForecastFetcher(activity, new TextView(activity), new TextView(activity), icon, new TextView(activity)).run();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], icons[i], Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // A successful fetch also stores the sunrise in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("sunrise"));
    }

    @Test
    public void precipitationSentenceAndFailure() {
        placeDevice();
        double[] minutes = new double[60];
        // Minutes 0 to 4 stay dry, 5 to 11 get 0.3 and 12 to 59 get 0.145.
        for (int i = 5; i < 60; i++) minutes[i] = i < 12 ? 0.3 : 0.145;
        // Rain from minute 5; 0.145 is between the start and stop thresholds, so it keeps raining.
        assertEquals("Precipitation starting in 5 minutes and stopping after the next 55 minutes",
                fetchForecast(darkSky(minutes))[2].getText().toString());
        minutes = new double[60];
        // Rain only in minutes 0 to 2: it is already raining, so the sentence gives the length
        // alone.
        for (int i = 0; i < 3; i++) minutes[i] = 0.5;
        assertEquals("Precipitation for the next 3 minutes", fetchForecast(darkSky(minutes))[2].getText().toString());
        // All-dry minutes hide the precipitation view entirely.
        assertEquals(View.GONE, fetchForecast(darkSky(new double[60]))[2].getVisibility());
        // A body that is not JSON puts the failure text into the weather view.
        assertEquals("Weather unavailable", fetchForecast("not json")[0].getText().toString());
    }

    @Test
    public void sunriseAndSunsetAreStoredInTheDevicesDay() {
        placeDevice();
        // 06:45 and 15:30 UTC at -9:30 and at +14 (zones without summer time), in seconds.
        String[] zones = {"Pacific/Marquesas", "Pacific/Kiritimati"};
        // Values are seconds after local midnight: sunrise at 24,300 s UTC minus 34,200 wraps to
        // 76,500 at -9:30, plus 50,400 gives 74,700 at +14; sunset at 55,800 s gives 21,600 and,
        // wrapped, 19,800.
        long[][] expected = {{76500, 21600}, {74700, 19800}};
        TimeZone device = TimeZone.getDefault();
        try {
            for (int i = 0; i < zones.length; i++) {
                // The default zone sets the device's day the values are computed in; the finally
                // block restores it for later tests.
                TimeZone.setDefault(TimeZone.getTimeZone(zones[i]));
                fetchForecast(darkSky(new double[60]));
                assertEquals(zones[i], expected[i][0], PreferenceManager.getDefaultSharedPreferences(activity).getLong("sunrise", -1));
                assertEquals(zones[i], expected[i][1], PreferenceManager.getDefaultSharedPreferences(activity).getLong("sunset", -1));
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void todaysEventShowsTheCurrentWeatherOfTheFirstCityThatAnswers() throws Exception {
        // Oslo answers both the current weather and the daily forecast; Atlantis has no entries
        // and gets 404.
        answers.put("/weather:Oslo", "{\"weather\":[{\"main\":\"Snow\",\"icon\":\"13d\"}],\"main\":{\"temp\":-3.4,\"temp_max\":-1,\"temp_min\":-6}}");
        answers.put("/forecast/daily:Oslo", "{\"list\":[{\"weather\":[{\"main\":\"Snow\"}],\"temp\":{\"day\":-2,\"max\":-4.2,\"min\":-8},\"speed\":3.1}]}");
        // Day offset 0 puts the event today, whose text line comes from the current-weather
        // answer.
        View details = openEvent("Atlantis,Oslo", 0);
        TextView text = (TextView) details.findViewById(R.id.weather_text);
        TextView forecast = (TextView) details.findViewById(R.id.weather_forecast);
        waitFor(text, "");
        assertEquals("Snow, -3\u00B0C", text.getText().toString());
        waitFor(forecast, "");
        // The day's high is raised to the current temperature it was given as the limit.
        assertEquals("H -3\u00B0 L -8\u00B0", forecast.getText().toString());

        // With no city that answers, the text ends as the failure message.
        TextView lost = (TextView) openEvent("Atlantis", 0).findViewById(R.id.weather_text);
        waitFor(lost, "");
        assertEquals("Weather unavailable", lost.getText().toString());
    }

    @Test
    public void laterEventShowsItsDaysForecast() throws Exception {
        // Two daily entries for Rome; the event one day ahead must use the second, as the expected
        // Rain text and H 16 L 9 show.
        answers.put("/forecast/daily:Rome", "{\"list\":[{\"weather\":[{\"main\":\"Sun\"}],\"temp\":{\"day\":20,\"max\":22,\"min\":12},\"speed\":1},"
                + "{\"weather\":[{\"main\":\"Rain\"}],\"temp\":{\"day\":15.4,\"max\":16,\"min\":9},\"speed\":2}]}");
        View details = openEvent("Nowhere, Rome", 1);
        TextView forecast = (TextView) details.findViewById(R.id.weather_forecast);
        waitFor(forecast, "");
        assertEquals("Rain: 15.0\u00B0C", ((TextView) details.findViewById(R.id.weather_text)).getText().toString());
        assertEquals("H 16\u00B0 L 9\u00B0", forecast.getText().toString());
    }

    @Test
    public void distantEventShowsTheConditionsAtItsPlaceAndTime() throws Exception {
        // A geocoder answer at the same coordinates the darkSky body reports.
        Address berlin = new Address(java.util.Locale.UK);
        berlin.setLatitude(52.5);
        berlin.setLongitude(13.4);
        GeocoderAnswers.places = Collections.singletonList(berlin);
        // With Fahrenheit chosen the expected text carries F with the same number 8.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(GeneralPreferences.KEY_TEMPERATURE_UNIT, "F").commit();
        // An event 30 days ahead is answered from the geocoder and the https forecast; darkSky()
        // without minutes gives an empty minutely list.
        System.setProperty(FORECAST_KEY, darkSky());
        TextView text = (TextView) openEvent("Berlin", 30).findViewById(R.id.weather_text);
        waitFor(text, text.getText().toString());
        assertEquals("Light Rain, 8\u00B0F", text.getText().toString());

        // With no geocoder result the text ends as the failure message.
        GeocoderAnswers.places = Collections.emptyList();
        text = (TextView) openEvent("Nowhere", 30).findViewById(R.id.weather_text);
        waitFor(text, text.getText().toString());
        assertEquals("Weather unavailable", text.getText().toString());

        // A refused forecast, or one without conditions, leaves the text as it was.
        GeocoderAnswers.places = Collections.singletonList(berlin);
        // A 403 answer and an empty object are each tried on an event 30 days in the past.
        for (String refused : new String[] {"403", "{}"}) {
            System.setProperty(FORECAST_KEY, refused);
            text = (TextView) openEvent("Berlin", -30).findViewById(R.id.weather_text);
            String before = text.getText().toString();
            // There is no change to wait for, so the test sleeps 300 ms and idles once before
            // comparing.
            Thread.sleep(300);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before, text.getText().toString());
        }
    }
}
