/*
 * A dashboard weather panel that shows the current, high and low temperature, a location label and
 * a condition icon, with a progress spinner while loading and an error image when data is
 * unavailable. The weather values sit in static fields shared by every panel in the process.
 * loadCachedWeather fills them from the "weather" preferences file when the saved entry is recent
 * and near enough, and saveCachedWeather writes them back. updateWeatherDisplay copies them into
 * the views in Celsius or Fahrenheit. A WeatherLoadTask is started from show or refreshWeather,
 * and loadIconDrawable with applyIconTint turns the icon name into a tinted image from built-in,
 * skin or downloaded resources.
 */
package android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.carhome.callbacks.MessageHandler;
import app.carhome.callbacks.ColorableDisplay;
import callbacks.WeatherLoadTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.carhome.support.CarHomeUtils;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

/**
 * Builds on DataWidget, from which it inherits widgetLayout, labelView and updateBackgrounds, and
 * it takes colour pushes through ColorableDisplay.
 */
public class WeatherPanel extends DataWidget implements ColorableDisplay {

    /**
     * Picks which set of temperature strings updateWeatherDisplay shows; show() keeps it in line
     * with CarHome.useCelsius.
     */
    public boolean celsius = false;

    /**
     * Set only by the first constructor; it makes resume paint fixed demo values and makes
     * initView leave the panel visible instead of showing the loading state.
     */
    public boolean sampleMode = false;

    public ProgressBar progressBar;

    /**
     * These statics are shared by all instances, so a sample panel writing demo values changes
     * what live panels show until resume clears them.
     */
    public static Location lastLocation = null;
    public static String currentTempC = "";
    public static String highTempC;
    public static String lowTempC;
    public static String currentTempF = "";
    public static String highTempF;
    public static String lowTempF;
    public static String locationName;
    public static String description;
    /**
     * Per instance, unlike icon; it holds the key that loadIconDrawable maps to a drawable, and a
     * null value means no icon.
     */
    public String iconName;
    public static Drawable icon;
    /**
     * Saved and restored as a float, so any precision beyond float is lost across a cache round
     * trip.
     */
    public static double correction;
    public static long lastUpdateTime;
    /**
     * Makes updateWeatherDisplay show the error state; a cache hit in loadCachedWeather resets it
     * and attempts.
     */
    public boolean unavailable = false;
    public int attempts = 0;

    public TextView temperatureView;
    public TextView highView;
    public TextView lowView;

    public ImageView iconView;
    public ImageView errorView;

    public TextView separatorView;
    public ImageView frameView;

    public final MessageHandler handler = new MessageHandler(3, this);

    /**
     * refreshWeather reads this task's status so that it starts no second task while one is
     * pending or running.
     */
    public WeatherLoadTask loadTask;

    /**
     * initView binds both slashView and separatorView to R.id.slash, so the two fields refer to
     * the same view.
     */
    public TextView slashView;

    /**
     * sampleMode has to be assigned before initView runs, because initView reads it to decide
     * whether to show the panel or the loading state.
     */
    public WeatherPanel(Context context, boolean sample) {
		super(context);
        sampleMode = sample;

		initView(context);
	}

	/**
	 * The layout-inflation path leaves sampleMode false, so the panel starts hidden behind the
	 * progress bar.
	 */
	public WeatherPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * On a live panel, whatever the statics hold is drawn first; if they still carry demo values
	 * left by a sample panel, they are wiped so the next update starts empty.
	 */
	@Override
	public final void resume() {
		if (!sampleMode) {
            updateWeatherDisplay();
            if (locationName != null && locationName.equals("Weather Sample")) {
                locationName = "...";
                currentTempC = currentTempF = highTempC = highTempF = lowTempC = lowTempF = "";
                lastUpdateTime = 0;
                icon = null;
            }
            // Message 9871 is queued on the handler; stop() removes it and onDetachedFromWindow
            // clears all pending messages.
            handler.sendEmptyMessage(9871);
		} else {
			// Make a sample image if it is in sampleMode
            if (sampleMode) {
                // Both unit strings get the same text, such as "50°", so the demo looks the same
                // whichever unit is selected.
                currentTempC = currentTempF = String.format("%d\u00B0", 50);
                highTempF = highTempC = String.format("%d\u00B0", 90);
                lowTempF = lowTempC = String.format("%d\u00B0", 10);
                icon = getResources().getDrawable(R.drawable.sunny);
                locationName = "Weather Sample";
                // A failure here is logged to logcat and the app log file, not thrown, so resume
                // always returns normally.
                try {
                    updateWeatherDisplay();
                } catch (Exception e) {
                    Log.e("WeatherPanel", "Weather onResume Error", e);
                    CarHomeUtils.logToFile("Error in Weather onResume call to updateWeatherDisplay");
                    CarHomeUtils.logException(e);
                }
            }
		}
	}

