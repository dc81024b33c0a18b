/*
 * Runs the car-dock home screen and keeps most of the app's settings and runtime state in public
 * statics that other classes read. onCreate sets the static references, the worker thread, the
 * handlers and the settings before the layout is inflated. It then builds the shortcut pager, the
 * listeners, location updates and widget slots, registers receivers and applies the start
 * settings. Location updates pass through updateLocation, which does its work on the worker thread
 * and then refreshes the widgets on the UI thread; refresh repeats that tick every second, and a
 * tick may switch between day and night. exitApp and exitCarHome undo the start settings through
 * applyExitSettings.
 */
package zennevik.carhome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Clock;
import android.view.KeyEvent;
import android.view.LocationPanel;
import android.view.MenuItem;
import android.view.ShortcutButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

import app.billing.SubscriptionBilling;
import app.colorpicker.HashEncoder;
import app.carhome.callbacks.CarHomeMenuListener;
import app.carhome.callbacks.NoOpCancelListener;
import app.carhome.callbacks.ShortcutSelectListener;
import app.carhome.callbacks.ToolbarClickListener;
import app.carhome.callbacks.TutorialAcceptListener;
import app.carhome.support.CarHomeClickListener;
import app.carhome.support.CarHomePageCallback;
import app.carhome.support.CarHomeUtils;
import app.carhome.support.DispatchRunnable;
import app.carhome.support.EditorColors;
import app.carhome.support.InsetsListener;
import app.carhome.support.InteractionHandler;
import app.carhome.support.LocationCallbackHandler;
import app.carhome.support.LocationTask;
import app.carhome.support.ShortcutEntry;
import app.carhome.support.ShortcutStore;
import app.carhome.support.SpeechAnnouncer;
import app.carhome.support.WidgetPickerLongClickListener;
import app.remote.CarHomeHandler;
import buttonpanel.InfoPanelController;
import carmode.CarModeSwitcher;
import zennevik.flyingstuff.FlyingStuff;
import zennevik.overlaybutton.OverlaySettingsActivity;
import zennevik.subscription.SubscriptionDialogFragment;
import zennevik.carhome.dialogs.NotificationListenerDialog;
import zennevik.mediacontroller.MediaControllerActivity;
import zennevik.mediacontroller.MediaPlayerReceiver;
import zennevik.widgethost.WidgetGridPanel;

/**
 * The car-dock home screen: a pager of shortcut pages between the side panels, the location bar
 * and the data widgets, restyled for day or night.
 */
public class CarHome extends Activity implements ShortcutSelectListener, PopupMenu.OnMenuItemClickListener {

    // References to the live activity; receivers treat null as "not running".
    public static WeakReference<CarHome> instanceRef;
    public static WeakReference<Context> contextRef;
    public static WeakReference<ShortcutSelectListener> shortcutListenerRef;
    public static HashMap imageMap;
    public static HashMap sharedMap;

    // Settings, loaded from the default preferences in loadSettings()
    public static boolean useMetric;
    /**
     * useMeters comes from the "meters" pref; UiRunnable reads it to show the altitude in metres
     * instead of feet.
     */
    public static boolean useMeters;
    public static boolean useCelsius;
    public static boolean vibrateOnTouch;
    public static boolean thickButtonBorder;
    public static boolean highLowColors = true;
    public static boolean nightHighLowColors;
    public static boolean dayTintIcons;
    public static boolean nightTintIcons = true;
    public static boolean rememberDayBrightness = true;
    public static boolean rememberNightBrightness = true;
    public static boolean autoDayNight;
    public static boolean autoDisplayMode;
    /**
     * loadSettings and updateAutoDisplayMode both set dayMode to !nightMode.
     */
    public static boolean dayMode = true;
    public static boolean otherDisplayMode;
    public static boolean overrideDisplayMode;
    public static boolean nightMode;
    public static boolean debugLogging;
    public static boolean showMediaInfo;
    public static boolean visualizerEnabled;
    public static String mediaLaunchMode = "0";
    public static boolean speedAlarmEnabled;
    public static boolean speedAlarmFlash;
    /**
     * These defaults match the ones loadSettings passes to the prefs, so the values do not change
     * on the first load when nothing is stored.
     */
    public static int speedAlarmSpeed = 70;
    public static int speedAlarmSound;
    public static int speedAlarmRepeat = 2;
    public static long speedAlarmRepeatTime = 60000;
    public static String speedAlarmCustomSpeech = "";
    /**
     * The pref keys of the five pages. loadSettings copies each one into a ...PageType static and
     * a ...PanelType static.
     */
    public static final String LEFT_2_PAGE_PREF = "left2PageType";
    public static final String LEFT_1_PAGE_PREF = "left1PageType";
    public static final String CENTER_PAGE_PREF = "centerPageType";
    public static final String RIGHT_1_PAGE_PREF = "right1PageType";
    public static final String RIGHT_2_PAGE_PREF = "right2PageType";
    public static int leftPage2Type;
    public static int leftPage1Type;
    public static int centerPageType;
    public static int rightPage1Type;
    public static int rightPage2Type;
    public static int firstPanelType;
    public static int secondPanelType;
    public static int thirdPanelType;
    public static int fourthPanelType;
    public static int fifthPanelType;
    /**
     * Either 5 or 3, from show5Pages; centerPosition aligns the pager's start position to it.
     */
    public static int panelCount = 5;
    public static boolean firstPanelEnabled = true;
    public static boolean hasPagerOffset = true;
    public static boolean primaryToggle;
    public static boolean secondaryToggle;
    public static boolean globalSettings;
    public static boolean carDockMode;
    public static boolean btOnSetting;
    public static boolean btOffSetting;
    public static boolean notificationListenerBug;
    public static boolean fixedAlphaEnabled;
    public static int fixedAlpha = 255;

    // Licence and trial
    public static boolean licensed;
    public static boolean licenseValidated;
    public static String licenseStatus = "";
    /**
     * Time of the last passed licence check; licenseTimeHash is the SHA-256 of that time in
     * Base64. Both are set on request 101 in onActivityResult and read back in checkLicense.
     */
    public static long licenseTime;
    public static String licenseTimeHash = "";
    public static long lastSignatureCheck;
    /**
     * checkLicense sends this code to licenseHandler, which onCreate builds with the same 6.
     */
    public static int licenseCheckMessage = 6;
    /**
     * Taken from the prefs by loadSettings and stored once on the first start; checkLicense counts
     * the 30 trial days from it.
     */
    public static long trialStartTime;

