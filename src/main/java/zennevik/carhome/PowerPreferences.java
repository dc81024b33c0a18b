/*
 * Builds a settings screen entirely in code: onCreate and onNewIntent pick, by the presence of an
 * "automation_menu" extra, the full tree of buildMainScreen or the reduced tree of
 * buildAutomationScreen, and both reuse the auto-launch, network and sound builders. Keyed rows
 * store values in the default shared preferences. Most clicks and changes go to one
 * SettingsPreferenceHandler holding this activity weakly, and others go to listeners built with a
 * numeric code. Each build is followed by createDialogs. Paired Bluetooth devices become
 * address-keyed check boxes, loaded from onResume or after a permission grant, and finishing the
 * activity asks a running CarHome instance to reload.
 */
package zennevik.carhome;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;

import app.carhome.callbacks.SettingsObserver;

import androidx.core.content.ContextCompat;

import app.colorpicker.DialogClickListener;

import app.carhome.support.PermissionRequests;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.carhome.support.PowerPreferenceClickListener;
import app.carhome.support.PreferenceChangeListener;
import app.carhome.support.SettingsChangeListener;
import app.carhome.support.PowerPreferencesClickListener;
import app.carhome.support.SettingsPreferenceHandler;
import app.carhome.support.EditorColors;
import app.carhome.support.ShortcutStore;

import zennevik.util.BrightnessPreference;
import zennevik.util.ColorPreference;
import zennevik.util.GradientPreference;
import zennevik.widgets.VolumePreference;

/**
 * The builder methods run from onCreate and onNewIntent, which the framework calls on the main
 * thread. That gives the Handler made in buildSoundPrefs the main looper and lets the builders
 * touch preference objects directly.
 */
public class PowerPreferences extends PreferenceActivity
{
    public final Paint paint = new Paint();
	
	/**
	 * The five dialog fields stay null until createDialogs runs at the end of onCreate, and each
	 * rebuild from onNewIntent replaces them with new objects. This class builds them but shows
	 * none, so any code that shows one must run after they exist.
	 */
	public AlertDialog restoreDefaultsDialog = null;
	public AlertDialog resetColorsDialog = null;
	public AlertDialog applyAllDialog = null;
	public AlertDialog systemSettingsDialog = null;
	public AlertDialog notificationDialog = null;
		
	/**
	 * One handler instance serves as both change listener and click listener for many rows in both
	 * trees. It is created in onCreate before any builder runs, because the builders pass this
	 * field as it stands and a null here would register no listener at all.
	 */
	public SettingsPreferenceHandler changeListener;
	
	/**
	 * Both tree builders assign this with the key "globalSettings", so it refers to the row of
	 * whichever tree was built last.
	 */
	public CheckBoxPreference globalSettingsPref;
	/**
	 * Replaced by every call to buildAutoLaunchScreen. addBondedDevices and the 107 branch of
	 * onRequestPermissionsResult read its checked state, so it must exist first; both tree
	 * builders call buildAutoLaunchScreen, which ensures that before onResume runs.
	 */
	public CheckBoxPreference startWithBtPref;

	/**
	 * Assigned only by buildMainScreen. A grant under request code 102 ticks it, which stores true
	 * under "enableVisualization".
	 */
	public CheckBoxPreference enableVisualizationPref;
        
    /**
     * The color and color-option fields through iconNightColorPref are assigned only by
     * buildMainScreen. After an automation build they are null, or they still point at rows of an
     * earlier main tree that is no longer shown.
     */
    public ColorPreference displayColorPref;
	public ColorPreference labelColorPref;
	public ColorPreference dataLabelColorPref;
	public ColorPreference dataBackgroundColorPref;
	public ColorPreference dataLabelBackgroundColorPref;

	public ColorPreference actionBackColorPref;

	public GradientPreference locationColorPref;
	public GradientPreference buttonColorPref;
    public CheckBoxPreference tempColorPref;
    public CheckBoxPreference iconColorPref;
    public CheckBoxPreference highlightBordersPref;

	public ColorPreference displayNightColorPref;
	public ColorPreference labelNightColorPref;
	public GradientPreference locationNightColorPref;
	public ColorPreference buttonNightColorPref;
	public ColorPreference dataLabelNightColorPref;
	public CheckBoxPreference tempNightColorPref;
	public CheckBoxPreference iconNightColorPref;

	/**
	 * These page rows show, by stored index, what each of the five pages holds. buildMainScreen
	 * sets their summaries once, and their clicks go to changeListener.
	 */
	public Preference left2PagePref;
	public Preference left1PagePref;
	public Preference centerPagePref;
	public Preference right1PagePref;
	public Preference right2PagePref;

	/**
	 * onResume rewrites the summaries of these list rows, through displayTimeoutPref, from the
	 * selected entry. It tests each one for null first, since buildAutomationScreen assigns none
	 * of them.
	 */
	public ListPreference gpsRatePref;
	public ListPreference locationRatePref;
	
	/**
	 * Assigned only by buildMainScreen. A grant under request code 101 ticks it, storing true
	 * under "enableLogging".
	 */
	public CheckBoxPreference enableLoggingPref;
	
    public ListPreference displayModePref;
	
	public ListPreference mcSelectorActionPref;
	
    public ListPreference autoStartMPActionPref;
    public ListPreference displayOrientationPref;
	
	public ListPreference displayTimeoutPref;
	
	/**
	 * Built by buildAutoLaunchScreen in both trees. enableBtDevicePrefs switches it on together
	 * with the device rows, and onResume shows its entry label as the summary.
	 */
	public ListPreference btTimeoutPref;
		
	/**
	 * Receives one CheckBoxPreference per bonded device from addBondedDevices and nothing else,
	 * which enableBtDevicePrefs relies on when it casts each child. Every build replaces it with a
	 * new, empty category.
	 */
	public PreferenceCategory btDeviceCategory;
	
	public boolean resetDayColors = true;
	
	/**
	 * False until addBondedDevices has built a device list; buildAutoLaunchScreen clears it
	 * whenever it makes a new category. While it is false, every onResume and every grant under
	 * request code 107 calls addBondedDevices again.
	 */
	public boolean btDevicesLoaded = false;
    