	/**
	 * A new WeatherLoadTask is started only when the global unit preference differs from this
	 * panel's flag; unlike refreshWeather, it does not check whether a task is already running.
	 */
	@Override
	public final void show() {
        if (CarHome.useCelsius != celsius) {
            celsius = CarHome.useCelsius;
            loadTask = (WeatherLoadTask) new WeatherLoadTask(this).execute();
        }
    }

	/**
	 * Only message 9871 is removed; any other pending handler messages stay until the panel is
	 * detached.
	 */
	@Override
	public final void stop() {
        handler.removeMessages(9871);
    }

	/**
	 * Reverse geocodes the point with a synchronous Geocoder call asking for one result, and
	 * returns its trimmed locality. It returns null when there is no address or no locality, or
	 * when any exception occurs, since exceptions are swallowed. language must not be null,
	 * because equalsIgnoreCase is called on it.
	 */
	public final String getLocality(double latitude, double longitude, String language) {
		String cityName = null;

		Locale l = Locale.getDefault();
		Geocoder gcd;

		// These languages pass the default Locale to the Geocoder explicitly
		if (language.equalsIgnoreCase("de") || language.equalsIgnoreCase("es")
                || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko")
                || language.equalsIgnoreCase("fr")) {
			gcd = new Geocoder(getContext(), l);
		} else
			gcd = new Geocoder(getContext());

		List<Address> addresses;
		try {
			// Asking for at most one address keeps the lookup small; only the first entry is read
			// below.
			addresses = gcd.getFromLocation(latitude, longitude, 1);

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);

				if (address.getLocality() != null)
					cityName = address.getLocality().trim();
			}
		} catch (Exception e) {
		}

		return cityName;
	}

	/**
	 * First chooses a Resources source: the skin package when skins are on, it is day and the skin
	 * is installed; otherwise the app's own resources, which is also the fallback if the skin
	 * package cannot be found. Without a skin, known names map to bundled drawables and unknown
	 * names are downloaded. With a skin, the name is built as package:drawable/prefix+name and
	 * resolved by identifier; unknown names give null. For example, package "com.example.skin",
	 * prefix "blue_" and iconName "rain" become "com.example.skin:drawable/blue_rain".
	 */
	public final Drawable loadIconDrawable() {
        // Callers pass the result straight to setImageDrawable, so a null name clears the icon.
        if (iconName == null)
            return null;

        Drawable retval = null;

        Resources r = null;
        String skinLocation = null;
        String skinPrefix = null;
        try {
            if (CarHome.skinEnabled & !CarHome.nightMode
                    && CarHome.skinInstalled) {
                PackageManager pm = getContext().getPackageManager();
                r = pm.getResourcesForApplication(CarHome.skinPackage);
                skinLocation = CarHome.skinPackage;
                skinPrefix = CarHome.skinPrefix;
            } else if (!CarHome.skinEnabled & !CarHome.nightMode) {
                r = getResources();
            } else {
                if (CarHome.nightMode) {
                    HashMap map = CarHome.imageMap;
                }
                if (CarHome.nightMode
                        && !CarHome.nightSkinEnabled) {
                    r = getResources();
                } else {
                    r = getResources();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            r = getResources();
        }

        // skinLocation stays null unless the skin branch above succeeded, so a
        // NameNotFoundException also ends up here with the bundled drawables.
        if (skinLocation == null) {
            if (iconName.equals("tstorms"))
                retval = r.getDrawable(R.drawable.thunderstorm);
            else if (iconName.equals("partlycloudy"))
                retval = r.getDrawable(R.drawable.partly_cloudy);
            else if (iconName.equals("sunny"))
                retval = r.getDrawable(R.drawable.sunny);
            else if (iconName.equals("hazy"))
                retval = r.getDrawable(R.drawable.haze);
            else if (iconName.equals("partlycloudy"))
                retval = r.getDrawable(R.drawable.partly_cloudy);
            else if (iconName.equals("rain"))
                retval = r.getDrawable(R.drawable.rain);
            else if (iconName.equals("chancetstorms"))
                retval = r.getDrawable(R.drawable.chance_of_tstorm);
            else if (iconName.equals("chancerain"))
                retval = r.getDrawable(R.drawable.chance_of_rain);
            else if (iconName.equals("flurries"))
                retval = r.getDrawable(R.drawable.flurries);
            else if (iconName.equals("hazy"))
                retval = r.getDrawable(R.drawable.haze);
            else if (iconName.equals("fog"))
                retval = r.getDrawable(R.drawable.fog);
            else if (iconName.equals("sleet"))
                retval = r.getDrawable(R.drawable.snow);
            else if (iconName.equals("snow"))
                retval = r.getDrawable(R.drawable.snow);
            else if (iconName.equals("cloudy"))
                retval = r.getDrawable(R.drawable.cloudy);
            else if (iconName.equals("mostlycloudy"))
                retval = r.getDrawable(R.drawable.mostly_cloudy);
            else if (iconName.equals("clear"))
                retval = r.getDrawable(R.drawable.sunny);
            else if (iconName.equals("weather_windy-40.gif"))
                retval = r.getDrawable(R.drawable.sunny);
            else if (iconName.equals("weather_heavysnow-40.gif"))
                retval = r.getDrawable(R.drawable.snow);
            else {
                // Attempt to load from internet
                URL url;
                // Any name not matched above is fetched over HTTP as a GIF on the calling thread;
                // any exception is printed and leaves retval null.
                try {
                    url = new URL(("http://icons.wxug.com/i/c/i/" + iconName + ".gif"));
                    InputStream is = (InputStream) url.getContent();

                    retval = Drawable.createFromStream(is, "src");
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // getIdentifier returns 0 when the skin lacks the named drawable, and getDrawable(0)
            // then throws; the catch below turns that into a logged null. Without a skin,
            // "weather_windy-40.gif" maps to sunny; here it maps to the skin's own windy drawable.
            try {
                if (iconName.equals("tstorms")) {
                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "thunderstorm",
                            null, null));
                } else if (iconName.equals("partlycloudy")) {
                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "partly_cloudy",
                            null, null));
                } else if (iconName.equals("sunny")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "sunny",
                            null, null));
                } else if (iconName.equals("hazy")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "haze",
                            null, null));
                } else if (iconName.equals("partlycloudy")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "partly_cloudy",
                            null, null));
                } else if (iconName.equals("rain")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "rain",
                            null, null));
                } else if (iconName.equals("chancetstorms")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "chance_of_tstorm",
                            null, null));
                } else if (iconName.equals("chancerain")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "chance_of_rain",
                            null, null));
                } else if (iconName.equals("flurries")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "flurries",
                            null, null));
                } else if (iconName.equals("hazy")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "haze",
                            null, null));
                } else if (iconName.equals("fog")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "fog",
                            null, null));
                } else if (iconName.equals("sleet")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "snow",
                            null, null));
                } else if (iconName.equals("snow")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "snow",
                            null, null));
                } else if (iconName.equals("cloudy")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "cloudy", null, null));
                } else if (iconName.equals("mostlycloudy")) {

                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "mostly_cloudy", null, null));
                } else if (iconName.equals("clear"))
                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "sunny",
                            null, null));
                else if (iconName.equals("weather_windy-40.gif"))
                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "windy",
                            null, null));
                else if (iconName.equals("weather_heavysnow-40.gif"))
                    retval = r.getDrawable(r.getIdentifier(skinLocation
                            + ":drawable/" + skinPrefix + "snow",
                            null, null));
                else {
                    retval = null;
                }
            } catch (Exception e) {
                retval = null;
                Log.e("WeatherPanel", "Error retrieving image for skin: " + skinPrefix + " icon: " + iconName, e);
                CarHomeUtils.logToFile("Error retrieving image for skin: " + skinPrefix + " icon: " + iconName);
            }
        }

        return retval;
    }

    /**
     * Inflates the weather_panel layout into this view and binds each child. Placeholders are
     * "--", with high in red and low in cyan until setDataColor applies the configured colours.
     */
    public final void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.weather_panel, this, true);

		widgetLayout = findViewById(R.id.widgetLayout);
        slashView = (TextView) findViewById(R.id.slash);

		temperatureView = (TextView) findViewById(R.id.temperature);
		temperatureView.setTextColor(Color.WHITE);
		temperatureView.setText("--");

		highView = (TextView) findViewById(R.id.high);
		highView.setTextColor(Color.RED);
		highView.setText("--");

		lowView = (TextView) findViewById(R.id.low);
		lowView.setTextColor(Color.CYAN);
		lowView.setText("--");

		iconView = (ImageView) findViewById(R.id.weatherIcon);

        separatorView = (TextView) findViewById(R.id.slash);

        frameView = (ImageView) findViewById(R.id.weatherFrame);

		errorView = (ImageView) findViewById(R.id.weatherError);
		errorView.setImageResource(R.drawable.no_data);
		errorView.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		// The spinner is drawn at half opacity over the panel.
		progressBar.setAlpha(0.5f);

		labelView = (TextView) findViewById(R.id.weatherLoc);
		labelView.setTextColor(Color.WHITE);

		if (sampleMode)
			setVisibility(View.VISIBLE);
		else {
            hideViews();
        }

        // This has to run after every view is bound, because setDataColor reaches iconView,
        // errorView, frameView and the progress bar through applyIconTint.
        if (CarHome.nightMode) {
            setDataColor(CarHome.nightDataColor);
            setLabelColor(CarHome.nightLabelColor);
        } else {
            setDataColor(CarHome.dataColor);
            setLabelColor(CarHome.labelColor);
        }

		// The click listener is given the whole panel, so a tap anywhere on it reaches
		// WeatherRefreshClickListener.
		setOnClickListener(new WeatherRefreshClickListener(this));
	}

	/**
	 * return true if the data was in the cache
	 */
	public final synchronized boolean loadCachedWeather(double latitude, double longitude) {
        boolean retval = false;

        SharedPreferences weatherPrefs = getContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
        long sysTime = weatherPrefs.getLong("sysTime", 0);

        long curTime = System.currentTimeMillis();

        // If the clock has moved back, diff is negative and still passes the age check.
        long diff = curTime - sysTime;

        if (sysTime > 0 && diff < 600000) {
            float lat = weatherPrefs.getFloat("lat", 0);
            float lon = weatherPrefs.getFloat("lon", 0);

            // Despite its name, oldLoc holds the requested coordinates and is compared with the
            // stored ones.
            Location oldLoc = new Location("");
            oldLoc.setLatitude(latitude);
            oldLoc.setLongitude(longitude);

            Location cachedLoc = new Location("");
            cachedLoc.setLatitude(lat);
            cachedLoc.setLongitude(lon);

            float dist = oldLoc.distanceTo(cachedLoc);

            if (dist < 32187) { // 20 Miles
                retval = true;

                // Missing keys read back as "" or 0; a key saved with a null string is removed by
                // SharedPreferences, so it also comes back as "".
                locationName = weatherPrefs.getString("mWeatherLocationString", "");
                description = weatherPrefs.getString("mWeatherDescriptionString", "");
                iconName = weatherPrefs.getString("mWeatherIconName", "");
                currentTempC = weatherPrefs.getString("mWeatherCurrentTemperatureCString", "");
                highTempC = weatherPrefs.getString("mWeatherHighTemperatureCString", "");
                lowTempC = weatherPrefs.getString("mWeatherLowTemperatureCString", "");
                currentTempF = weatherPrefs.getString("mWeatherCurrentTemperatureFString", "");
                highTempF = weatherPrefs.getString("mWeatherHighTemperatureFString", "");
                lowTempF = weatherPrefs.getString("mWeatherLowTemperatureFString", "");
                correction = weatherPrefs.getFloat("MB_Correction", 0);
                lastUpdateTime = weatherPrefs.getLong("lastUpdateTime", 0l);

                icon = loadIconDrawable();

                unavailable = false;
                attempts = 0;
            }
        }
        return retval;
    }

	/**
	 * Each output colour channel becomes half of that tint component times the sum of the source
	 * R, G and B, with source alpha kept. With a white tint, each factor is 0.5, so grey
	 * (100,100,100) becomes 150 per channel. With a red tint, only red survives, at 0.5 times
	 * (R+G+B), clamped at 255. The tint colour's own alpha is not used.
	 */
	public final void applyIconTint() {
        int c;
        if (CarHome.nightMode) {
            c = CarHome.nightDataColor;
        } else {
            c = CarHome.dataColor;
        }

        int b = Color.blue(c);
        int g = Color.green(c);
        int r = Color.red(c);
        int a = Color.alpha(c);

        ColorMatrix cm = new ColorMatrix();

        float tr = (r / 255f) / 2;
        float tg = (g / 255f) / 2;
        float tb = (b / 255f) / 2;

        cm.set(new float[]{
                tr, tr, tr, 0f, 0f,
                tg, tg, tg, 0f, 0f,
                tb, tb, tb, 0f, 0f,
                0f, 0f, 0f, 1f, 0f});


        // Each view gets its own filter instance, and the progress bar's indeterminate drawable
        // gets one as well.
        iconView.setColorFilter(new ColorMatrixColorFilter(cm));

        errorView.setColorFilter(new ColorMatrixColorFilter(cm));
        progressBar.getIndeterminateDrawable().setColorFilter(new ColorMatrixColorFilter(cm));
    }

	/**
	 * This is the loading state: only the progress bar is visible. separatorView is null-checked
	 * because its layout lookup may find nothing.
	 */
	public final void hideViews() {
		errorView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		labelView.setVisibility(View.INVISIBLE);
		temperatureView.setVisibility(View.INVISIBLE);
		highView.setVisibility(View.INVISIBLE);
		lowView.setVisibility(View.INVISIBLE);
		iconView.setVisibility(View.INVISIBLE);
		frameView.setVisibility(View.INVISIBLE);
        if (separatorView != null) separatorView.setVisibility(View.INVISIBLE);
	}

	/**
	 * A task already pending or running is left alone; a new one is created only if none exists or
	 * the last one has finished.
	 */
	public final void refreshWeather() {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
            loadTask = (WeatherLoadTask) new WeatherLoadTask(this).execute();
    }

	/**
	 * Update the cache
	 *
	 */
	public final void saveCachedWeather(double latitude, double longitude) {
        SharedPreferences weatherPrefs = getContext().getSharedPreferences("weather", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = weatherPrefs.edit();

        editor.putFloat("lat", (float) latitude);
        editor.putFloat("lon", (float) longitude);
        editor.putString("mWeatherLocationString", locationName);
        editor.putString("mWeatherDescriptionString", description);
        editor.putString("mWeatherIconName", iconName);
        editor.putString("mWeatherCurrentTemperatureCString", currentTempC);
        editor.putString("mWeatherHighTemperatureCString", highTempC);
        editor.putString("mWeatherLowTemperatureCString", lowTempC);
        editor.putString("mWeatherCurrentTemperatureFString", currentTempF);
        editor.putString("mWeatherHighTemperatureFString", highTempF);
        editor.putString("mWeatherLowTemperatureFString", lowTempF);
        editor.putFloat("MB_Correction", (float) correction);
        editor.putLong("lastUpdateTime", lastUpdateTime);
        editor.putLong("sysTime", System.currentTimeMillis());
        editor.commit();
    }

	/**
	 * This changes view state, so it belongs on the UI thread. In the unavailable case the shared
	 * locationName is overwritten with "Data Unavailable", which every panel then shows. Otherwise
	 * that placeholder is turned back into an empty label. The frame stays hidden in both
	 * branches.
	 */
	public final void updateWeatherDisplay() {
        setVisibility(View.VISIBLE);
        labelView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        if (unavailable) {
            errorView.setVisibility(View.VISIBLE);
            locationName = "Data Unavailable";
            temperatureView.setVisibility(View.INVISIBLE);
            highView.setVisibility(View.INVISIBLE);
            lowView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.INVISIBLE);
            frameView.setVisibility(View.INVISIBLE);

            if (separatorView != null) separatorView.setVisibility(View.INVISIBLE);
        } else {
            temperatureView.setVisibility(View.VISIBLE);
            highView.setVisibility(View.VISIBLE);
            lowView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            if (separatorView != null) separatorView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            if (locationName != null && locationName.equals("Data Unavailable"))
                locationName = "";

            HashMap map = CarHome.imageMap;
            if (!CarHome.nightMode
                    && CarHome.skinEnabled
                    && CarHome.skinInstalled) {
                frameView.setVisibility(View.INVISIBLE);
            } else {
                frameView.setVisibility(View.INVISIBLE);
            }
        }

        // The text is set even when the views were just hidden, so the values are already in place
        // once data becomes available.
        if (celsius) {
            temperatureView.setText(currentTempC);
            highView.setText(highTempC);
            lowView.setText(lowTempC);
        } else {
            temperatureView.setText(currentTempF);
            highView.setText(highTempF);
            lowView.setText(lowTempF);
        }
        labelView.setText(locationName);
        iconView.setImageDrawable(icon);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Passing null drops every pending callback and message, so nothing is delivered to a
        // detached panel.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Only redraws from the values already held; unlike show(), it starts no new load.
     */
    public void setCelcius(boolean cel) {
        if (celsius != cel) {
            celsius = cel;
            updateWeatherDisplay();
        }
    }

    /**
     * Recolours the temperature and slash text, then decides on icon tint. A day skin with
     * skinTintIcons, or the tint flag for the current day or night mode, tints the icons.
     * Otherwise only iconView's filter is cleared. The icon is reloaded because skin and night
     * settings change which resources supply it.
     */
    @Override
    public void setDataColor(int color) {
        temperatureView.setTextColor(color);
        if (slashView != null) slashView.setTextColor(color);
        if (CarHome.nightMode) {
            HashMap map = CarHome.imageMap;
        }
        if (!CarHome.nightMode
                && CarHome.skinEnabled
                && CarHome.skinInstalled
                && CarHome.skinTintIcons) {
            frameView.setVisibility(View.INVISIBLE);
            applyIconTint();
        } else if (CarHome.nightMode
                && CarHome.nightTintIcons
                || !CarHome.nightMode
                && CarHome.dayTintIcons) {
            frameView.setVisibility(View.INVISIBLE);
            applyIconTint();
        } else {
            frameView.setVisibility(View.INVISIBLE);
            iconView.setColorFilter(null);
        }

        // The high and low texts follow the data colour unless the highLowColors flag for the
        // current mode is on, in which case they stay red and cyan.
        if (!CarHome.nightMode
                && !CarHome.highLowColors
                || CarHome.nightMode
                && !CarHome.nightHighLowColors) {
            highView.setTextColor(color);
            lowView.setTextColor(color);
        } else {
            highView.setTextColor(Color.RED);
            lowView.setTextColor(Color.CYAN);
        }

        if (iconName != null) {
            icon = loadIconDrawable();
            iconView.setImageDrawable(icon);
        }

        // Runs last so that backgrounds are refreshed after the icon and text changes.
        updateBackgrounds();
    }

    @Override
    public void setLabelColor(int color) {
        // Only the location label takes the label colour; every other text view follows
        // setDataColor.
        labelView.setTextColor(color);
    }
}