    // Colours
    public static int displayColor = -13388315;
    /**
     * Along with displayColor, these hold the stored day and night colours. Each default equals
     * the fallback that loadColors passes to storedColor, so a first load with no stored colours
     * changes nothing.
     */
    public static int displayNightColor = -12352896;
    public static int labelColor = -1;
    public static int labelNightColor = -12091259;
    public static int dataLabelColor = -1;
    public static int dataLabelNightColor = -12091259;
    public static int dataLabelBackgroundColor = -13388315;
    public static int dataBackgroundColor = EditorColors.colorPrimary;
    public static int actionBackColor = EditorColors.colorPrimaryDark;
    public static int buttonColor = 0xff3c3c3c;
    public static int buttonNightColor = -10907247;
    public static int locationColor = -9803158;
    public static int locationNightColor = -14406869;
    /**
     * Derived colours. applyColors fills them from the stored ones, choosing the day or night
     * value by nightMode where a field has no day/night pair.
     */
    public static int dayDataColor;
    public static int nightDataColor;
    public static int dayLabelColor;
    public static int nightLabelColor;
    public static int dataColor;
    public static int alternateDataColor;
    public static int alternateLabelColor;
    public static int alternateThemeColor;
    public static int themeColor;
    public static int buttonGradientColor;
    public static int labelBackgroundColor;
    public static int widgetBackgroundColor;
    public static int dayAccentColor;
    public static int nightAccentColor;
    public static int dayActionButtonColor;
    public static int dayBackgroundColor = 0xff000000;
    public static int nightBackgroundColor = 0xff000000;
    public static int dayPanelColor;
    public static int nightPanelColor;
    public static int dayColor;
    public static int nightTextColor;
    public static int nightIconColor;
    public static int skinColor;
    public static int nightSkinColor;
    public static Drawable customButtonDrawable;
    public static Drawable alternateCustomButtonDrawable;
    public static Drawable customPressedDrawable;
    public static Drawable labelBackground;
    public static Drawable widgetBackground;
    public static Drawable alternateLabelBackground;
    public static Drawable alternateWidgetBackground;
    public static Drawable dayBackground;
    public static Drawable nightBackground;
    public static Drawable dayPanelBackground;
    public static Drawable nightPanelBackground;
    public static Drawable dayActionButtonBackground;
    public static Drawable nightActionButtonBackground;
    public static Drawable dayBackgroundDrawable;
    public static Drawable nightBackgroundDrawable;
    public static Bitmap albumArt;
    public static boolean alternateTheme;
    public static boolean alternateTintIcons;
    public static boolean useCustomButtons;
    public static boolean useAlternateCustomButtons;
    public static boolean customBackgrounds;
    public static boolean customAlternateBackgrounds;
    public static boolean daySkinEnabled;
    public static boolean nightSkinEnabled;
    public static boolean daySkinBackground;
    public static boolean nightSkinBackground;
    public static boolean daySkinFromPicker;
    public static boolean nightSkinFromPicker;
    public static boolean dayCustomImage;
    public static boolean nightCustomImage;
    public static boolean dayNoImage;
    public static boolean nightNoImage;
    public static boolean dayShowOverlay;
    public static boolean nightShowOverlay;
    public static boolean dayCustomAlpha;
    public static boolean nightCustomAlpha;
    public static boolean dayCustomBackground;
    public static boolean nightCustomBackground;
    public static boolean dayTintPlayerIcon;
    public static boolean nightTintPlayerIcon;
    public static boolean skinEnabled;
    public static boolean skinInstalled;
    public static boolean skinTintIcons;
    /**
     * Skin defaults, replaced by loadSkinSettings. The day package default is not empty, so the
     * day skin starts on; the night package default is empty, so the night skin starts off.
     */
    public static String daySkinPackage = "zennevik.carhome";
    public static String nightSkinPackage = "";
    public static String daySkinPrefix = "dark_";
    public static String nightSkinPrefix = "stock";
    public static String skinPackage = "zennevik.carhome";
    public static String skinPrefix = "dark_";
    /**
     * Fallbacks that loadSkinSettings and skinSuffix use when a skin pref is absent.
     */
    public static String defaultDaySkin = "dark_";
    public static String defaultNightSkin = "stock";
    public static String defaultDaySkinKey = "dark_";
    public static String defaultNightSkinKey = "stock";
    public static String defaultDaySkinPackage = "zennevik.carhome";
    public static String defaultNightSkinPackage = "";

    // Runtime state
    public static float batteryLevel;
    /**
     * Raw integer extras from BatteryReceiver, stored without conversion.
     */
    public static float batteryTemperature;
    public static int batteryVoltage;
    public static int batteryPlugged;
    /**
     * Pixel size from the display metrics, read again each time onCreate runs, for example after a
     * rotation.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Brightness last set by applyDisplayMode: 0 to 255, or -1 for automatic. It is also -1 before
     * the first set.
     */
    public static int currentBrightness = -1;
    public static boolean brightnessChangedByUser;
    /**
     * updateAutoDisplayMode does nothing while either of these is null.
     */
    public static Date sunriseTime;
    public static Date sunsetTime;
    public static long lastSunCalcTime;
    public static boolean firstSunCalculation;
    /**
     * setCarMode(true) sets it and setCarMode(false) clears it. setCarMode(false) turns car mode
     * off only while it is set.
     */
    public static boolean carModeActive;
    public static String activeMediaPackage = "";
    public static String selectedMediaPackage = "";
    public static HashMap<String, String> mediaPackages = new HashMap<String, String>();
    /**
     * One instance, so onMediaButtonDispatched can unregister it from the old controller before
     * registering it on the new one.
     */
    public final app.carhome.support.MediaSessionCallback mediaSessionCallback = new app.carhome.support.MediaSessionCallback();
    /**
     * "#,##0" groups thousands and drops decimals, so 1234.6 shows as 1,235; climbRateFormat
     * always shows a sign, as +12 or -12.
     */
    public static DecimalFormat altitudeFormat = new DecimalFormat("#,##0");
    public static DecimalFormat climbRateFormat = new DecimalFormat("+#,##0;-#,##0");
    public static DecimalFormat speedFormat = new DecimalFormat("0");
    /**
     * Message codes; each matches the code its CarHomeHandler gets in onCreate (4 refresh, 5
     * reload, 7 UI).
     */
    public static int refreshMessage = 4;
    public static int reloadMessage = 5;
    public static int uiUpdateMessage = 7;

    // Views
    public View mainLayout;
    public View topBar;
    public View bottomBar;
    public View mainContainer;
    public View leftButtons;
    public View rightButtons;
    public View centerPanel;
    /**
     * Aliases that bindViews sets to topBar, bottomBar, leftButtons, rightButtons and centerPanel;
     * they are not separate views.
     */
    public View topPanel;
    public View bottomPanel;
    public View leftPanel;
    public View rightPanel;
    public View shortcutPanel;
    /**
     * Also aliases from bindViews; only tab3View has its own view (sidePanel).
     */
    public View tab2FirstView;
    public View tab2SecondView;
    public View tab2ThirdView;
    public View tab3View;
    public View tab4View;
    public ImageView backgroundImage;
    public View backgroundLayout;
    public View overlay;
    /**
     * The location bar; its city-alert choice is set when the first location arrives and again
     * after request 202.
     */
    public LocationPanel infoPanel;
    public View actionButton;
    public ImageView firstBarIcon;
    public ImageView secondBarIcon;
    public ImageView thirdBarIcon;
    public ImageView firstPanelIcon;
    public ImageView secondPanelIcon;
    public ImageView thirdPanelIcon;
    public ImageView fourthPanelIcon;
    /**
     * The RecyclerView inside the pager (see bindViews); setButtonAlpha changes the alpha of its
     * attached children.
     */
    public ViewGroup shortcutPages;
    public ViewPager2 pager;
    public TextView messageText;
    public EditText labelEdit;
    /**
     * Built in checkLicense and not shown there.
     */
    public AlertDialog nagDialog;
    public WidgetGridPanel fuelDisplay;
    public WidgetGridPanel tempDisplay;
    public WidgetGridPanel batteryDisplay;
    /**
     * The slot whose widget picker is open. On request 302 onActivityResult puts the picked widget
     * in it and clears the field.
     */
    public WidgetGridPanel pendingWidgetPanel;

    // Helpers
    public LocationCallbackHandler locationHandler;
    /**
     * Used by checkGps to see whether the GPS provider is on.
     */
    public LocationManager locationManager;
    /**
     * Created on the first location in updateLocation, together with workerHandler; both are null
     * before that.
     */
    public LocationTask locationTask;
    public Handler workerHandler;
    /**
     * Started in onCreate and quit in onDestroy; updateLocation posts the location task to its
     * looper.
     */
    public HandlerThread workerThread;
    public Handler handler;
    public InfoPanelController infoPanelController;
    /**
     * The same object as infoPanelController (set in setupPager).
     */
    public InfoPanelController shortcutManager;
    public InteractionHandler interactionHandler;
    public SpeechAnnouncer messenger;
    public SubscriptionBilling subscriptions;
    public CarHomeHandler refreshHandler;
    public CarHomeHandler reloadHandler;
    public CarHomeHandler licenseHandler;
    public CarHomeHandler uiHandler;
    /**
     * The button whose editor or picker is open. onSelectShortcut sets it and onShortcutResult
     * writes the result into it.
     */
    public ShortcutButton selectedShortcut;

    // State
    public boolean paused;
    /**
     * Lifecycle mirrors: paused is true from onPause to onResume, stopped from onStop to onStart.
     */
    public boolean stopped;
    /**
     * Set in exitApp before the exit settings and finish().
     */
    public boolean closing;
    /**
     * True from the end of onCreate until onDestroy.
     */
    public boolean running;
    public boolean refreshingPages;
    public boolean btConnected;
    public int dayButtonAlpha = 255;
    public int nightButtonAlpha = 255;
    public int signatureHash;
    public int locationRequestCode = 110;
    /**
     * Trial days left, worked out in checkLicense; 0 or less means the trial is over.
     */
    public long daysRemaining;

    /**
     * The receivers are fields so onDestroy unregisters the same instances that were registered.
     * powerReceiver and undockReceiver are registered only from API 26, in applyStartSettings.
     */
    public final BroadcastReceiver batteryReceiver = new BatteryReceiver();
    public final BroadcastReceiver appInstallReceiver = new AppInstallReceiver();
    public final BroadcastReceiver mediaPlayerReceiver = new MediaPlayerReceiver();
    public final BroadcastReceiver powerReceiver = new PowerConnectionReceiver();
    public final BroadcastReceiver undockReceiver = new UndockReceiver();

