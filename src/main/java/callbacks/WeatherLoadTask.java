/*
 * Fetches weather for the latest known location on a background thread, then redraws the panel on
 * the main thread. The location comes first from the location handler, then from the panel's last
 * weather location. A fresh nearby cache skips the network. Otherwise the JSON answer fills
 * WeatherPanel's shared fields, which are then cached. Success resets the panel's attempt count;
 * failure raises it.
 */
package callbacks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WeatherPanel;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import app.carhome.support.LocationCallbackHandler;

import zennevik.carhome.R;

/**
 * Loads the current weather for the last location into the panel's fields: from the "weather"
 * cache when it is fresh and near, otherwise from the weather service at the "weatherUrl" setting
 * (R.string.weather_base_url by default). A failed load leaves the panel unavailable.
 */
public final class WeatherLoadTask extends AsyncTask<Void, Void, Void> {
    public final WeatherPanel panel;

    public WeatherLoadTask(WeatherPanel panel) {
        this.panel = panel;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        Location location = LocationCallbackHandler.lastLocation;
        // Falls back to the last location weather was loaded for, so a reload works before any new
        // fix arrives.
        if (location == null)
            location = WeatherPanel.lastLocation;
        // With no location at all nothing is loaded, but onPostExecute still redraws the panel.
        if (location == null)
            return null;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (panel.loadCachedWeather(latitude, longitude)) {
            // A cache hit still records the location, so later fallbacks use it.
            WeatherPanel.lastLocation = location;
            return null;
        }
        try {
            Context context = panel.getContext();
            String base = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("weatherUrl", context.getString(R.string.weather_base_url));
            // For example, latitude 52.5 and longitude 13.4 give base +
            // "/conditions/forecast/q/52.5,13.4.json".
            URL url = new URL(base + "/conditions/forecast/q/" + latitude + "," + longitude + ".json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 10 s, so a slow server ends in the catch rather
            // than holding the task.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line);
            reader.close();
            connection.disconnect();

            JSONObject answer = new JSONObject(text.toString());
            // Any missing key makes getJSONObject or getString throw, which ends the load as a
            // failure.
            JSONObject current = answer.getJSONObject("current_observation");
            // Index 0 of the forecast days supplies today's high and low.
            JSONObject today = answer.getJSONObject("forecast").getJSONObject("simpleforecast")
                    .getJSONArray("forecastday").getJSONObject(0);

            WeatherPanel.description = current.getString("weather");
            panel.iconName = current.getString("icon");
            WeatherPanel.currentTempC = degrees(current.getDouble("temp_c"));
            WeatherPanel.currentTempF = degrees(current.getDouble("temp_f"));
            WeatherPanel.highTempC = degrees(today.getJSONObject("high").getDouble("celsius"));
            WeatherPanel.highTempF = degrees(today.getJSONObject("high").getDouble("fahrenheit"));
            WeatherPanel.lowTempC = degrees(today.getJSONObject("low").getDouble("celsius"));
            WeatherPanel.lowTempF = degrees(today.getJSONObject("low").getDouble("fahrenheit"));
            // Sea-level pressure; the Altimeter takes it as its reference.
            WeatherPanel.correction = current.getDouble("pressure_mb");

            // The Geocoder's locality is preferred; the service's place name when there is none.
            String city = panel.getLocality(latitude, longitude, Locale.getDefault().getLanguage());
            WeatherPanel.locationName = city != null ? city
                    : current.getJSONObject("display_location").getString("city");

            // Compared with SystemClock.elapsedRealtime() by the panel's 30 s check.
            WeatherPanel.lastUpdateTime = SystemClock.elapsedRealtime();
            // Reached only after every field above is filled, so a failed parse never writes the
            // cache.
            panel.saveCachedWeather(latitude, longitude);
            WeatherPanel.lastLocation = location;
            WeatherPanel.icon = panel.loadIconDrawable();
            panel.unavailable = false;
            // Success clears the failure count that the catch raises.
            panel.attempts = 0;
        } catch (Exception e) {
            Log.e("WeatherLoadTask", "Weather load failed", e);
            // Fields assigned before the failing step keep their new values; only the flag and
            // counter mark the failure.
            panel.unavailable = true;
            panel.attempts++;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // Runs on the main thread for every outcome: cache hit, network load, failure, or no
        // location.
        panel.updateWeatherDisplay();
    }

    private static String degrees(double value) {
        // Math.round rounds half up to a long for %d; 21.6 gives "22°", -0.4 gives "0°" and -2.5
        // gives "-2°".
        return String.format("%d\u00B0", Math.round(value));
    }
}