    /**
     * Turns each bonded device of the default adapter into a check box in btDeviceCategory, keyed
     * by the device address so each choice is stored under its own key. From API level S it does
     * nothing without BLUETOOTH_CONNECT. With no adapter it leaves btDevicesLoaded false, so a
     * later onResume retries. An empty bonded set still sets the flag, which leaves the category
     * empty until the next rebuild. Example: two bonded devices give two rows, both enabled only
     * if startWithBtPref is checked at that moment.
     */
    public final void addBondedDevices()
    {
        // Below API level S there is no runtime BLUETOOTH_CONNECT permission, so the version test
        // alone admits older systems.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED ){
            List<BluetoothDevice> deviceList = new ArrayList<>();

            // getDefaultAdapter returns null on hardware without Bluetooth, and the else branch
            // below turns that into a null device list.
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

            if( ba != null )
            {
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED )
                {
                    Set<BluetoothDevice> pairedDeviceSet = ba.getBondedDevices();

                    if( pairedDeviceSet.size() > 0 )
                    {
                        for( BluetoothDevice bd : pairedDeviceSet )
                        {
                            deviceList.add( bd );
                        }
                    }
                }
                else
                {
                    PermissionRequests.requestPreferencesPermissions(this, new String[]{"android.permission.BLUETOOTH_CONNECT"});
                    deviceList = null;
                }
            }
            else
            {
                deviceList = null;
            }
            // A null list means no rows are made and the flag stays false. An empty list adds
            // nothing but still marks the devices as loaded.
            if( deviceList != null )
            {
                for( BluetoothDevice bd : deviceList )
                {
                    Log.d("CarHome", "BT Autostart Option: " + bd.getAddress() );

                    // setKey comes before addPreference because the framework reads a row's stored
                    // value under its key when the row is attached. No default is given, so a
                    // device with nothing stored starts unchecked.
                    CheckBoxPreference pref = new CheckBoxPreference(this);

                    pref.setKey(bd.getAddress());
                    // getName can return null for a device whose name cannot be read, which leaves
                    // the row without a title.
                    pref.setTitle(bd.getName());
                    // The row is not a dependent of startWithBt, so its enabled state is copied
                    // here once. Later changes reach it only through explicit setEnabled calls
                    // such as the ones in enableBtDevicePrefs.
                    pref.setEnabled(startWithBtPref.isChecked());

                    btDeviceCategory.addPreference(pref);
                }

                // Set only when a device list was built, after its rows are in place. This stops
                // the retries from onResume and from the 107 permission branch.
                btDevicesLoaded = true;
            }
        }
    }

    /**
     * Switches every row in btDeviceCategory and the timeout list on. The cast holds because
     * addBondedDevices adds only check boxes to this category; with zero rows the loop does not
     * run.
     */
    public final void enableBtDevicePrefs()
    {
        int subCount = btDeviceCategory.getPreferenceCount();

        for( int i = 0; i < subCount; i ++ )
        {
            CheckBoxPreference cPref = (CheckBoxPreference)
                btDeviceCategory.getPreference(i);

            cPref.setEnabled(true);
        }

        // The framework treats a preference as enabled only when its own flag and its dependency
        // both allow it, so the timeout list stays greyed out while startWithBt is unchecked.
        btTimeoutPref.setEnabled(true);
    }

    /**
     * Adds four check boxes about Wi-Fi and Bluetooth at start and exit. None gets a default
     * value, so each reads unchecked until a value is stored under its key. wifiOffStart has no
     * change listener, bluetoothOnStart reports to PreferenceChangeListener with this activity and
     * code 4, and the other two go to changeListener.
     */
    public final void buildNetworkPrefs(PreferenceScreen screen) 
    {
        CheckBoxPreference ckPref = new CheckBoxPreference(this);
        ckPref.setKey("wifiOffStart");
        ckPref.setTitle(R.string.stop_wifi);
        ckPref.setSummaryOn(R.string.stop_wifi_when_carhome_starts_);
        ckPref.setSummaryOff(R.string.wifi_off);

        screen.addPreference(ckPref);

        // The screen keeps the previous row, so the variable can be reused; each new call makes a
        // separate object.
        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("wifiOnExit");
        ckPref.setTitle(R.string.start_wifi);
        ckPref.setSummaryOn(R.string.start_wifi_when_carhome_exits);
        ckPref.setSummaryOff(R.string.wifi_will_be_left_in_it_s_current_state_when_carhome_exits);
        ckPref.setOnPreferenceChangeListener(changeListener);

        screen.addPreference(ckPref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("bluetoothOnStart");
        ckPref.setTitle(R.string.start_bluetooth);
        ckPref.setSummaryOn(R.string.start_bluetooth_when_carhome_starts);
        ckPref.setSummaryOff(R.string.bluetooth_will_be_left_in_it_s_current_state_when_carhome_starts);
        ckPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 4));
	    
	    screen.addPreference(ckPref);
	    
	    ckPref = new CheckBoxPreference(this);
        ckPref.setKey("bluetoothOffExit");
        ckPref.setTitle(R.string.stop_bluetooth);
        ckPref.setSummaryOn(R.string.stop_bluetooth_when_carhome_exits);
        ckPref.setSummaryOff(R.string.bluetooth_will_be_left_in_it_s_current_state_when_carhome_exits);
        ckPref.setOnPreferenceChangeListener(changeListener);
	    
	    screen.addPreference(ckPref);
	}
        
    /**
     * Adds the sound rows to the given screen, including a dialog slider for the music stream
     * volume. The slider depends on setVolume, which is added earlier in the same screen.
     * Dependency lookup searches the installed tree by key and throws when the key is not there,
     * so setDependency must come after both rows are attached.
     */
    public final void buildSoundPrefs(PreferenceScreen screen)
    {
        CheckBoxPreference ckPref = new CheckBoxPreference(this);
        ckPref.setKey("muteNotifications");
        ckPref.setTitle("Mute notification sounds");
        ckPref.setSummaryOn("Notification sounds (Email & Text Messages) will be muted (silent).");
        ckPref.setSummaryOff("Notification sounds (Email & Text Messages) will sounded normally.");
        // Default false is stored under "muteNotifications" when the row is attached and no value
        // exists yet.
        ckPref.setDefaultValue(false);
        screen.addPreference(ckPref);

        ckPref = new CheckBoxPreference(this);
        // Because setVolume is off by default, the slider below starts disabled until the user
        // turns setVolume on.
        ckPref.setKey("setVolume");
        ckPref.setTitle(R.string.set_media_volume_when_carhome_starts);
        ckPref.setSummaryOn(R.string.media_volume_will_be_set_when_carhome_starts);
        ckPref.setSummaryOff(R.string.media_volume_will_be_left_at_the_current_level);
        ckPref.setDefaultValue(false);
        screen.addPreference(ckPref);

        // A null attribute set means no XML attributes are used, so every dialog setting comes
        // from the calls below.
        VolumePreference volPref = new VolumePreference(this, null);
        volPref.setDialogLayoutResource(R.layout.seekbar_dialog);
        volPref.setPositiveButtonText(android.R.string.ok);
        volPref.setNegativeButtonText(android.R.string.cancel);

        // keep the original icon and show the dialog without one
        volPref.originalIcon = volPref.getDialogIcon();
        volPref.setDialogIcon(null);

        // A no-argument Handler binds to the calling thread's looper, here the main thread, and
        // the SettingsObserver is given that same handler.
        volPref.handler = new Handler();
        volPref.observer = new SettingsObserver(volPref, volPref.handler);
        volPref.streamType = AudioManager.STREAM_MUSIC;
        volPref.titlePrefix = "Media volume ";
        volPref.contentResolver = getContentResolver();
        volPref.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // streamType, contentResolver and audioManager are all assigned before getVolumePercent
        // builds the title. With a percent of 60 the title reads "Media volume 60%".
        volPref.setTitle(volPref.titlePrefix + volPref.getVolumePercent() + "%");
        volPref.setSummary(R.string.sets_the_media_volume_while_carhome_is_running);
        volPref.setDialogMessage(R.string.slide_bar_to_adjust_volume);
        volPref.setDialogTitle(R.string.speech_media_volume);
        // The key is set before addPreference, so the slider's stored value is read under "volume"
        // when it is attached.
        volPref.setKey("volume");

        screen.addPreference(volPref);

        // While setVolume is unchecked, the framework disables the slider row.
        volPref.setDependency("setVolume");

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("speakerphone");
        ckPref.setTitle(R.string.use_speakerphone);
        ckPref.setSummaryOn(R.string.the_phone_will_be_put_into_speaker_mode_);
        ckPref.setSummaryOff(R.string.the_phone_will_stay_in_it_s_current_mode_);
        ckPref.setDefaultValue(false);
        screen.addPreference(ckPref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("buttonBeep");
        ckPref.setTitle(R.string.button_beep);
        ckPref.setSummaryOn(R.string.beep_sound_will_be_heard_with_a_button_is_pressed_);
        ckPref.setSummaryOff(R.string.no_sound_will_be_heard_when_a_button_is_pressed_);
        ckPref.setDefaultValue(true);
        screen.addPreference(ckPref);
    }

    /**
     * Fills the auto-launch screen and replaces startWithBtPref, btDeviceCategory and
     * btTimeoutPref with new objects. Clearing btDevicesLoaded makes the next onResume load paired
     * devices into the new, empty category; without it, a rebuild from onNewIntent would leave the
     * device list blank. No device rows are added here. The screen must already sit under the
     * installed root, as both callers arrange, so the dependencies below can find the startWithBt
     * key.
     */
    public final void buildAutoLaunchScreen(PreferenceScreen screen)
    {
        // startWithBt is both the master switch for the dependent rows below and the source of the
        // device rows' initial enabled state.
        startWithBtPref = new CheckBoxPreference(this);
        startWithBtPref.setKey("startWithBt");
        startWithBtPref.setTitle("Start on Bluetooth Detect");
        startWithBtPref.setSummary("CarHome Ultra will start when the phone connects to a certain Bluetooth Device and exit when that BT device disconnects.");
        // With a default of true and nothing stored, the box reads checked after it is attached,
        // so device rows loaded later start enabled.
        startWithBtPref.setDefaultValue(true);
        screen.addPreference(startWithBtPref);
        startWithBtPref.setOnPreferenceChangeListener(changeListener);

        CheckBoxPreference ckPref = new CheckBoxPreference(this);
        ckPref.setKey("carModeWithBTPower");
        ckPref.setTitle("Only start when charging");
        ckPref.setSummaryOn("ON - Autostart only when power is connected.");
        ckPref.setSummaryOff("OFF - Always autostart when BT device connects.");
        ckPref.setDefaultValue(false);
        screen.addPreference(ckPref);
        ckPref.setDependency("startWithBt");

        // The category starts empty. Device rows arrive later from addBondedDevices, which
        // onResume calls while btDevicesLoaded is false.
        btDeviceCategory = new PreferenceCategory(this);
        btDevicesLoaded = false;
        btDeviceCategory.setTitle(R.string.start_carhome_on_connect_with_);
        screen.addPreference(btDeviceCategory);

        PreferenceCategory btCategory = new PreferenceCategory(this);
        btCategory.setTitle("Bluetooth Disconnect");
        screen.addPreference(btCategory);

        btTimeoutPref = new ListPreference(this);
        btTimeoutPref.setOnPreferenceChangeListener(changeListener);
        btTimeoutPref.setEntries(R.array.timeoutEntries);
        btTimeoutPref.setEntryValues(R.array.timeoutValues);
        // Default "1" is stored when no value exists. It has to appear among the timeoutValues
        // strings for getEntry in onResume to find a label.
        btTimeoutPref.setDefaultValue("1");
        btTimeoutPref.setDialogTitle(R.string.bluetooth_timeout);
        btTimeoutPref.setKey("btTimeout");
        btTimeoutPref.setTitle(R.string.bluetooth_timeout);
        // Not attached yet, so this sets no text; onResume shows the entry text.
        btTimeoutPref.setSummary(btTimeoutPref.getValue());
        btCategory.addPreference(btTimeoutPref);
        btTimeoutPref.setDependency("startWithBt");
    }

    /**
     * Builds the full settings tree, installs it as the activity screen before adding anything,
     * and returns it. Installing first matters because setDependency looks keys up through the
     * PreferenceManager's current screen, so a row can only depend on a key once the root is in
     * place. Sub-screens are likewise attached before they are filled. Page summaries are read
     * from storage here, while list summaries are left to onResume.
     */
    public final PreferenceScreen buildMainScreen()
    {
        PreferenceScreen root = null;
        PreferenceCategory general;

        PreferenceManager.getDefaultSharedPreferences(this).getString("replyText",
	    	"I'm driving right now, I will respond when I reach my destination. Thanks");
	    
        root = getPreferenceManager().createPreferenceScreen(this);

        setPreferenceScreen(root);
        
        general = new PreferenceCategory( this );
        general.setTitle( "Common Settings" );
        root.addPreference( general );
        CheckBoxPreference ckPref = null;

        // This sub-screen is added under the installed root before buildAutoLaunchScreen fills it,
        // so the dependencies set inside can find the startWithBt key.
        PreferenceScreen autoLaunchScreen = getPreferenceManager().createPreferenceScreen(this);
        autoLaunchScreen.setKey("startupScreen");
        autoLaunchScreen.setTitle("Auto-Launch");
        autoLaunchScreen.setSummary("Have Car Home start automatically when your car's bluetooth is detected.");
        autoLaunchScreen.setIntent(null);
        general.addPreference(autoLaunchScreen);

        buildAutoLaunchScreen(autoLaunchScreen);

        Preference buttonPref = new Preference(this);
        buttonPref.setTitle("Overlay Button");
        buttonPref.setSummary("Allows easy navigation back to Car Home from other apps");
        // PowerPreferenceClickListener receives this activity and code 0; the subscription row
        // near the end uses code 1 of the same class.
        buttonPref.setOnPreferenceClickListener( new PowerPreferenceClickListener(this, 0));
        general.addPreference(buttonPref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("screenOn");
        ckPref.setTitle(R.string.keep_display_on);
        ckPref.setSummaryOn(R.string.the_display_will_stay_on_not_recommended_for_battery_power_);
        ckPref.setSummaryOff(R.string.the_display_will_turn_off_when_not_in_use_);
        ckPref.setDefaultValue(false);
        // This box shares the key "screenOn" with the one in the display sub-screen, so both edit
        // one stored boolean. Changes here go to PreferenceChangeListener code 0, and changes
        // there go to code 5.
        ckPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 0));

        general.addPreference(ckPref);

        // From API level M, writing system settings needs a separate grant. While canWrite is
        // false the box is forced off, and setChecked also stores false under its key. Earlier API
        // levels skip the test.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext()) )
        {
            ckPref.setChecked(false);
        }

        PreferenceScreen wifiScreen = getPreferenceManager().createPreferenceScreen(this);
        wifiScreen.setKey("networkScreen");
        wifiScreen.setTitle("Limit WiFi or Use Bluetooth");
        wifiScreen.setSummary("Set options for starting and stopping Wi-Fi & Bluetooth.");
        general.addPreference(wifiScreen);

        buildNetworkPrefs(wifiScreen);

        PreferenceCategory custom = new PreferenceCategory( this );
        custom.setTitle( "App Customization" );
        root.addPreference( custom );

	    PreferenceScreen displaySubscreen = getPreferenceManager().createPreferenceScreen(this);
	    displaySubscreen.setTitle(R.string.display);
        displaySubscreen.setSummary("Set display options such as colors, screen brightness, and orientation.");

	    custom.addPreference(displaySubscreen);

	    ckPref = new CheckBoxPreference(this);
        ckPref.setKey("screenOn");
	    ckPref.setTitle(R.string.keep_display_on);
	    ckPref.setSummaryOn(R.string.the_display_will_stay_on_not_recommended_for_battery_power_);
	    ckPref.setSummaryOff(R.string.the_display_will_turn_off_when_not_in_use_);
	    ckPref.setDefaultValue(false);
	    ckPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 5));

	    displaySubscreen.addPreference(ckPref);


        // The unit check boxes all default to off, so speed, temperature and altitude start in the
        // units their off summaries describe.
        PreferenceScreen unitsScreen = getPreferenceManager().createPreferenceScreen(this);
        unitsScreen.setTitle(R.string.units);
        unitsScreen.setSummary("Set what units are displayed (English/Metric).");
        displaySubscreen.addPreference(unitsScreen);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("kph");
        ckPref.setTitle(R.string.display_speed_in_kph_);
        ckPref.setSummaryOn(R.string.speed_will_be_displayed_in_kph_);
        ckPref.setSummaryOff(R.string.speed_will_be_displayed_in_mph_);
        ckPref.setDefaultValue(false);
        unitsScreen.addPreference(ckPref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("celcius");
        ckPref.setTitle(R.string.show_temp_in_celsius_);
        ckPref.setSummaryOn(R.string.temperature_will_be_displayed_in_celsius_);
        ckPref.setSummaryOff(R.string.temperature_will_be_displayed_in_fahrenheit_);
        ckPref.setDefaultValue(false);
        unitsScreen.addPreference(ckPref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("meters");
        ckPref.setTitle(R.string.show_altitude_in_meters_);
        ckPref.setSummaryOn(R.string.altitude_will_be_shown_in_meters_rate_of_climb_will_be_shown_in_meters_per_minute_);
        ckPref.setSummaryOff(R.string.altitude_will_be_shown_in_feet_rate_of_climb_will_be_in_feet_per_minute_);
        ckPref.setDefaultValue(false);
        unitsScreen.addPreference(ckPref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("enableTactileButtons");
        ckPref.setTitle("Tactile Buttons");
        ckPref.setSummaryOn("ON - Device will vibrate to confirm button press.");
        ckPref.setSummaryOff("OFF - Device will not vibrate when a button is pressed.");
        ckPref.setDefaultValue(false);
        displaySubscreen.addPreference(ckPref);

        PreferenceScreen pageScreen = getPreferenceManager().createPreferenceScreen(this);
        pageScreen.setTitle("Page Setup");
        pageScreen.setSummary("Set what is shown on each page (6 shortcuts, 8 shortcuts, media controller...)");
        displaySubscreen.addPreference(pageScreen);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("show5Pages");
        ckPref.setTitle("Show 5 shortcut pages");
        ckPref.setSummaryOn("ON - 5 shortcut pages will be shown. (3 are shown when unchecked) ");
        ckPref.setSummaryOff("OFF - 3 shortcut pages will be shown. (5 are shown when checked) ");
        ckPref.setDefaultValue(true);
        pageScreen.addPreference(ckPref);

        left2PagePref = new Preference(this);
        left2PagePref.setKey("left2Pref");
        left2PagePref.setTitle("Left 2 (leftmost) Page");
        left2PagePref.setSummary("6 Shortcuts");
        left2PagePref.setOnPreferenceClickListener(changeListener);

        pageScreen.addPreference(left2PagePref);

        left1PagePref = new Preference(this);
        left1PagePref.setKey("left1Pref");
        left1PagePref.setTitle("Left 1 (left) Page");
        left1PagePref.setSummary("6 Shortcuts");
        left1PagePref.setOnPreferenceClickListener(changeListener);

        pageScreen.addPreference(left1PagePref);

        centerPagePref = new Preference(this);
        centerPagePref.setKey("centerPref");
        centerPagePref.setTitle("Center Page");
        centerPagePref.setSummary("6 Shortcuts");
        centerPagePref.setOnPreferenceClickListener(changeListener);

        pageScreen.addPreference(centerPagePref);

        right1PagePref = new Preference(this);
        right1PagePref.setKey("right1Pref");
        right1PagePref.setTitle("Right 1 (right of center) Page");
        right1PagePref.setSummary("6 Shortcuts");
        right1PagePref.setOnPreferenceClickListener(changeListener);

        pageScreen.addPreference(right1PagePref);

        right2PagePref = new Preference(this);
        right2PagePref.setKey("right2Pref");
        right2PagePref.setTitle("Right 2 (rightmost) Page");
        right2PagePref.setSummary("6 Shortcuts");
        right2PagePref.setOnPreferenceClickListener(changeListener);

        pageScreen.addPreference(right2PagePref);

        // Each stored page type is an index into a list of page names: the beta list when
        // tripComputer is on, the plain list otherwise. Example: a stored centerPref value of 2
        // shows the third name of the chosen list, and a missing value reads as 0, the first name.
        // Stored indexes must stay below the chosen list's length, since the arrays are indexed
        // directly.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        int left2PageType = sharedPrefs.getInt(CarHome.LEFT_2_PAGE_PREF, 0);
        int left1PageType = sharedPrefs.getInt(CarHome.LEFT_1_PAGE_PREF, 0);
        int centerPageType = sharedPrefs.getInt(CarHome.CENTER_PAGE_PREF, 0);
        int right1PageType = sharedPrefs.getInt(CarHome.RIGHT_1_PAGE_PREF, 0);
        int right2PageType = sharedPrefs.getInt(CarHome.RIGHT_2_PAGE_PREF, 0);

        String[] entries = null;

        // tripComputer is read once here, so these summaries follow its stored value at build
        // time.
        if( sharedPrefs.getBoolean( "tripComputer", false ) )
        {
            entries = getResources().getStringArray(R.array.pageTypeEntriesBeta);
        }
        else
        {
            entries = getResources().getStringArray(R.array.pageTypeEntries);
        }

        // These summaries overwrite the "6 Shortcuts" placeholders set when each page row was
        // created.
        left2PagePref.setSummary(entries[left2PageType]);
        left1PagePref.setSummary(entries[left1PageType]);
        centerPagePref.setSummary(entries[centerPageType]);
        right1PagePref.setSummary(entries[right1PageType]);
        right2PagePref.setSummary(entries[right2PageType]);

        Preference themePref = new Preference(this);
        themePref.setKey("changeTheme");
        themePref.setTitle("Set Theme");
        themePref.setSummary("Change the skin for this app. Choose from several built in themes or download more free themes from Google Play." );
        themePref.setOnPreferenceClickListener(changeListener);

        displaySubscreen.addPreference(themePref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("hideDataWidgets");
        ckPref.setTitle("Hide Data Widgets");
        ckPref.setSummaryOn("ON - Data Panel (speedometer, compass, weather, altimeter) will not be shown.");
        ckPref.setSummaryOff("OFF - Data Panel (speedometer, compass, weather, altimeter) will be shown.");

        ckPref.setDefaultValue(false);

        // SettingsChangeListener takes only a code, unlike PreferenceChangeListener, which is also
        // given this activity. hideNavBar uses code 1, hideStatusBar code 2 and tripComputer code
        // 0.
        CheckBoxPreference hideNavPref = new CheckBoxPreference(this);
        hideNavPref.setKey("hideNavBar");
        hideNavPref.setTitle("Hide Navigation Bar");
        hideNavPref.setSummary("The Home, Back, and Recent Apps buttons will be hidden while Car Home is on the screen.");
        hideNavPref.setDefaultValue(false);

        displaySubscreen.addPreference(hideNavPref);
        hideNavPref.setOnPreferenceChangeListener(new SettingsChangeListener(1));

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("hideStatusBar");
        ckPref.setTitle(R.string.hide_status_bar);
        ckPref.setSummaryOn(R.string.the_android_status_bar_will_be_hidden_);
        ckPref.setSummaryOff(R.string.the_android_status_bar_will_be_shown_);
        ckPref.setDefaultValue(false);
        displaySubscreen.addPreference(ckPref);
	     
        ckPref.setOnPreferenceChangeListener(new SettingsChangeListener(2));

        // The text and background sub-screens sit directly under this screen, after the Day Mode
        // Colors header, and the options category follows them.
        PreferenceScreen dayModeScreen = getPreferenceManager().createPreferenceScreen(this);
        dayModeScreen.setKey("colorScreen");
        dayModeScreen.setTitle(R.string.day_mode_colors);
        dayModeScreen.setSummary(R.string.set_the_color_scheme_used_while_in_day_mode_);
        displaySubscreen.addPreference(dayModeScreen);

        PreferenceCategory textColorsPref = new PreferenceCategory( this );
        textColorsPref.setTitle( "Day Mode Colors" );
        dayModeScreen.addPreference( textColorsPref );

        PreferenceScreen textColorsScreen = getPreferenceManager().createPreferenceScreen(this);
        textColorsScreen.setKey("textColorScreen");
        textColorsScreen.setTitle("Text Colors");
        textColorsScreen.setSummary("Set the color for data and labels");
        dayModeScreen.addPreference(textColorsScreen);

        // Colors
     	    
        displayColorPref = new ColorPreference(this, -13388315 );
        // ColorPreference takes its default as the second constructor argument: a packed color int
        // of the same kind as Color.WHITE or the EditorColors values used below.
        displayColorPref.setKey("displayColor");
        displayColorPref.setTitle(R.string.data_color);
        displayColorPref.setSummary(R.string.tap_to_set_color_for_speed_and_compass);
        displayColorPref.setOnPreferenceClickListener(changeListener);	 	
        textColorsScreen.addPreference(displayColorPref);

        labelColorPref = new ColorPreference(this, Color.WHITE);
        labelColorPref.setKey("labelColor");
        labelColorPref.setTitle(R.string.label_color);
        labelColorPref.setSummary(R.string.tap_to_set_color_for_labels);
        labelColorPref.setOnPreferenceClickListener(changeListener);    
        textColorsScreen.addPreference(labelColorPref);

        dataLabelColorPref = new ColorPreference(this, Color.WHITE);
        dataLabelColorPref.setKey("dataLabelColor");
        dataLabelColorPref.setTitle("Data Label Color");
        dataLabelColorPref.setSummary("Tap to set color for data labels (labels for speedometer, etc).");
        dataLabelColorPref.setOnPreferenceClickListener(changeListener);    
        textColorsScreen.addPreference(dataLabelColorPref);

        PreferenceScreen backgroundColorsScreen = getPreferenceManager().createPreferenceScreen(this);
        backgroundColorsScreen.setKey("backgroundColorScreen");
        backgroundColorsScreen.setTitle("Background Colors");
        backgroundColorsScreen.setSummary("Set background colors");
        dayModeScreen.addPreference(backgroundColorsScreen);

        // Both note rows, here and in the night screen, use the key "message". They show text only
        // and offer no value to change.
        Preference defaultTheme = new Preference(this);
        defaultTheme.setKey("message");
        defaultTheme.setTitle("Note about custom themes");
        defaultTheme.setSummary("Background color settings may not have any effect when using custom themes.");
        backgroundColorsScreen.addPreference(defaultTheme);


        // GradientPreference takes a default color in the same position as ColorPreference. In day
        // mode the location and button rows use it.
        locationColorPref = new GradientPreference(this, -9803158);
        locationColorPref.setKey("locationColor");
        locationColorPref.setTitle(R.string.location_bar_color);
        locationColorPref.setSummary(R.string.color_for_location_background);
        locationColorPref.setOnPreferenceClickListener(changeListener);
        backgroundColorsScreen.addPreference(locationColorPref);

        dataLabelBackgroundColorPref = new ColorPreference(this, -13388315 );
        dataLabelBackgroundColorPref.setKey("dataLabelBackgroundColor");
        dataLabelBackgroundColorPref.setTitle("Data Label Background Color");
        dataLabelBackgroundColorPref.setSummary("Tap to set color for data label backgrounds (label backgrounds for speedometer, etc).");
        dataLabelBackgroundColorPref.setOnPreferenceClickListener(changeListener);
        backgroundColorsScreen.addPreference(dataLabelBackgroundColorPref);

        // EditorColors supplies the defaults for the data background and the action bar, so those
        // two follow that class rather than a literal.
        dataBackgroundColorPref = new ColorPreference(this, EditorColors.colorPrimary);
        dataBackgroundColorPref.setKey("dataBackgroundColor");
        dataBackgroundColorPref.setTitle("Data Background Color");
        dataBackgroundColorPref.setSummary("Tap to set color for data widget backgrounds (backgrounds for speedometer, etc).");
        dataBackgroundColorPref.setOnPreferenceClickListener(changeListener);
        backgroundColorsScreen.addPreference(dataBackgroundColorPref);

        // parseColor turns a six-digit #RRGGBB string into an opaque color int, which becomes the
        // button row's default.
        buttonColorPref = new GradientPreference(this, Color.parseColor("#3c3c3c"));
        buttonColorPref.setKey("buttonColor");
        buttonColorPref.setTitle(R.string.button_color);
        buttonColorPref.setSummary(R.string.tap_to_set_color_for_shortcut_buttons);
        buttonColorPref.setOnPreferenceClickListener(changeListener);
        backgroundColorsScreen.addPreference(buttonColorPref);

        actionBackColorPref = new ColorPreference(this, EditorColors.colorPrimaryDark );
        actionBackColorPref.setKey("actionBackColor");
        actionBackColorPref.setTitle("Action bar color");
        actionBackColorPref.setSummary("Tap to set color for the action bar.");
        actionBackColorPref.setOnPreferenceClickListener(changeListener);
        backgroundColorsScreen.addPreference(actionBackColorPref);

        PreferenceCategory dayModeOptions = new PreferenceCategory( this );
        dayModeOptions.setTitle( "Day Mode Options" );
        dayModeScreen.addPreference( dayModeOptions );
     		
        tempColorPref = new CheckBoxPreference(this);
        tempColorPref.setKey("tempColor");
        tempColorPref.setTitle(R.string.high_low_temp_color);
        tempColorPref.setSummaryOn(R.string.high_temp_will_be_red_and_low_temp_will_be_blue_);
        tempColorPref.setSummaryOff(R.string.the_normal_display_color_will_be_used_);
        tempColorPref.setDefaultValue(true);
        dayModeOptions.addPreference(tempColorPref);
     		    
        iconColorPref = new CheckBoxPreference(this);
        iconColorPref.setKey("iconColor");
        iconColorPref.setTitle(R.string.color_match_icons);
        iconColorPref.setSummaryOn(R.string.the_icons_will_be_colored_to_match_the_buttons_);
        iconColorPref.setSummaryOff(R.string.the_icons_will_show_in_there_normal_colors_);
        iconColorPref.setDefaultValue(false);
     		    
        dayModeOptions.addPreference(iconColorPref);

        // setDayBright defaults on, so the brightness row below starts enabled.
        CheckBoxPreference setBrightPref = new CheckBoxPreference(this);
     	setBrightPref.setKey("setDayBright");
     	setBrightPref.setTitle(R.string.set_day_mode_brightness);
     	setBrightPref.setSummaryOn(R.string.the_day_mode_brightness_level_below_will_be_used_);
     	setBrightPref.setSummaryOff(R.string.your_phones_default_brightness_level_will_be_used_);
     	setBrightPref.setDefaultValue(true);
     		    
     	dayModeOptions.addPreference(setBrightPref);

     	BrightnessPreference brightPref = new BrightnessPreference(this);
     	brightPref.setKey("dayBright");
     	brightPref.setTitle(R.string.day_mode_brightness);
     	brightPref.setSummary(R.string.tap_to_set_brightness_level_for_day_mode);
     	brightPref.defaultValue = 200;
     	dayModeOptions.addPreference(brightPref);
     		    
     	// The brightness row is disabled while setDayBright is unchecked. setDayBright is attached
     	// earlier in the same category, so the lookup finds it.
     	brightPref.setDependency("setDayBright");

    	Preference resetColorsPref = new Preference(this);
    	resetColorsPref.setKey("dayReset");
    	resetColorsPref.setTitle(R.string.reset_colors);
    	resetColorsPref.setSummary(R.string.this_will_reset_the_colors_to_their_original_settings_);
     	dayModeOptions.addPreference(resetColorsPref);

    	// dayReset and nightReset go to the same changeListener with no code, so only the clicked
    	// preference tells them apart.
    	resetColorsPref.setOnPreferenceClickListener(changeListener);	 	
    	
    	// ******************* NIGHT MODE PREFS *******************

        PreferenceScreen nightModeScreen = getPreferenceManager().createPreferenceScreen(this);
        nightModeScreen.setKey("colorNightScreen");
        nightModeScreen.setTitle(R.string.night_mode_colors);
        nightModeScreen.setSummary(R.string.set_the_color_scheme_used_while_in_night_mode_);
        displaySubscreen.addPreference(nightModeScreen);

        PreferenceCategory nightTextColorsPref = new PreferenceCategory( this );
        nightTextColorsPref.setTitle( "Night Mode Colors" );
        nightModeScreen.addPreference( nightTextColorsPref );

        PreferenceScreen nightTextColorsScreen = getPreferenceManager().createPreferenceScreen(this);
        nightTextColorsScreen.setKey("nightTextColorScreen");
        nightTextColorsScreen.setTitle("Text Colors");
        nightTextColorsScreen.setSummary("Set the color for data and labels");
        // Unlike the day screen, the night text and background sub-screens go inside the Night
        // Mode Colors category.
        nightTextColorsPref.addPreference(nightTextColorsScreen);

        // Colors
        displayNightColorPref = new ColorPreference(this, -12352896 );
        displayNightColorPref.setKey("displayNightColor");
        displayNightColorPref.setTitle(R.string.data_color);
        displayNightColorPref.setSummary(R.string.tap_to_set_color_for_speed_and_compass);
        displayNightColorPref.setOnPreferenceClickListener(changeListener);	 	
        nightTextColorsScreen.addPreference(displayNightColorPref);

        labelNightColorPref = new ColorPreference(this, -12091259 );
        labelNightColorPref.setKey("labelNightColor");
        labelNightColorPref.setTitle(R.string.label_color);
        labelNightColorPref.setSummary(R.string.tap_to_set_color_for_labels);
        labelNightColorPref.setOnPreferenceClickListener(changeListener);    
        nightTextColorsScreen.addPreference(labelNightColorPref);

        PreferenceScreen nightBackgroundColorsPref = getPreferenceManager().createPreferenceScreen(this);
        nightBackgroundColorsPref.setKey("nightTextColorScreen");
        nightBackgroundColorsPref.setTitle("Background Colors");
        nightBackgroundColorsPref.setSummary("Set the color for backgrounds");
        nightTextColorsPref.addPreference(nightBackgroundColorsPref);

        Preference defaultNightTheme = new Preference(this);
        defaultNightTheme.setKey("message");
        defaultNightTheme.setTitle("Note about custom themes");
        defaultNightTheme.setSummary("Background color settings may not have any effect when using custom themes.");
        nightBackgroundColorsPref.addPreference(defaultNightTheme);

        // In night mode the data label color row sits with the background colors, under the title
        // "Data Widget Label Color".
        dataLabelNightColorPref = new ColorPreference(this, -12091259 );
        dataLabelNightColorPref.setKey("dataLabelNightColor");
        dataLabelNightColorPref.setTitle("Data Widget Label Color");
        dataLabelNightColorPref.setSummary("Tap to set color for data labels (labels for speedometer, etc).");
        dataLabelNightColorPref.setOnPreferenceClickListener(changeListener);    
        nightBackgroundColorsPref.addPreference(dataLabelNightColorPref);

        locationNightColorPref = new GradientPreference(this, -14406869);
        locationNightColorPref.setKey("locationNightColor");
        locationNightColorPref.setTitle(R.string.location_bar_color);
        locationNightColorPref.setSummary(R.string.color_for_location_background);
        locationNightColorPref.setOnPreferenceClickListener(changeListener);
        nightBackgroundColorsPref.addPreference(locationNightColorPref);

        // At night the button row is a plain ColorPreference, while the day button row is a
        // GradientPreference.
        buttonNightColorPref = new ColorPreference(this, -10907247);
        buttonNightColorPref.setKey("buttonNightColor");
        buttonNightColorPref.setTitle(R.string.button_color);
        buttonNightColorPref.setSummary(R.string.tap_to_set_color_for_shortcut_buttons);
        buttonNightColorPref.setOnPreferenceClickListener(changeListener);
        nightBackgroundColorsPref.addPreference(buttonNightColorPref);

        PreferenceCategory nightModeOptions = new PreferenceCategory( this );
        nightModeOptions.setTitle( "Night Mode Options" );
        nightModeScreen.addPreference( nightModeOptions );

        tempNightColorPref = new CheckBoxPreference(this);
     	tempNightColorPref.setKey("tempNightColor");
     	tempNightColorPref.setTitle(R.string.high_low_temp_color);
     	tempNightColorPref.setSummaryOn(R.string.high_temp_will_be_red_and_low_temp_will_be_blue_);
     	tempNightColorPref.setSummaryOff(R.string.the_normal_display_color_will_be_used_);
     	tempNightColorPref.setDefaultValue(false);
     	nightModeOptions.addPreference(tempNightColorPref);
     		    
     	iconNightColorPref = new CheckBoxPreference(this);
     	iconNightColorPref.setKey("iconNightColor");
     	iconNightColorPref.setTitle(R.string.color_match_icons);
     	iconNightColorPref.setSummaryOn(R.string.the_icons_will_be_colored_to_match_the_buttons_);
     	iconNightColorPref.setSummaryOff(R.string.the_icons_will_show_in_there_normal_colors_);
     	iconNightColorPref.setDefaultValue(true);
     		    
     	nightModeOptions.addPreference(iconNightColorPref);

     	setBrightPref = new CheckBoxPreference(this);
     	setBrightPref.setKey("setNightBright");
     	setBrightPref.setTitle(R.string.set_daynight_mode_brightness);
     	setBrightPref.setSummaryOn(R.string.the_night_mode_brightness_level_below_will_be_used_);
     	setBrightPref.setSummaryOff(R.string.your_phones_default_brightness_level_will_be_used_);
     	setBrightPref.setDefaultValue(true);
     		    
     	nightModeOptions.addPreference(setBrightPref);

     	brightPref = new BrightnessPreference(this);
     	brightPref.setKey("nightBright");
     	brightPref.setTitle(R.string.night_mode_brightness);
     	brightPref.setSummary(R.string.tap_to_set_brightness_level_for_night_mode);
     	brightPref.defaultValue = 40;	
     	nightModeOptions.addPreference(brightPref);

     	// This follows the same dependency pattern as the day row: it is disabled while
     	// setNightBright is unchecked.
     	brightPref.setDependency("setNightBright");

    	resetColorsPref = new Preference(this);
    	resetColorsPref.setKey("nightReset");
    	resetColorsPref.setTitle(R.string.reset_colors);
    	resetColorsPref.setSummary(R.string.this_will_reset_the_colors_to_their_original_settings_);
     	// The night reset row is added to the mode screen itself, so it lists after the options
     	// rows.
     	nightModeScreen.addPreference(resetColorsPref);
    	
    	resetColorsPref.setOnPreferenceClickListener(changeListener);

    	highlightBordersPref = new CheckBoxPreference(this);
        highlightBordersPref.setKey("biggerBorders");
        highlightBordersPref.setTitle("Highlight button borders");
        highlightBordersPref.setSummary("Highlight button borders for better visibility.");
        highlightBordersPref.setDefaultValue(false);
                    
    	displaySubscreen.addPreference(highlightBordersPref);
    	
        // The empty summary is a placeholder. onResume replaces it with the label of the stored
        // value, which is "day" by default.
        displayModePref = new ListPreference(this);
        displayModePref.setOnPreferenceChangeListener(changeListener);
        
        displayModePref.setEntries(R.array.uiModeEntries);
        displayModePref.setEntryValues(R.array.uiModeValues);
        
        displayModePref.setDialogTitle("Display Mode");
        displayModePref.setKey("displayMode");
        displayModePref.setTitle("Display Mode");
        displayModePref.setSummary("");
        displayModePref.setDefaultValue("day");
        
        displaySubscreen.addPreference(displayModePref);

        // Default "Sensor" has to be one of the orientationValues strings for onResume to show its
        // label.
        displayOrientationPref = new ListPreference(this);
        displayOrientationPref.setOnPreferenceChangeListener(changeListener);
        
        displayOrientationPref.setEntries(R.array.orientationEntries);
        displayOrientationPref.setEntryValues(R.array.orientationValues);
        
        displayOrientationPref.setDialogTitle("Display Orientation");
        displayOrientationPref.setKey("displayOrientation");
        displayOrientationPref.setTitle("Display Orientation");
        displayOrientationPref.setSummary("");
        displayOrientationPref.setDefaultValue("Sensor");
        
        displaySubscreen.addPreference(displayOrientationPref);
        
        ckPref = new CheckBoxPreference(this);
     	ckPref.setKey("autoSleepMode");
     	ckPref.setTitle("Sleep Mode");
     	ckPref.setSummaryOn("ON - Sleep Mode is on. App will sleep after a set time. This will help reduce screen burn-in and reduce power consumption.");
     	ckPref.setSummaryOff("OFF - Sleep Mode is off. Enable this feature to have the display sleep after a set time. This will help reduce screen burn-in and power consumption.");
     	ckPref.setDefaultValue(false);
     	
     	displaySubscreen.addPreference(ckPref);
           	
     	displayTimeoutPref = new ListPreference(this);
     	displayTimeoutPref.setOnPreferenceChangeListener(changeListener);
     	displayTimeoutPref.setEntries(R.array.displayTimeoutEntries);
     	displayTimeoutPref.setEntryValues(R.array.displayTimeoutValues);
     	displayTimeoutPref.setDefaultValue("300000");
     	displayTimeoutPref.setDialogTitle("Sleep Mode Timeout");
     	displayTimeoutPref.setKey("displayTimeout");
     	displayTimeoutPref.setTitle("Display timeout");
     	// onResume later replaces this summary with the selected entry's label alone, dropping the
     	// fixed sentence.
     	displayTimeoutPref.setSummary("Set the amount of time before the display will sleep. \n" + displayTimeoutPref.getEntry());
     	
     	displaySubscreen.addPreference(displayTimeoutPref);

     	// Disabled while autoSleepMode is unchecked; autoSleepMode was added to the same screen
     	// just above.
     	displayTimeoutPref.setDependency("autoSleepMode");

        // This screen is attached under custom before buildSoundPrefs runs, so the setVolume
        // lookup for the slider dependency reaches the installed root.
        PreferenceScreen soundSubscreen = getPreferenceManager().createPreferenceScreen(this);
        soundSubscreen.setKey("soundScreen");
        soundSubscreen.setTitle("Sound");
        soundSubscreen.setSummary("Set options for things like volume and speakerphone.");
        custom.addPreference(soundSubscreen);

        buildSoundPrefs(soundSubscreen);
        
        PreferenceScreen mcSubscreen = getPreferenceManager().createPreferenceScreen(this);
        mcSubscreen.setTitle("Media Controller Settings");
        mcSubscreen.setSummary("Settings for the dedicated media controller screen.");
        custom.addPreference(mcSubscreen);
        
        autoStartMPActionPref = new ListPreference(this);
        autoStartMPActionPref.setOnPreferenceChangeListener(changeListener);
        autoStartMPActionPref.setEntries(R.array.mc_AutoStartEntries);
        autoStartMPActionPref.setEntryValues(R.array.mc_AutoStartValues);
        autoStartMPActionPref.setKey("autoStartMPAction");
        autoStartMPActionPref.setTitle("Player Not Responding Action");
        autoStartMPActionPref.setSummary("");
        // The default "0" of both media lists has to match a string in the matching values array
        // for onResume to show a label.
        autoStartMPActionPref.setDefaultValue("0");
        mcSubscreen.addPreference(autoStartMPActionPref);
        
        mcSelectorActionPref = new ListPreference(this);
        mcSelectorActionPref.setOnPreferenceChangeListener(changeListener);
        mcSelectorActionPref.setEntries(R.array.mc_SelectorBehaviorEntries);
        mcSelectorActionPref.setEntryValues(R.array.mc_SelectorBehaviorValues);
        mcSelectorActionPref.setDialogTitle("Media Selector Actions");
        mcSelectorActionPref.setKey("mcSelectorAction");
        mcSelectorActionPref.setTitle("Media Selector Action");
        mcSelectorActionPref.setSummary("");
        mcSelectorActionPref.setDefaultValue("0");
        mcSubscreen.addPreference(mcSelectorActionPref );
        
        buttonPref = new Preference(this);
        buttonPref.setKey("mpFilterPref");
        buttonPref.setTitle("Filter Media Players");
        buttonPref.setSummary("Select what players to control.");
        buttonPref.setOnPreferenceClickListener( changeListener );
        mcSubscreen.addPreference(buttonPref);
        
        buttonPref = new Preference(this);
        buttonPref.setKey("mpNotificationListenerPref");
        buttonPref.setTitle("Enhanced Media Control");
        buttonPref.setSummary("Enable notification access so this app can monitor media notifications and retrieve artist and title info from more apps.");
        buttonPref.setOnPreferenceClickListener( changeListener );
        mcSubscreen.addPreference(buttonPref);
        
        // The Preference variable now holds a CheckBoxPreference, so this row stores a boolean
        // under "showAlbumArt" despite the variable's type.
        buttonPref = new CheckBoxPreference(this);
        buttonPref.setKey("showAlbumArt");
        buttonPref.setTitle("Show Album Art");
        buttonPref.setSummary("Show media/album art if available." );
        buttonPref.setDefaultValue(true);
        mcSubscreen.addPreference(buttonPref);
        
        buttonPref = new CheckBoxPreference(this);
        buttonPref.setKey("sendMediaStop");
        buttonPref.setTitle("Stop Media on Exit");
        buttonPref.setSummary("Send a media player stop command when CHU exits" );
        buttonPref.setDefaultValue(false);
        mcSubscreen.addPreference(buttonPref);

        // Advanced Options
        PreferenceScreen advancedSubscreen = getPreferenceManager().createPreferenceScreen(this);
        advancedSubscreen.setTitle("Advanced Options");
        advancedSubscreen.setSummary("Dock settings, Beta Features, and other advanced user settings");
        custom.addPreference(advancedSubscreen);
        
        globalSettingsPref = new CheckBoxPreference(this);

     	globalSettingsPref.setKey("globalSettings");
     	globalSettingsPref.setTitle("Run in background");
     	globalSettingsPref.setSummary("Keeps display settings, SMS Auto-Reply, and the overlay button working while visiting other apps. All background processing stops when you exit CHU." );
     	globalSettingsPref.setDefaultValue(false);
     		    
     	advancedSubscreen.addPreference(globalSettingsPref);
     	
        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("showSettingsNotification");
        ckPref.setTitle("Show Settings Notification");
        ckPref.setSummary("A notification will be shown while CHU settings are in effect, it will be removed when CHU is exited. I recommend that you leave this setting ON/Checked!");
        ckPref.setDefaultValue(true);
                
        advancedSubscreen.addPreference(ckPref);
        // Disabled while globalSettings is unchecked; globalSettings was added just above in the
        // same screen.
        ckPref.setDependency("globalSettings");

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("enableGPS");
        ckPref.setTitle(R.string.enable_check_gps);
        ckPref.setSummary(R.string.if_gps_is_not_enabled_show_settings_screen_);
        ckPref.setDefaultValue(false);
        advancedSubscreen.addPreference(ckPref);

        // getField looks up a public field of Settings.System by the name that
        // ShortcutStore.decodeString returns. A missing field throws NoSuchFieldException, and any
        // exception, including one from decodeString, leaves the flag false, so the driving-mode
        // row is not built.
        boolean hasSettingsField;
        try
        {
            Settings.System.class.getField( ShortcutStore.decodeString("P1|eKc|Pub7bno|LtPK|tn"));
            hasSettingsField = true;
        }
        catch( Exception e )
        {
            hasSettingsField = false;
        }

        // the Samsung option is only offered when the system settings field exists
        if( hasSettingsField )
        {
            ckPref = new CheckBoxPreference(this);
            ckPref.setKey("drivingMode");
            ckPref.setTitle("Enable Samsung Handsfree Mode");
            ckPref.setSummary("Handsfree Mode is provided by Samsung (not this app) and will read incoming text, email, and caller details. It is not compatible with all devices.");
            ckPref.setDefaultValue(false);
            ckPref.setOnPreferenceChangeListener(changeListener);
            advancedSubscreen.addPreference(ckPref);

            // Changes to this box go to PreferenceChangeListener with this activity and code 1.
            ckPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 1));

            // As with screenOn, from API level M the box is forced off while the app may not write
            // system settings, and false is stored.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext()) ) {
                ckPref.setChecked(false);
            }
        }

     	buttonPref = new Preference(this);
     	buttonPref.setKey("dockSettings");
     	buttonPref.setTitle("Dock Settings");
     	buttonPref.setSummary("Tap to set hardware dock settings." );
     	
     	buttonPref.setOnPreferenceClickListener( changeListener );
     		    
     	advancedSubscreen.addPreference(buttonPref);

        // Advanced -> Update Rates
     	
        PreferenceScreen updateRates = getPreferenceManager().createPreferenceScreen(this);
        updateRates.setTitle(R.string.update_rates);
        updateRates.setSummary("Set GPS and Data Update Rates");
        advancedSubscreen.addPreference(updateRates);

        // The gpsRate and locationRate defaults, "1000" and "2000", have to be among their values
        // arrays for onResume to find labels.
        gpsRatePref = new ListPreference(this);
        gpsRatePref.setOnPreferenceChangeListener(changeListener);
        gpsRatePref.setEntries(R.array.gpsEntries);
        gpsRatePref.setEntryValues(R.array.gpsValues);
        gpsRatePref.setDialogTitle(R.string.gps_update_rate);
        gpsRatePref.setKey("gpsRate");
        gpsRatePref.setTitle(R.string.gps_update_rate);
        gpsRatePref.setSummary("");
        gpsRatePref.setDefaultValue("1000");
        updateRates.addPreference(gpsRatePref);

        locationRatePref = new ListPreference(this);
        locationRatePref.setOnPreferenceChangeListener(changeListener);
        locationRatePref.setEntries(R.array.locationEntries);
        locationRatePref.setEntryValues(R.array.locationValues);
        locationRatePref.setDefaultValue("2000");
        locationRatePref.setDialogTitle(R.string.location_update_rate);
        locationRatePref.setKey("locationRate");
        locationRatePref.setTitle(R.string.location_update_rate);
        // onResume later replaces this summary with the selected entry's label.
        locationRatePref.setSummary(locationRatePref.getValue());
        updateRates.addPreference(locationRatePref);

        ckPref = new CheckBoxPreference(this);
        ckPref.setKey("PowerMode");
        ckPref.setTitle(R.string.powered_mode);
        ckPref.setSummaryOn(R.string.when_power_connected_keep_display_on_use_max_gps_location_rate);
        ckPref.setSummaryOff(R.string.use_the_same_settings_with_or_without_power);
        ckPref.setDefaultValue(true);
        updateRates.addPreference(ckPref);

        // Legacy Features
        
        PreferenceScreen legacySubscreen = getPreferenceManager().createPreferenceScreen(this);
     	legacySubscreen.setTitle("Legacy Features");
     	legacySubscreen.setSummary("Features that may work on older or modified devices.");
        advancedSubscreen.addPreference(legacySubscreen);

        // Legacy -> Car Dock Mode
        PreferenceScreen carDockScreen = getPreferenceManager().createPreferenceScreen(this);
     	carDockScreen.setKey("carmodeScreen");
     	carDockScreen.setTitle("Car Dock Mode");
     	carDockScreen.setSummary("Allow Car Home to become the temporary home screen app.");
     	legacySubscreen.addPreference(carDockScreen);
     	
     	// From API level N a warning row is shown first, drawn with a custom alert layout. It has
     	// a key but offers no value to change.
     	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
     	{
     		buttonPref = new Preference(this);
            buttonPref.setKey("note");
            buttonPref.setTitle("Special Note for Android 7+");
            buttonPref.setSummary("Due to a Android system defect affecting Google Assistant and the phone app, it is recommended that you DO NOT enable the options below. Use the Overlay Button " +
                  "option instead." );
            buttonPref.setLayoutResource( R.layout.alert_preference);
            carDockScreen.addPreference(buttonPref);
     	}
        
        // carMode and carModeWithBT are independent boxes; neither depends on the other.
        CheckBoxPreference carModePref = new CheckBoxPreference(this);
        
        carModePref.setKey("carMode");
        carModePref.setTitle(R.string.start_stop_car_mode);
        carModePref.setSummary("This setting allows the app to become the temporary home button app while it is active.");
        carModePref.setDefaultValue(false);
        
        carDockScreen.addPreference(carModePref);
        
        CheckBoxPreference startCarModePref = new CheckBoxPreference(this);
        startCarModePref.setKey("carModeWithBT");
        startCarModePref.setTitle("Start Car Mode when Auto-Launched");
        startCarModePref.setSummaryOn("ON - Car Mode will start when Car Home auto-launches.");
        startCarModePref.setSummaryOff("OFF - Car Mode will not start when Car Home auto-launches.");
        startCarModePref.setDefaultValue(true);
        
        carDockScreen.addPreference(startCarModePref);
        
        PreferenceScreen BETAScreen = getPreferenceManager().createPreferenceScreen(this);
     	BETAScreen.setTitle("Beta Features");
     	BETAScreen.setSummary("Experimental features (try at your own risk).");
        advancedSubscreen.addPreference(BETAScreen);


        // Rows gated by API level, cameraNotch from Q and useCHUDialer from N, are not built at
        // all on older systems. Values already stored under their keys are left untouched.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
        {
            CheckBoxPreference pref = new CheckBoxPreference(this);
            pref.setKey("cameraNotch");
            pref.setTitle("Handle camera notch");
            pref.setSummary("Will prevent phone wallpaper from showing in Camera notch area. The app will need to be restarted for this setting to take effect.");
            pref.setDefaultValue(false);

            BETAScreen.addPreference(pref);
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            CheckBoxPreference pref = new CheckBoxPreference(this);
            pref.setKey("useCHUDialer");
            pref.setTitle("Use Car Home phone call screen");
            pref.setSummary("Will show a custom phone screen to manage incoming and ongoing calls." );
            pref.setDefaultValue(true);

            BETAScreen.addPreference(pref);
        }

        // Changes go to SettingsChangeListener code 0. buildMainScreen reads the stored value when
        // it next builds the page name summaries.
        CheckBoxPreference pref = new CheckBoxPreference(this);
        pref.setKey("tripComputer");
        pref.setTitle("Enable Trip Computer Screen Option");
        pref.setSummary("Will add the a page option to display a trip computer.");
        pref.setDefaultValue(false);
        pref.setOnPreferenceChangeListener( new SettingsChangeListener(0) );

        BETAScreen.addPreference(pref);

        CheckBoxPreference enableMediaDataPref = new CheckBoxPreference(this);
        enableMediaDataPref.setKey("enableMediaData");
        enableMediaDataPref.setTitle("Show Song Artist/Title");
        enableMediaDataPref.setSummaryOn("ON - Song Artist/Title will be shown in the location bar for 10 seconds when a new song starts. (Google Music Player only)");
        enableMediaDataPref.setSummaryOff("OFF - Song Artist/Title will not be shown");
        enableMediaDataPref.setDefaultValue(false);

        BETAScreen.addPreference(enableMediaDataPref);

        enableVisualizationPref = new CheckBoxPreference(this);
        enableVisualizationPref.setKey("enableVisualization");
        enableVisualizationPref.setTitle("Enable Media Visualizer");
        enableVisualizationPref.setSummary("Background visualization for media controller page. Tap the background to change the visualization type. \n"
                    + "NOTE: Visualization is not compatible with all devices and media players. It does NOT work with the Galaxy S5 or the Note 3.");
        enableVisualizationPref.setDefaultValue(false);
        // Visualizer changes go to PreferenceChangeListener code 2, and a grant under request code
        // 102 ticks this box.
        enableVisualizationPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 2));
        
       BETAScreen.addPreference(enableVisualizationPref);
        
        // Build.MANUFACTURER is lowercased with Locale.ENGLISH so the substring test does not vary
        // with the device language. The extra dock row appears only for a matching manufacturer.
        String manufacturer = Build.MANUFACTURER;

	    if (manufacturer.toLowerCase(Locale.ENGLISH).contains("htc")) {
	        CheckBoxPreference htcDockPref = new CheckBoxPreference(this);
       		htcDockPref.setKey("carModeWithDOCK");
       		htcDockPref.setTitle("HTC Car Dock Support");
       		htcDockPref.setSummaryOn("ON - CHU will launch when a dock is detected.");
       		htcDockPref.setSummaryOff("OFF - no action is taken when a dock is detected.");
       		htcDockPref.setDefaultValue(false);
       		BETAScreen.addPreference(htcDockPref);
	    }

	    enableLoggingPref = new CheckBoxPreference(this);
   		enableLoggingPref.setKey("enableLogging");
   		enableLoggingPref.setTitle("Enable Logging");
   		enableLoggingPref.setSummaryOn("ON - App will log key events to SD (SD/zennevik.carhome).");
   		enableLoggingPref.setSummaryOff("OFF - App will not log events. Leave this off unless asked to by Acme Apps support.");
   		enableLoggingPref.setDefaultValue(false);
   		// Logging changes go to PreferenceChangeListener code 3, and a grant under request code
   		// 101 ticks the box.
   		enableLoggingPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 3));
   		
   		BETAScreen.addPreference(enableLoggingPref);
   		
		buttonPref = new Preference(this);
   		buttonPref.setKey("sendLog");
   		buttonPref.setTitle("Send Debug Log");
   		buttonPref.setSummary("This will send the debug log and system info to Acme Apps support via email.");
   		BETAScreen.addPreference(buttonPref);
   		// The send row is disabled while enableLogging is unchecked. The dependency is set after
   		// both rows are attached.
   		buttonPref.setDependency("enableLogging");
   			
   		buttonPref.setOnPreferenceClickListener( changeListener );
        
        buttonPref = new Preference(this);
    		buttonPref.setKey("resetPreferences");
    		buttonPref.setTitle("Reset Preferences");
    		buttonPref.setSummary("This will reset all shortcuts and preferences.");
    		// The reset row goes into the App Customization category, after its advanced
    		// sub-screen, not into the beta screen.
    		custom.addPreference(buttonPref);
    		buttonPref.setOnPreferenceClickListener( changeListener );
    	
    	PreferenceCategory about = new PreferenceCategory( this );
        about.setTitle( "About Us" );
        root.addPreference( about );
     	
    	buttonPref = new Preference(this);
    	buttonPref.setKey("about");
    	buttonPref.setTitle(R.string.carhome_ultra);
    	buttonPref.setSummary(R.string.tap_to_see_details_about_carhome_ultra_thespinninghead_llc);
    	buttonPref.setOnPreferenceClickListener( changeListener );
    	
    	about.addPreference(buttonPref);
    	
    	buttonPref = new Preference(this);
        buttonPref.setKey("subscribe");
        buttonPref.setTitle(R.string.subscription);
        buttonPref.setSummary(R.string.sub_status);
        buttonPref.setOnPreferenceClickListener( new PowerPreferenceClickListener(this, 1) );

        about.addPreference(buttonPref);

        // The root is already installed; onCreate and onNewIntent install it again from this
        // return value.
        return root;
    }
    
    /**
     * Builds the reduced tree used when the intent carries "automation_menu": auto-launch, network
     * and sound sub-screens from the shared builders, plus two check boxes. It installs the root
     * first, as buildMainScreen does, so dependencies inside the shared builders resolve. It
     * assigns none of the page, color, logging or visualizer fields, nor any list field except
     * btTimeoutPref, which is why onResume tests the list fields for null.
     */
    public final PreferenceScreen buildAutomationScreen()
    {
        PreferenceScreen root = null;
        PreferenceCategory general;

        PreferenceManager.getDefaultSharedPreferences(this).getString("replyText",
	    	"I'm driving right now, I will respond when I reach my destination. Thanks");
	    	    
        root = getPreferenceManager().createPreferenceScreen(this);

        setPreferenceScreen(root);
        
        general = new PreferenceCategory( this );
        general.setTitle( "Automation Settings" );
        root.addPreference( general );

        // As in the main tree, this screen is attached under the installed root before
        // buildAutoLaunchScreen fills it.
        PreferenceScreen autoLaunchScreen = getPreferenceManager().createPreferenceScreen(this);
        autoLaunchScreen.setKey("startupScreen");
        autoLaunchScreen.setTitle("Auto-Launch");
        autoLaunchScreen.setSummary("Have Car Home start automatically when your car's bluetooth is detected.");
        general.addPreference(autoLaunchScreen);

        buildAutoLaunchScreen(autoLaunchScreen);
        
        PreferenceScreen wifiScreen = getPreferenceManager().createPreferenceScreen(this);
        wifiScreen.setKey("networkScreen");
        wifiScreen.setTitle("Limit WiFi or Use Bluetooth");
        wifiScreen.setSummary("Set options for starting and stopping Wi-Fi & Bluetooth.");
        general.addPreference(wifiScreen);

        buildNetworkPrefs(wifiScreen);

        PreferenceScreen soundSubscreen = getPreferenceManager().createPreferenceScreen(this);
        soundSubscreen.setKey("soundScreen");
        soundSubscreen.setTitle("Sound");
        soundSubscreen.setSummary("Set options for things like volume and speakerphone.");
        general.addPreference(soundSubscreen);

        buildSoundPrefs(soundSubscreen);

        // This row shares the key "muteNotifications" with the mute row that buildSoundPrefs adds
        // to the Sound sub-screen, so both edit one stored boolean.
        CheckBoxPreference ckPref = new CheckBoxPreference(this);
        ckPref.setKey("muteNotifications");
        ckPref.setTitle("Mute Alerts");
        ckPref.setSummaryOn("Notification sounds (Email & Text Messages) will be muted (silent).");
        ckPref.setSummaryOff("Notification sounds (Email & Text Messages) will sounded normally.");
        ckPref.setDefaultValue(false);
        general.addPreference(ckPref);

        // Same key as the main tree's background row, with different wording; the field now points
        // at this row.
        globalSettingsPref = new CheckBoxPreference(this);

        globalSettingsPref.setKey("globalSettings");
        globalSettingsPref.setTitle("Retain settings in background");
        globalSettingsPref.setSummary("Keeps automation settings active while visiting other apps. Settings will be reverted when you exit this app." );
        globalSettingsPref.setDefaultValue(false);

        general.addPreference(globalSettingsPref);

        return root;
    }
        
    /**
     * Builds five dialogs without showing them and stores each in its field. setButton and
     * setButton2 are the older AlertDialog calls that fill the positive and negative buttons. The
     * bare DialogClickListener codes run from 5 to 11, each used once, and the
     * PowerPreferencesClickListener codes are 0, 1 and 2.
     */
    public final void createDialogs()
    {
    	// create() returns the dialog without showing it, so titles and buttons are set on the
    	// dialog object afterward.
    	restoreDefaultsDialog = new AlertDialog.Builder(this). create();
    	restoreDefaultsDialog.setTitle("" + this.getString(R.string.restore_defaults));
        restoreDefaultsDialog.setButton("Ok", new DialogClickListener( 6 ));
        restoreDefaultsDialog.setButton2("Cancel", new DialogClickListener( 7 ));
        
        resetColorsDialog = new AlertDialog.Builder(this). create();
        resetColorsDialog.setTitle("" + this.getString(R.string.this_will_reset_all_color_settings_));
        // OK buttons that change activity state use PowerPreferencesClickListener with this activity.
        // The others take only a code.
        resetColorsDialog.setButton("Ok", new PowerPreferencesClickListener(this, 0 ));
        resetColorsDialog.setButton2("Cancel", new DialogClickListener( 8 ));

        applyAllDialog = new AlertDialog.Builder(this). create();
        applyAllDialog.setTitle("Apply for all apps?");
        applyAllDialog.setButton("Yes", new PowerPreferencesClickListener(this, 1 ));
        applyAllDialog.setButton2("No", new DialogClickListener( 9 ));

        systemSettingsDialog = new AlertDialog.Builder(this). create();
        systemSettingsDialog.setTitle("This requires a system settings permission?");
        systemSettingsDialog.setButton("Enable", new PowerPreferencesClickListener(this, 2 ));
        systemSettingsDialog.setButton2("Cancel", new DialogClickListener( 10 ));

        notificationDialog = new AlertDialog.Builder(this). create();
        notificationDialog.setTitle("Car Home would like to display a notification while it is running that provides an easy way to exit the app.");
        notificationDialog.setButton("Continue", new DialogClickListener( 11 ));
        notificationDialog.setButton2("Cancel", new DialogClickListener( 5 ));
    }
    
    /**
     * Wires the shared listener before building, because every builder hands changeListener to its
     * rows. The tree choice depends only on whether the "automation_menu" extra is present, never
     * on its value, and the dialogs are made last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    
        paint.setColor(Color.RED);
	    Intent intent = getIntent();

        // A new handler is made on each onCreate. onNewIntent keeps this one, so rows rebuilt
        // there share it.
        changeListener = new SettingsPreferenceHandler();
        changeListener.activityRef = null;
        // A WeakReference does not keep this activity reachable, so its get() returns null once
        // the activity has been collected.
        changeListener.activityRef = new WeakReference<>(this);
	     
        // Each builder has already installed its root; this call installs the same root again.
        if( intent.hasExtra( "automation_menu" ) )
            setPreferenceScreen(buildAutomationScreen());
        else
            setPreferenceScreen(buildMainScreen());
	     
		createDialogs();
    }
    
    /**
     * Rewrites the list summaries from the stored choices: getEntry maps the stored value to the
     * label at the same index in the entries array. Example: with gpsRate at its default "1000",
     * the summary becomes the gpsEntries label at the index of "1000" in gpsValues. A value
     * missing from the list gives a null summary.
     */
    @Override
    public final void onResume()
    {
    	super.onResume();
    	
    	getPreferenceScreen().getPreferenceManager().getSharedPreferences();
    	
    	if( gpsRatePref != null ) gpsRatePref.setSummary( gpsRatePref.getEntry() );
    	if( locationRatePref != null ) locationRatePref.setSummary( locationRatePref.getEntry() );
    	
    	if( displayTimeoutPref != null ) displayTimeoutPref.setSummary( displayTimeoutPref.getEntry() );
    	if( displayOrientationPref != null ) displayOrientationPref.setSummary( displayOrientationPref.getEntry() );
    	if( displayModePref != null ) displayModePref.setSummary( displayModePref.getEntry() );
    	if( mcSelectorActionPref != null ) mcSelectorActionPref.setSummary( mcSelectorActionPref.getEntry() );
    	if( autoStartMPActionPref != null ) autoStartMPActionPref.setSummary( autoStartMPActionPref.getEntry() );
    	// btTimeoutPref exists in both trees, so this line runs for the automation screen too.
    	if( btTimeoutPref != null ) btTimeoutPref.setSummary( btTimeoutPref.getEntry() );

        // Runs on every resume until the rows are loaded, so device rows appear once access to
        // Bluetooth exists.
        if( !btDevicesLoaded ) addBondedDevices();
    }
            
	@Override
	public final void onPause() 
	{
		super.onPause();
	}
        
    /**
     * isFinishing is true only when the activity is closing for good, not when another app merely
     * covers it, so a reload is asked for once per exit from settings. getInstance is tested first
     * because no home instance may exist.
     */
    @Override
    public final void onStop() 
    {
    	// Leaving the settings reloads the home screen, so the changed settings take effect there.
    	if( this.isFinishing() && CarHome.getInstance() != null )
    	    CarHome.getInstance().reloadHandler.sendEmptyMessage(CarHome.reloadMessage);
    	
    	super.onStop();
    }
    
    /**
     * Rebuilds the tree and dialogs from the new intent, so an activity that is already running
     * can switch between the full and automation trees. getIntent keeps returning the first
     * intent, since no setIntent call is made here. The rebuild makes a new device category and
     * clears btDevicesLoaded, and the onResume that follows loads the device rows again.
     */
    @Override
    public final void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	
    	if( intent.hasExtra( "automation_menu" ) )
            setPreferenceScreen(buildAutomationScreen());
        else
            setPreferenceScreen(buildMainScreen());
    	
    	createDialogs();
    }
    
    @Override
    public final void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intentData) 
    {
    	super.onActivityResult(requestCode, resultCode, intentData);
    }

    /**
     * Tests only the first grant result for each request code. An empty array, which the system
     * passes when a request is interrupted, counts as a denial. Ticking a box with setChecked also
     * stores true under its key, and codes not listed here are ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        if( requestCode == 103 )
        {
            if( grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
            	// No box here waits on a grant under 103, so there is nothing to check.
            }
        }
        else if( requestCode == 101 )
        {
            if( grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
            	// enableLoggingPref is assigned only by buildMainScreen, so this branch expects
            	// the full tree to be showing.
            	enableLoggingPref.setChecked(true);
            }
        }
        else if( requestCode == 102 )
        {
            if( grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
            	// enableVisualizationPref is likewise assigned only by buildMainScreen.
            	enableVisualizationPref.setChecked(true);
            }
        }
        else if( requestCode == 107 )
        {
        	if( grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        	{
        		// addBondedDevices repeats its own permission test, which now passes after this
        		// grant, so the rows are built here if onResume could not build them.
        		if( !btDevicesLoaded )addBondedDevices();
        		
        		// Rows and the timeout list are enabled after a grant only while startWithBt is on.
        		if( startWithBtPref.isChecked() ) enableBtDevicePrefs();
        	}
        }
	}
}