    /**
     * Null before the first onCreate, after the current activity's onDestroy, or once the activity
     * has been collected.
     */
    public static CarHome getInstance() {
        return instanceRef != null ? instanceRef.get() : null;
    }

    public static Activity getRunningActivity() {
        return getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Widget constructors read the references, the settings and the worker thread, so these
        // come before the layout.
        instanceRef = new WeakReference<CarHome>(this);
        contextRef = new WeakReference<Context>(this);
        shortcutListenerRef = new WeakReference<ShortcutSelectListener>(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // One background thread; updateLocation posts the location task to it.
        workerThread = new HandlerThread("CarHomeWorker");
        workerThread.start();
        // Main-thread handler for delayed UI work, such as hiding the text from showMessage.
        handler = new Handler(Looper.getMainLooper());
        // Each CarHomeHandler gets its own message code. refresh() sends code 4 to refreshHandler
        // with a one-second delay, which makes the refresh loop.
        refreshHandler = new CarHomeHandler(Looper.getMainLooper(), 4);
        reloadHandler = new CarHomeHandler(Looper.getMainLooper(), 5);
        licenseHandler = new CarHomeHandler(Looper.getMainLooper(), 6);
        uiHandler = new CarHomeHandler(Looper.getMainLooper(), 7);
        // onUserInteraction, onPageChanged and onResume report to it to restart its idle timer.
        interactionHandler = new InteractionHandler(this);
        // Speaks the speed alarm and the city alert.
        messenger = new SpeechAnnouncer(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The settings load before the layout. applyColors, called from loadSettings, only sets
        // the colours here, because backgroundLayout is still null.
        loadSettings();

        setContentView(R.layout.carhome);
        // Must come before setupPager and wireListeners, which use the fields it fills.
        bindViews();
        setupPager();
        wireListeners();
        // Requests updates only if fine location is already granted; otherwise locationHandler
        // gets nothing.
        startLocationUpdates();
        checkGps();
        setupWidgetSlots();
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new InsetsListener(this, 0));

        // ACTION_BATTERY_CHANGED is sticky, so the last battery state arrives as soon as the
        // receiver is registered and the statics fill without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Package changes no longer reach manifest receivers, so the app lists are invalidated
        // through a registered one while the screen runs.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(appInstallReceiver, packageFilter);
        // The players' track broadcasts are implicit, so they too reach a registered receiver only.
        IntentFilter mediaFilter = new IntentFilter("com.android.music.metachanged");
        mediaFilter.addAction("com.android.music.playstatechanged");
        // Unregistered in onDestroy together with the other two receivers.
        registerReceiver(mediaPlayerReceiver, mediaFilter);
        // applyStartSettings registers the power and dock receivers. applyDisplayMode then calls
        // applyColors again; the views now exist, so the screen is restyled, and the remembered
        // brightness is set.
        applyStartSettings();
        applyDisplayMode();
        running = true;
        subscriptions = new SubscriptionBilling(this);
        // A recreated screen (rotation, back from the settings) has its dialog fragments back;
        // only the EULA, a plain dialog, is shown again.
        if (savedInstanceState == null || !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("eula.accepted", false)) {
            checkFirstRun();
        }
        // Runs on every creation, recreations included.
        checkLicense();
    }

    /**
     * Reads every setting static from the default preferences.
     */
    public void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The pref keys differ from the field names ("kph", "celcius", "meters").
        useMetric = prefs.getBoolean("kph", false);
        useCelsius = prefs.getBoolean("celcius", false);
        useMeters = prefs.getBoolean("meters", false);
        vibrateOnTouch = prefs.getBoolean("enableTactileButtons", false);
        thickButtonBorder = prefs.getBoolean("biggerBorders", false);
        firstPanelEnabled = prefs.getBoolean("show5Pages", true);
        // Five pages give the pager its offset; show5Pages false leaves three.
        hasPagerOffset = firstPanelEnabled;
        panelCount = firstPanelEnabled ? 5 : 3;
        // Each page pref fills two statics; with nothing stored every page type is 0.
        leftPage2Type = firstPanelType = prefs.getInt(LEFT_2_PAGE_PREF, 0);
        leftPage1Type = secondPanelType = prefs.getInt(LEFT_1_PAGE_PREF, 0);
        centerPageType = thirdPanelType = prefs.getInt(CENTER_PAGE_PREF, 0);
        rightPage1Type = fourthPanelType = prefs.getInt(RIGHT_1_PAGE_PREF, 0);
        rightPage2Type = fifthPanelType = prefs.getInt(RIGHT_2_PAGE_PREF, 0);
        // hideNavBar and hideStatusBar become the two toggles that applyStartSettings turns into
        // system UI flags.
        primaryToggle = prefs.getBoolean("hideNavBar", false);
        secondaryToggle = prefs.getBoolean("hideStatusBar", false);
        highLowColors = prefs.getBoolean("tempColor", true);
        nightHighLowColors = prefs.getBoolean("tempNightColor", false);
        dayTintIcons = prefs.getBoolean("iconColor", false);
        nightTintIcons = prefs.getBoolean("iconNightColor", true);
        rememberDayBrightness = prefs.getBoolean("setDayBright", true);
        rememberNightBrightness = prefs.getBoolean("setNightBright", true);
        // "auto" sets both auto flags and leaves nightMode false until updateAutoDisplayMode has
        // sun times; "night" sets nightMode; anything else, "day" included, is day.
        String displayMode = prefs.getString("displayMode", "day");
        autoDayNight = autoDisplayMode = displayMode.equals("auto");
        nightMode = displayMode.equals("night");
        dayMode = !nightMode;
        debugLogging = prefs.getBoolean("enableLogging", false);
        showMediaInfo = prefs.getBoolean("enableMediaData", false);
        visualizerEnabled = prefs.getBoolean("enableVisualization", false);
        mediaLaunchMode = prefs.getString("mcSelectorAction", "0");
        globalSettings = prefs.getBoolean("globalSettings", false);
        carDockMode = prefs.getBoolean("carMode", false);
        btOnSetting = prefs.getBoolean("bluetoothOnStart", false);
        btOffSetting = prefs.getBoolean("bluetoothOffExit", false);
        speedAlarmEnabled = prefs.getBoolean("SpeedAlarmEnabled", false);
        speedAlarmFlash = prefs.getBoolean("SpeedAlarmFlash", false);
        speedAlarmSpeed = prefs.getInt("SpeedAlarmSpeed", 70);
        speedAlarmSound = prefs.getInt("SpeedAlarmSound", 0);
        speedAlarmRepeat = prefs.getInt("SpeedAlarmRepeat", 2);
        speedAlarmRepeatTime = prefs.getLong("SpeedAlarmRepeatTime", 60000);
        speedAlarmCustomSpeech = prefs.getString("SpeedAlarmCustomSpeech", "");
        loadColors(prefs);
        trialStartTime = prefs.getLong("trialStartTime", 0);
        // 0 means no trial start was stored, as on a first start. The current time is stored once
        // and later starts read it back.
        if (trialStartTime == 0) {
            trialStartTime = System.currentTimeMillis();
            prefs.edit().putLong("trialStartTime", trialStartTime).apply();
        }
        // Runs last, because it picks day or night values using both the loaded colours and
        // nightMode.
        applyColors();
    }

    /**
     * The skins and the colours stored for them.
     */
    public static void loadColors(SharedPreferences prefs) {
        // Skin fields come first, because skinSuffix reads daySkinEnabled, nightSkinEnabled and
        // the prefixes that loadSkinSettings sets.
        loadSkinSettings(prefs);
        // A skin keeps the colours picked for it (ColorPickerClickListener adds its key to the
        // pref name); until one is picked, or once Settings sets the colour, the shared ones apply.
        String daySkin = skinSuffix(prefs, false);
        String nightSkin = skinSuffix(prefs, true);
        // Each colour is read under its skin-suffixed name first, then under the plain name, then
        // the default.
        displayColor = storedColor(prefs, "displayColor", daySkin, -13388315);
        displayNightColor = storedColor(prefs, "displayNightColor", nightSkin, -12352896);
        labelColor = storedColor(prefs, "labelColor", daySkin, -1);
        labelNightColor = storedColor(prefs, "labelNightColor", nightSkin, -12091259);
        dataLabelColor = storedColor(prefs, "dataLabelColor", daySkin, -1);
        dataLabelNightColor = storedColor(prefs, "dataLabelNightColor", nightSkin, -12091259);
        dataLabelBackgroundColor = storedColor(prefs, "dataLabelBackgroundColor", daySkin, -13388315);
        dataBackgroundColor = storedColor(prefs, "dataBackgroundColor", daySkin, EditorColors.colorPrimary);
        actionBackColor = storedColor(prefs, "actionBackColor", daySkin, EditorColors.colorPrimaryDark);
        buttonColor = storedColor(prefs, "buttonColor", daySkin, 0xff3c3c3c);
        buttonNightColor = storedColor(prefs, "buttonNightColor", nightSkin, -10907247);
        locationColor = storedColor(prefs, "locationColor", daySkin, -9803158);
        locationNightColor = storedColor(prefs, "locationNightColor", nightSkin, -14406869);
    }

    /**
     * What a swatch adds to a colour's pref name for the current day or night skin; empty while
     * that skin is off.
     */
    public static String skinSuffix(SharedPreferences prefs, boolean night) {
        if (night) {
            return nightSkinEnabled ? nightSkinPrefix + prefs.getString("nightSkinKey", "") : "";
        }
        return daySkinEnabled ? daySkinPrefix + prefs.getString("daySkinKey", defaultDaySkinKey) : "";
    }

    public static int storedColor(SharedPreferences prefs, String key, String skin, int defaultColor) {
        // With an empty skin suffix both lookups use the plain key, which gives the same value.
        return prefs.getInt(key + skin, prefs.getInt(key, defaultColor));
    }

    /**
     * The skins SkinPicker saved. A skin from a package is on; the stock skin (no package) is
     * off and leaves the plain colours. A skin shows its own background unless its wallpaper box
     * was cleared, then the image picked into day_land.jpg/day_port.jpg (night_ ones by night).
     */
    public static void loadSkinSettings(SharedPreferences prefs) {
        daySkinPackage = prefs.getString("daySkinPackage", defaultDaySkinPackage);
        daySkinPrefix = prefs.getString("daySkinKey", defaultDaySkinKey);
        nightSkinPackage = prefs.getString("nightSkinPackage", defaultNightSkinPackage);
        nightSkinPrefix = prefs.getString("nightSkinKey", defaultNightSkinKey);
        // A skin counts as on when its package pref is not empty.
        daySkinEnabled = daySkinPackage.length() > 0;
        nightSkinEnabled = nightSkinPackage.length() > 0;
        daySkinFromPicker = true;
        nightSkinFromPicker = true;
        daySkinBackground = prefs.getBoolean("dayUseWallpaper", true);
        nightSkinBackground = prefs.getBoolean("nightUseWallpaper", true);
        // The custom image is used exactly when the skin's wallpaper box is cleared.
        dayCustomImage = !daySkinBackground;
        nightCustomImage = !nightSkinBackground;
    }

    /**
     * Turns the stored colours into the day and night colours the views read.
     */
    public void applyColors() {
        dayDataColor = displayColor;
        nightDataColor = displayNightColor;
        dayLabelColor = dataLabelColor;
        nightLabelColor = dataLabelNightColor;
        // dataColor and the colours after it follow nightMode at the moment of the call, so
        // applyDisplayMode calls this again after each day/night switch.
        dataColor = nightMode ? displayNightColor : displayColor;
        alternateDataColor = dataColor;
        alternateLabelColor = nightMode ? labelNightColor : labelColor;
        themeColor = dataColor;
        alternateThemeColor = themeColor;
        buttonGradientColor = nightMode ? buttonNightColor : buttonColor;
        labelBackgroundColor = dataLabelBackgroundColor;
        widgetBackgroundColor = dataBackgroundColor;
        dayAccentColor = dataLabelColor;
        nightAccentColor = dataLabelNightColor;
        dayActionButtonColor = actionBackColor;
        dayPanelColor = locationColor;
        nightPanelColor = locationNightColor;
        dayColor = displayColor;
        nightTextColor = displayNightColor;
        nightIconColor = displayNightColor;
        skinColor = displayColor;
        nightSkinColor = displayNightColor;
        // Once the screen exists it is restyled with the new colours.
        if (backgroundLayout != null) {
            // runOnUiThread runs the restyle at once on the UI thread and posts it from any other
            // thread.
            runOnUiThread(new DispatchRunnable(0, this));
        }
    }

    public void bindViews() {
        mainLayout = findViewById(R.id.mainLayout);
        backgroundLayout = findViewById(R.id.backgroundLayout);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        overlay = findViewById(R.id.overlay);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        mainContainer = findViewById(R.id.mainContainer);
        leftButtons = findViewById(R.id.leftButtons);
        rightButtons = findViewById(R.id.rightButtons);
        centerPanel = findViewById(R.id.centerPanel);
        infoPanel = (LocationPanel) findViewById(R.id.infoPanel);
        actionButton = findViewById(R.id.actionBar);
        firstBarIcon = (ImageView) findViewById(R.id.firstBarIcon);
        secondBarIcon = (ImageView) findViewById(R.id.secondBarIcon);
        thirdBarIcon = (ImageView) findViewById(R.id.thirdBarIcon);
        firstPanelIcon = (ImageView) findViewById(R.id.firstPanelIcon);
        secondPanelIcon = (ImageView) findViewById(R.id.secondPanelIcon);
        thirdPanelIcon = (ImageView) findViewById(R.id.thirdPanelIcon);
        fourthPanelIcon = (ImageView) findViewById(R.id.fourthPanelIcon);
        fuelDisplay = (WidgetGridPanel) findViewById(R.id.fuelDisplay);
        tempDisplay = (WidgetGridPanel) findViewById(R.id.tempDisplay);
        batteryDisplay = (WidgetGridPanel) findViewById(R.id.batteryDisplay);
        messageText = (TextView) findViewById(R.id.messageText);
        pager = (ViewPager2) findViewById(R.id.shortcutPager);
        // The pages are the children of the pager's own RecyclerView.
        shortcutPages = (ViewGroup) pager.getChildAt(0);
        // Aliases only; see the field comments.
        topPanel = topBar;
        bottomPanel = bottomBar;
        leftPanel = leftButtons;
        rightPanel = rightButtons;
        shortcutPanel = centerPanel;
        tab2FirstView = leftButtons;
        tab2SecondView = centerPanel;
        tab2ThirdView = rightButtons;
        tab3View = findViewById(R.id.sidePanel);
        tab4View = topBar;
    }

    /**
     * Shortcuts come from the store; positions wrap around the pages, and the pager starts near
     * the middle on the centre page.
     */
    public void setupPager() {
        // The store is opened and closed around each use, here and in the other shortcut methods.
        ShortcutStore store = new ShortcutStore(this);
        store.open();
        HashMap shortcuts = store.getAllShortcuts();
        // An empty store means a first start or deleted rows. The defaults are written and read
        // back, so the map holds their stored form.
        if (shortcuts.isEmpty()) {
            storeDefaultShortcuts(store);
            shortcuts = store.getAllShortcuts();
        }
        store.close();
        infoPanelController = new InfoPanelController();
        infoPanelController.shortcuts = shortcuts;
        // One controller serves as both the page adapter and the shortcut manager.
        shortcutManager = infoPanelController;
        pager.setAdapter(infoPanelController);
        pager.registerOnPageChangeCallback(new CarHomePageCallback(0));
        // false jumps to the start page without a scroll animation.
        pager.setCurrentItem(centerPosition(), false);
    }

    /**
     * The position closest to the middle of the strip that shows the centre page (shortcuts 1-6).
     */
    public int centerPosition() {
        // Starts from the largest multiple of panelCount not above 500, then steps forward until
        // normalizePosition gives page 2. With 5 pages the start is 500; with 3 it is 500 - 2 =
        // 498.
        int position = 500 - (500 % panelCount);
        while (InfoPanelController.normalizePosition(position) != 2) {
            position++;
        }
        return position;
    }

    public void wireListeners() {
        // The number picks the action inside CarHomeClickListener; it does not follow icon order
        // (the first panel icon uses 2, the second uses 0).
        firstPanelIcon.setOnClickListener(new CarHomeClickListener(this, 2));
        secondPanelIcon.setOnClickListener(new CarHomeClickListener(this, 0));
        thirdPanelIcon.setOnClickListener(new CarHomeClickListener(this, 1));
        fourthPanelIcon.setOnClickListener(new CarHomeClickListener(this, 5));
        firstBarIcon.setOnClickListener(new CarHomeClickListener(this, 3));
        secondBarIcon.setOnClickListener(new CarHomeClickListener(this, 4));
        thirdBarIcon.setOnClickListener(new ToolbarClickListener(1));
    }

    /**
     * The built-in shortcuts of a first start, on the centre page.
     */
    public void storeDefaultShortcuts(ShortcutStore store) {
        // Slots 1 to 6. The built-in actions are plain action strings, apart from Play/Pause,
        // which is ACTION_MAIN with a media-controller extra.
        store.storeShortcut(1, builtInShortcut("Phone", R.drawable.phone, new Intent("phone")));
        store.storeShortcut(2, builtInShortcut("Volume", R.drawable.mc_volume, new Intent("volume")));
        store.storeShortcut(3, builtInShortcut("Popup", R.drawable.mc_popup, new Intent("popup")));
        store.storeShortcut(4, builtInShortcut("Play/Pause", R.drawable.playpause,
                new Intent(Intent.ACTION_MAIN).putExtra("zennevik.MediaController", "playpause")));
        store.storeShortcut(5, builtInShortcut("Media Player", R.drawable.pickplayer, new Intent("Pick_Media_Player")));
        store.storeShortcut(6, builtInShortcut("Exit", R.drawable.ic_exit, new Intent("exit")));
    }

    public ShortcutEntry builtInShortcut(String label, int icon, Intent intent) {
        ShortcutEntry entry = new ShortcutEntry();
        entry.label = label;
        // Stored as a bitmap, so the entry does not depend on the drawable resource later.
        entry.icon = drawableToBitmap(getResources().getDrawable(icon), this, false);
        entry.intent = intent;
        return entry;
    }

    /**
     * Draws a drawable into a bitmap of its own size (or the launcher icon size).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, Activity activity, boolean any) {
        // Returns the drawable's own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getDimension gives pixels. Drawables without an intrinsic size report -1 and fall back
        // to this launcher icon size.
        int size = (int) activity.getResources().getDimension(android.R.dimen.app_icon_size);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void resetCustomShortcuts() {
        ShortcutStore store = new ShortcutStore(this);
        store.open();
        // A null where clause deletes every row before the defaults are written.
        store.database.delete("shortcuts", null, null);
        storeDefaultShortcuts(store);
        infoPanelController.shortcuts = store.getAllShortcuts();
        store.close();
        // Notified after the map is replaced, so the pages rebind with the defaults.
        infoPanelController.notifyDataSetChanged();
    }

    public void restoreDefaultShortcuts() {
        resetCustomShortcuts();
    }

    /**
     * Stores the button's shortcut under its slot and redraws it.
     */
    public void refreshShortcut(ShortcutButton button) {
        ShortcutStore store = new ShortcutStore(this);
        store.open();
        // Deleting first means the slot's old row never stays beside the new one.
        store.deleteShortcut(button.shortcutId);
        store.storeShortcut(button.shortcutId, button.shortcut);
        // Reloading keeps the pager's map in step with the store.
        infoPanelController.shortcuts = store.getAllShortcuts();
        store.close();
        button.refreshBackground();
    }

    /**
     * onActivityResult handles codes 1 to 3 as one range, so other request codes must stay outside
     * it.
     */
    public static final int EDIT_SHORTCUT_REQUEST = 1;
    public static final int CREATE_SHORTCUT_REQUEST = 2;
    public static final int PICK_CONTACT_REQUEST = 3;

    /**
     * Opens the shortcut editor for the button; a button with a shortcut opens it in edit mode.
     */
    @Override
    public void onSelectShortcut(View view) {
        selectedShortcut = (ShortcutButton) view;
        Intent intent = new Intent(this, zennevik.carhome.shortcuteditor.Shortcut_Editor.class);
        // True only for a slot that already holds a shortcut.
        intent.putExtra("CHU_EDIT_SHORTCUT", selectedShortcut.shortcut != null);
        intent.putExtra("shortcutID", selectedShortcut.shortcutId);
        startActivityForResult(intent, EDIT_SHORTCUT_REQUEST);
    }

    /**
     * Applies what the editor, a CREATE_SHORTCUT activity or the contact picker returned to
     * selectedShortcut.
     */
    public void onShortcutResult(int requestCode, Intent data) {
        ShortcutEntry entry;
        // Requests 2 and 3 bring a CREATE_SHORTCUT-style result. Request 1 is the editor, and its
        // extras pick one of the branches below, tested in order.
        if (requestCode != EDIT_SHORTCUT_REQUEST) {
            // A CREATE_SHORTCUT result (the contact picker's is built the same way)
            if (requestCode == PICK_CONTACT_REQUEST) {
                data = CarHomeUtils.createContactShortcutIntent(data, this);
            }
            entry = new ShortcutEntry();
            entry.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Without EXTRA_SHORTCUT_INTENT nothing usable came back, and the slot is left as it
            // was.
            if (entry.intent == null) {
                return;
            }
            entry.label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            entry.icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // Icon order: the bitmap extra, then the icon resource from the creating package, then
            // this app's own icon.
            if (entry.icon == null && iconResource != null) {
                try {
                    android.content.res.Resources res = getPackageManager().getResourcesForApplication(iconResource.packageName);
                    // The resource name in ShortcutIconResource is a full "package:type/name", so
                    // getIdentifier needs no type or package arguments.
                    entry.icon = drawableToBitmap(res.getDrawable(res.getIdentifier(iconResource.resourceName, null, null)), this, false);
                } catch (Exception e) {
                    // A missing package or resource is logged, and the default icon below is used.
                    CarHomeUtils.logException(e);
                }
            }
            if (entry.icon == null) {
                entry.icon = drawableToBitmap(getResources().getDrawable(R.drawable.chuicon_96), this, false);
            }
        } else if (data.getBooleanExtra("CHU_EDIT_COMPLETED", false)) {
            // The editor has stored the changed shortcut itself
            ShortcutStore store = new ShortcutStore(this);
            store.open();
            infoPanelController.shortcuts = store.getAllShortcuts();
            store.close();
            // The button takes the entry the editor wrote under its id, from the map just read.
            selectedShortcut.setShortcut(infoPanelController.shortcuts.get(selectedShortcut.shortcutId));
            selectedShortcut.refreshBackground();
            // Returns before refreshShortcut, because the editor has already stored the entry.
            return;
        } else if (data.getBooleanExtra("CHU_DELETE", false)) {
            // A null entry goes through the same setShortcut and refreshShortcut steps below as a
            // new one.
            entry = null;
        } else if (data.getBooleanExtra("CHU_SHORTCUT", false)) {
            // The picked activity creates the shortcut; its result comes back as CREATE_SHORTCUT_REQUEST
            startActivityForResult(data, CREATE_SHORTCUT_REQUEST);
            return;
        } else if (data.getBooleanExtra("CHU_APP", false)) {
            // The returned intent must still resolve; if the app is gone, the slot is left as it
            // was.
            android.content.pm.ResolveInfo info = getPackageManager().resolveActivity(data, 0);
            if (info == null) {
                return;
            }
            // CHU_APP only selects this branch, so it is removed before the intent is stored as
            // the launch intent.
            data.removeExtra("CHU_APP");
            // NEW_TASK with RESET_TASK_IF_NEEDED brings an app's existing task to the front, as a
            // launcher does.
            data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            entry = new ShortcutEntry();
            entry.label = info.activityInfo.loadLabel(getPackageManager());
            entry.icon = drawableToBitmap(info.activityInfo.loadIcon(getPackageManager()), this, false);
            entry.intent = data;
        } else if (data.getBooleanExtra("CHU_FEATURE", false)) {
            // Types 0, 5 and unknown values leave the slot unchanged. Types 2 and 6 ask for more
            // first and finish later.
            switch (data.getIntExtra("CHU_FEATURE_TYPE", 0)) {
                case 1:
                    entry = builtInShortcut("Exit", R.drawable.ic_exit, new Intent("exit"));
                    break;
                case 2:
                    // The contact comes back as PICK_CONTACT_REQUEST, and the first branch of this
                    // method turns it into a shortcut.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT_REQUEST);
                    return;
                case 3:
                    entry = builtInShortcut("Sleep Mode", R.drawable.sleep, new Intent(this, zennevik.sleepmode.SleepMode.class));
                    break;
                case 4:
                    entry = builtInShortcut("Home", R.drawable.homelauncher,
                            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 6:
                    // The label is asked for first; CarHomeMenuListener(6) then sets the popup shortcut
                    labelEdit = new EditText(this);
                    labelEdit.setText("Popup");
                    new AlertDialog.Builder(this).setTitle("Popup Label").setView(labelEdit)
                            .setPositiveButton("OK", new CarHomeMenuListener(this, 6))
                            .setNegativeButton("Cancel", null).show();
                    return;
                case 7:
                    entry = builtInShortcut("Volume", R.drawable.mc_volume, new Intent("volume"));
                    break;
                case 8:
                    entry = builtInShortcut("Phone", R.drawable.phone, new Intent("phone"));
                    break;
                default:
                    return;
            }
        } else {
            return;
        }
        // Every entry built above lands here, in the button chosen in onSelectShortcut.
        selectedShortcut.setShortcut(entry);
        refreshShortcut(selectedShortcut);
    }

    public void showShortcutPopup(String title, int baseDbId) {
        ShortcutPopup popup = new ShortcutPopup();
        popup.title = title;
        popup.baseDbId = baseDbId;
        popup.show(getFragmentManager(), "fragment_shortcut_popup");
    }

    public void pickMediaPlayer(ShortcutButton button) {
        zennevik.mediacontroller.MpPickerDialog mpPickerDialog = new zennevik.mediacontroller.MpPickerDialog();
        mpPickerDialog.setStyle(1, 0);
        mpPickerDialog.show(getFragmentManager(), "fragment_mp_picker");
    }

    public void launchApp(String packageName, String label) {
        // Null for a package that is not installed or has no launcher activity; the user sees a
        // toast instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "Unable to launch " + label, Toast.LENGTH_SHORT).show();
        }
    }

    public static void applyMediaPlayerIcon(Drawable icon, Activity activity, boolean any) {
        // Static, so it can be called without the activity. It does nothing while no Car Home runs
        // or while the media page has no controller view.
        CarHome carHome = getInstance();
        zennevik.mediacontroller.MediaControllerView view = carHome != null && carHome.infoPanelController != null
                ? carHome.infoPanelController.getMediaController() : null;
        if (view != null) {
            view.playerSelectButton.setImageDrawable(icon);
        }
    }

    /**
     * Follows the selected player's active media session, so the media page shows its track.
     */
    public void onMediaControllerReady() {
        android.media.session.MediaSessionManager manager = (android.media.session.MediaSessionManager)
                getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // getActiveSessions requires this app's notification listener to be enabled and throws
            // SecurityException otherwise, which is caught below.
            for (android.media.session.MediaController controller : manager.getActiveSessions(
                    new android.content.ComponentName(this, NotificationListener.class))) {
                // Only the player chosen on the media page is followed; the first session that
                // matches is taken.
                if (controller.getPackageName().equals(zennevik.mediacontroller.MediaControllerView.mediaPackageName)) {
                    onMediaButtonDispatched(controller);
                    return;
                }
            }
        } catch (SecurityException e) {
            // No notification access: only the metadata broadcasts reach the media page
        }
    }

    /**
     * Keeps the session that took a media key as this activity's controller, with
     * mediaSessionCallback forwarding its metadata and state to the media page.
     */
    public void onMediaButtonDispatched(android.media.session.MediaController controller) {
        android.media.session.MediaController current = getMediaController();
        if (current != null) {
            // The same session is already followed, so nothing changes.
            if (current.getSessionToken().equals(controller.getSessionToken())) {
                return;
            }
            // The shared callback leaves the old session before it follows the new one.
            current.unregisterCallback(mediaSessionCallback);
        }
        setMediaController(controller);
        controller.registerCallback(mediaSessionCallback);
        // Pushing the current metadata and state at once fills the media page without waiting for
        // the next change.
        mediaSessionCallback.onMetadataChanged(controller.getMetadata());
        mediaSessionCallback.onPlaybackStateChanged(controller.getPlaybackState());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, PowerPreferences.class));
        } else if (id == R.id.menu_about) {
            new AboutFragment().show(getFragmentManager(), "about_dialog");
        } else if (id == R.id.menu_exit) {
            exit();
        } else {
            // Returns false so other handlers can take items not listed here.
            return false;
        }
        return true;
    }

    /**
     * Shows a message in the bottom bar for the given time.
     */
    public void showMessage(String message, int ms) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        // The hide is posted on the main handler after ms milliseconds. INVISIBLE keeps the bar's
        // space in the layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageText.setVisibility(View.INVISIBLE);
            }
        }, ms);
    }

    public void onPageChanged(int position) {
        interactionHandler.onInteraction();
    }

    // A touch or key anywhere on the screen restarts the idle timer as well.
    @Override
    public void onUserInteraction() {
        interactionHandler.onInteraction();
    }

    public void setButtonAlpha(int alpha) {
        for (int i = 0; i < shortcutPages.getChildCount(); i++) {
            // Maps 0 to 255 onto View alpha 0 to 1 (128 gives about 0.5). Only pages currently
            // attached to the RecyclerView change.
            shortcutPages.getChildAt(i).setAlpha(alpha / 255f);
        }
    }

    /**
     * Restyles the screen for the current day or night state.
     */
    public void applyDisplayMode() {
        // applyColors restyles the screen through DispatchRunnable(0, this) once the views exist.
        applyColors();
        // The brightness remembered for the mode (dayBright/nightBright, -1 = automatic)
        if (nightMode ? rememberNightBrightness : rememberDayBrightness) {
            // 40 by night and 200 by day are used while no brightness is stored for the mode.
            int brightness = PreferenceManager.getDefaultSharedPreferences(this).getInt(nightMode ? "nightBright" : "dayBright", nightMode ? 40 : 200);
            currentBrightness = brightness;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window brightness -1 follows the system; otherwise 0 to 255 is scaled to 0 to 1, so
            // 200 gives about 0.78.
            params.screenBrightness = brightness == -1 ? -1.0f : brightness / 255.0f;
            getWindow().setAttributes(params);
            if (brightness == -1) {
                CarHomeUtils.enableAutoBrightness(this);
            } else if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this)) {
                Settings.System.putInt(getContentResolver(), "screen_brightness", brightness);
            }
        }
    }

    /**
     * In auto mode it is night from sunset to sunrise of the day the sun times were worked out
     * for (LocationTask.updateSunTimes); without sun times the mode stays as it is.
     */
    public void updateAutoDisplayMode() {
        if (!autoDisplayMode || sunriseTime == null || sunsetTime == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // With sunrise at 06:10 and sunset at 20:45, 05:00 is night, 12:00 is day and 21:00 is
        // night.
        nightMode = now < sunriseTime.getTime() || now >= sunsetTime.getTime();
        dayMode = !nightMode;
    }

    /**
     * Every fix comes here before the widgets: the trip statistics, then on the worker thread the
     * street, city and sun times for the location bar, and the day or night that follows them.
     */
    public void updateLocation(Location location) {
        // Trip statistics are updated on the main thread, for every location.
        CarHomeUtils.updateLocation(location);
        // On the first location the task, its Geocoder and workerHandler are created here, so
        // workerHandler is null until a location arrives.
        if (locationTask == null) {
            locationTask = new LocationTask();
            locationTask.geocoder = new Geocoder(this);
            workerHandler = new Handler(workerThread.getLooper());
            // The city alert choice is read once, with the task; request 202 updates it later.
            infoPanel.setCityPref(PreferenceManager.getDefaultSharedPreferences(this).getString("cityAlert", "Bell and Speech"));
        }
        LocationTask.currentLocation = location;
        // The task runs on the worker thread, and the widget refresh is sent back to the UI thread
        // afterwards, because views may only be touched there.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                locationTask.run();
                infoPanel.refreshLocation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshWidgets();
                    }
                });
            }
        });
    }

    /**
     * Fused location updates at the "gpsRate" interval go to locationHandler, which hands each fix
     * to updateLocation() and then to the widgets in its listeners.
     */
    public void startLocationUpdates() {
        locationHandler = new LocationCallbackHandler();
        locationHandler.listeners = new ArrayList();
        // Without the permission no request is made and no location reaches updateLocation.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // gpsRate holds milliseconds as a string, so the default "1000" means once a second.
            // parseLong throws NumberFormatException on anything that is not a number.
            long interval = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(this).getString("gpsRate", "1000"));
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(interval);
            locationRequest.setFastestInterval(interval);
            locationRequest.setPriority(100);
            // Callbacks run on the main looper.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationHandler, Looper.getMainLooper());
        }
    }

    /**
     * "Enable check GPS": with GPS off, the location settings are offered (CarHomeMenuListener 1,
     * for result locationRequestCode).
     */
    public void checkGps() {
        // The dialog appears only with the enableGPS pref set and the GPS provider off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enableGPS", false)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this).setTitle("GPS is off")
                    .setMessage("Open the location settings to turn GPS on?")
                    .setPositiveButton("Settings", new CarHomeMenuListener(this, 1))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * The data-widget slots show the widgets picked for them; a long press opens the picker.
     */
    public void setupWidgetSlots() {
        fuelDisplay.setOnLongClickListener(new WidgetPickerLongClickListener(this, 0));
        tempDisplay.setOnLongClickListener(new WidgetPickerLongClickListener(this, 1));
        batteryDisplay.setOnLongClickListener(new WidgetPickerLongClickListener(this, 2));
        fuelDisplay.loadWidget(2);
        tempDisplay.loadWidget(0);
        batteryDisplay.loadWidget(4);
        // The first refresh runs straight away, so the slots show values before onResume starts
        // the one-second loop.
        refreshWidgets();
    }

    /**
     * Ticks the clocks and location panels in the slots and, in auto mode, switches between day
     * and night once sunrise or sunset has passed.
     */
    public void refreshWidgets() {
        WidgetGridPanel[] slots = {fuelDisplay, tempDisplay, batteryDisplay};
        for (WidgetGridPanel slot : slots) {
            // Only clocks and location panels are ticked here; other widget types are left alone.
            if (slot.getWidget() instanceof Clock) {
                ((Clock) slot.getWidget()).updateTime();
            } else if (slot.getChildAt(0) instanceof LocationPanel) {
                ((LocationPanel) slot.getChildAt(0)).refreshLocation();
            }
        }
        // The state is compared before and after, so applyDisplayMode, which restyles and sets the
        // brightness, runs only on an actual switch.
        boolean night = nightMode;
        updateAutoDisplayMode();
        if (night != nightMode) {
            applyDisplayMode();
        }
    }

    /**
     * Runs every second while the screen is in front: the widgets and the day/night state follow
     * the clock.
     */
    public void refresh() {
        refreshWidgets();
        // Each run schedules the next. onPause removes the pending message, which ends the loop,
        // and onResume starts it again.
        refreshHandler.sendEmptyMessageDelayed(refreshMessage, 1000);
    }

    public void reload() {
        // recreate() runs onDestroy and onCreate again, so the settings, views and receivers are
        // all set up anew.
        recreate();
    }

    public void updateUi() {
        infoPanelController.notifyDataSetChanged();
    }

    /**
     * A chosen Bluetooth device (or power with it) came back while Car Home runs: the auto-start
     * notification goes, and car mode starts when it is set to start on auto-launch.
     */
    public void onSelectedBtDeviceConnected() {
        CarHomeUtils.cancelAutoStartNotification(this);
        // carModeWithBT defaults to true, so with carDockMode on, car mode starts unless that
        // setting was cleared.
        if (carDockMode && !carModeActive
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("carModeWithBT", true)) {
            CarModeSwitcher.setCarMode(this, true);
        }
    }

    /**
     * What the settings ask for when Car Home starts, as far as the platform lets an app do it:
     * Wi-Fi off (below API 29), Bluetooth on, notification sound, media volume, screen, system
     * bars, orientation, car mode, the background service, and the power and dock receivers that
     * the manifest no longer gets from API 26 on.
     */
    public void applyStartSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // While Car Home runs its settings are in force; PhoneReceiver then uses the speakerphone.
        prefs.edit().putBoolean("originalSettingsStored", true).apply();
        if (prefs.getBoolean("wifiOffStart", false)) {
            ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        }
        if (btOnSetting) {
            CarHomeUtils.enableBluetooth(this);
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (prefs.getBoolean("muteNotifications", false)) {
            // Muted here and unmuted in applyExitSettings under the same pref.
            audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
        }
        if (prefs.getBoolean("setVolume", false)) {
            // With no stored volume the current music volume is set again, which changes nothing.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("volume", audio.getStreamVolume(AudioManager.STREAM_MUSIC)), 0);
        }
        if (prefs.getBoolean("screenOn", false)) {
            // The flag belongs to this window and only keeps the screen on while the window is
            // visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The flags are built fresh, so a setting that was cleared brings its bar back.
        int uiFlags = 0;
        if (secondaryToggle) {
            uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (primaryToggle) {
            // With IMMERSIVE_STICKY a swipe shows the bars for a moment, and they then hide again.
            uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        // Anything other than Landscape or Portrait, the default "Sensor" included, follows the
        // sensor in every orientation.
        String orientation = prefs.getString("displayOrientation", "Sensor");
        if (orientation.equals("Landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation.equals("Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Car mode on an auto-launch only when "Start Car Mode when Auto-Launched" is set.
        if (carDockMode && (!getIntent().getBooleanExtra("StartFromBT", false) || prefs.getBoolean("carModeWithBT", true))) {
            // Car mode would start the app that holds the car-dock default instead of this one.
            ActivityInfo holder = CarModeSwitcher.getOtherCarDockDefault(this);
            // Reached when carDockMode is on and the start was either not from Bluetooth or
            // carModeWithBT is on. A Bluetooth start with that setting off skips car mode.
            if (holder == null) {
                CarModeSwitcher.setCarMode(this, true);
            } else {
                // The dialog gets the other app's label and package; car mode is not turned on in
                // this branch.
                AppDefaultDialog dialog = new AppDefaultDialog();
                dialog.defaultAppLabel = holder.applicationInfo.loadLabel(getPackageManager()).toString();
                dialog.defaultAppPackage = holder.packageName;
                dialog.show(getFragmentManager(), "app_default_dialog");
            }
        }
        if (globalSettings) {
            Intent serviceIntent = new Intent(this, ChuService.class);
            serviceIntent.putExtra("globalSettings", true);
            // From API 26 a service started this way has to call startForeground shortly after it
            // starts.
            ContextCompat.startForegroundService(this, serviceIntent);
        }
        // onDestroy unregisters these under the same version check, so the two checks must change
        // together.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(powerReceiver, powerFilter);
            IntentFilter dockFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
            dockFilter.addAction("android.app.action.ENTER_CAR_MODE");
            dockFilter.addAction("android.app.action.EXIT_CAR_MODE");
            registerReceiver(undockReceiver, dockFilter);
        }
    }

    /**
     * What the settings ask for when Car Home exits: Wi-Fi on (below API 29), Bluetooth off,
     * notification sound back, the background service stopped and car mode left.
     */
    public static void applyExitSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Cleared first; this undoes the flag set at the start of applyStartSettings.
        prefs.edit().putBoolean("originalSettingsStored", false).apply();
        if (prefs.getBoolean("wifiOnExit", false)) {
            ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        }
        // From API 31 switching Bluetooth needs BLUETOOTH_CONNECT; from API 33 apps cannot.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The pref is read here instead of btOffSetting because this static method can run when no
        // activity exists.
        if (prefs.getBoolean("bluetoothOffExit", false) && adapter != null
                && (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0)) {
            adapter.disable();
        }
        if (prefs.getBoolean("muteNotifications", false)) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
        }
        if (prefs.getBoolean("sendMediaStop", false)) {
            MediaControllerActivity.sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_STOP);
        }
        CarHomeUtils.cancelAutoStartNotification(context);
        context.stopService(new Intent(context, ChuService.class));
        // Does nothing unless carModeActive is set, which setCarMode(true) does.
        CarModeSwitcher.setCarMode(context, false);
    }

    /**
     * Until notification access has been asked for once, the welcome screen comes first. Then the
     * EULA, whose OK stores the acceptance and shows the tutorial; after an update (a stored
     * version below this one) the update wizard.
     */
    public void checkFirstRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The check needs both: never asked before and access not granted. The welcome screen
        // replaces this activity, so nothing below runs.
        if (!prefs.getBoolean("PermissionsRequested", false)
                && !NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        // A failed lookup leaves 0, which never counts as an update.
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only one dialog per start: the EULA first, otherwise the update wizard, otherwise the
        // notification-access reminder.
        if (!prefs.getBoolean("eula.accepted", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.eula_title)
                    .setMessage(R.string.eula_text)
                    .setPositiveButton(R.string.eula_accept, new TutorialAcceptListener(prefs, this))
                    .setOnCancelListener(new NoOpCancelListener())
                    .show();
        } else if (prefs.getInt("version", 0) < version) {
            UpdateWizardFragment wizard = new UpdateWizardFragment();
            wizard.setStyle(1, 0);
            wizard.show(getFragmentManager(), "fragment_update_wizard");
        } else if (!prefs.getBoolean("dontShowNotificationAccess", false)
                && !NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            // Without notification access the media page cannot follow the players' sessions.
            new NotificationListenerDialog().show(getFragmentManager(), "fragment_notification_listener");
        }
        // Stored on every pass that gets this far, the first start included, so a new install does
        // not see the update wizard.
        prefs.edit().putInt("version", version).apply();
    }

    /**
     * Counts the trial's remaining days and starts the licence check (CarHomeHandler mode 6).
     * nagDialog offers the licence app when its signature does not match.
     */
    public void checkLicense() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read back from the last passed check, as stored on request 101.
        licenseTime = prefs.getLong("licenseTime", 0);
        licenseTimeHash = prefs.getString("licenseTimeHash", "");
        // The signature check runs every 60 days, counted from the first start.
        lastSignatureCheck = prefs.getLong("lastSignatureCheck", 0);
        if (lastSignatureCheck == 0) {
            lastSignatureCheck = System.currentTimeMillis();
            prefs.edit().putLong("lastSignatureCheck", lastSignatureCheck).apply();
        }
        // Whole days since trialStartTime, by integer division: after 29.9 days 1 day remains,
        // after 30 days 0.
        daysRemaining = 30 - (System.currentTimeMillis() - trialStartTime) / 86400000;
        // Built here but not shown.
        nagDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.license_title)
                .setMessage(R.string.license_nag)
                .setPositiveButton(R.string.license_buy, new CarHomeMenuListener(this, 3))
                .setNegativeButton(R.string.license_refuse, new CarHomeMenuListener(this, 2))
                .create();
        // Sent from the main thread to a main-looper handler, so the check runs only after
        // onCreate returns.
        licenseHandler.sendEmptyMessage(licenseCheckMessage);
    }

    public void onLicenseMissing() {
        // Both failure paths go on to the subscription and trial checks.
        licensed = false;
        licenseStatus = "No license";
        checkTrial();
    }

    public void onLicenseCheckFailed() {
        licensed = false;
        licenseStatus = "License check failed";
        checkTrial();
    }

    /**
     * Without a licence: a subscriber goes on, and once the 30-day trial is over the subscription
     * dialog is offered, whose "No thanks" then leads to onTrialExpired.
     */
    public void checkTrial() {
        if (SubscriptionBilling.isSubscribed()) {
            licenseStatus = "Subscribed";
        } else if (daysRemaining <= 0) {
            licenseStatus = "Trial over";
            showSubscriptionDialog();
        } else {
            licenseStatus = "Trial, " + daysRemaining + " days remaining";
        }
    }

    public void showSubscriptionDialog() {
        // A recreated screen brings the dialog back without its trialOver; this one replaces it.
        android.app.DialogFragment restored = (android.app.DialogFragment) getFragmentManager().findFragmentByTag("version_dialog");
        if (restored != null) {
            restored.dismiss();
        }
        SubscriptionDialogFragment dialog = new SubscriptionDialogFragment();
        // Computed again here, so a dialog opened from About during the trial stays cancelable.
        dialog.trialOver = daysRemaining <= 0;
        // After the trial the dialog is left only through an offer or "No thanks".
        dialog.setCancelable(!dialog.trialOver);
        dialog.setStyle(1, R.style.Dialog);
        dialog.show(getFragmentManager(), "version_dialog");
    }

    /**
     * Declined after the trial: the program closes.
     */
    public void onTrialExpired() {
        Toast.makeText(this, R.string.no_subs_message, Toast.LENGTH_LONG).show();
        // Undoes the start settings and closes the activity.
        exitApp();
    }

    /**
     * The About dialog's subscription button.
     */
    public void onAboutDismissed() {
        showSubscriptionDialog();
    }

    public void exit() {
        exitApp();
    }

    public void exitApp() {
        // Set before the exit settings and finish(), so code that runs during teardown can see it.
        closing = true;
        // The exit settings run before finish(), while this activity is still a live context.
        applyExitSettings(this);
        finish();
    }

    /**
     * Teardown used by receivers when no activity may be running.
     */
    public static void exitCarHome(Context context) {
        CarHome home = getInstance();
        // A running activity that is not already finishing closes through exitApp; otherwise only
        // the system settings are undone.
        if (home != null && !home.isFinishing()) {
            home.exitApp();
        } else {
            applyExitSettings(context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the licence app's answer; a pass requires RESULT_OK and a signature that matches
        // this app's.
        if (requestCode == 101) {
            // The licence app's answer; a pass is kept for 30 days through licenseTime and its hash.
            if (resultCode == RESULT_OK && getPackageManager().checkSignatures(getPackageName(),
                    "zennevik.carhome.license") == PackageManager.SIGNATURE_MATCH) {
                licensed = true;
                licenseStatus = "Licensed";
                licenseTime = System.currentTimeMillis();
                // The hash of the time's decimal string; checkLicense reads both back.
                licenseTimeHash = HashEncoder.encodeSha256Base64(String.valueOf(licenseTime));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("licenseTime", licenseTime)
                        .putString("licenseTimeHash", licenseTimeHash).apply();
            } else {
                // A refusal or a signature mismatch counts as a failed check.
                onLicenseCheckFailed();
            }
        }
        if (requestCode == 202) {
            // Back from LocationPreferences: the city alert choice goes to the location panel.
            infoPanel.setCityPref(PreferenceManager.getDefaultSharedPreferences(this).getString("cityAlert", "Bell and Speech"));
        }
        if (requestCode == 302 && resultCode == RESULT_OK && data != null && pendingWidgetPanel != null) {
            // The picked widget goes into the long-pressed slot, which keeps the choice.
            pendingWidgetPanel.setWidget(data.getIntExtra("widgetType", 0));
            pendingWidgetPanel = null;
        }
        // Shortcut results return here, so no later check in this method sees codes 1 to 3. A
        // cancelled or empty result changes nothing.
        if (requestCode >= EDIT_SHORTCUT_REQUEST && requestCode <= PICK_CONTACT_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                onShortcutResult(requestCode, data);
            }
            return;
        }
        if (requestCode == 203) {
            // Back from SkinPicker: load the chosen skins with their colours and restyle.
            loadColors(PreferenceManager.getDefaultSharedPreferences(this));
            ((FlyingStuff) findViewById(R.id.flyingStuff)).loadSkinResources();
            // Runs after loadColors, so the derived colours and the restyle use the new skin.
            applyColors();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Coming back counts as an interaction for the idle timer.
        interactionHandler.onInteraction();
        // Removed before sending, so a resume never runs two refresh loops.
        refreshHandler.removeMessages(refreshMessage);
        refreshHandler.sendEmptyMessage(refreshMessage);
    }

    @Override
    protected void onPause() {
        paused = true;
        // Stops the one-second refresh loop while another activity is in front.
        refreshHandler.removeMessages(refreshMessage);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        // Leaving for another app brings the overlay button back while the service runs.
        if (!isFinishing() && ChuService.serviceRunning && OverlaySettingsActivity.isOverlayEnabled(this)) {
            ((CarHomeApplication) getApplication()).startOverlay();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        running = false;
        // Each receiver registered in onCreate and applyStartSettings is unregistered here, with
        // the same version check as at registration.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(appInstallReceiver);
        unregisterReceiver(mediaPlayerReceiver);
        if (Build.VERSION.SDK_INT >= 26) {
            unregisterReceiver(powerReceiver);
            unregisterReceiver(undockReceiver);
        }
        // A null token removes every pending idle-timer callback and message.
        interactionHandler.removeCallbacksAndMessages(null);
        // Stops the updates requested in startLocationUpdates, using the same locationHandler.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationHandler);
        // quit() drops queued location work that has not started.
        workerThread.quit();
        messenger.shutdown();
        // Cleared only while they still point at this activity, so a newer Car Home that has
        // already set them keeps its references.
        if (getInstance() == this) {
            instanceRef = null;
            contextRef = null;
            shortcutListenerRef = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps the battery statics current for the battery panel.
     */
    public static final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // level / scale gives a fraction from 0 to 1 (45 of 100 is 0.45); a scale of 0 or less
            // stores 0 instead of a division result.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryLevel = scale > 0 ? (float) level / scale : 0;
            // Raw integer extras, stored without conversion.
            batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
    }
}
