/*
 * Runs one of three jobs on an object given at construction, picked by an integer kind: restyling
 * a CarHome screen for day or night, filling a ShortcutListFragment's list of shortcuts, or asking
 * a FlyingStuff view to redraw. The restyle reads many static CarHome settings (mode flags,
 * colors, skin package names and prefixes) and writes both the home instance's views and the
 * static CarHome background drawables. The shortcut job merges items built from the fragment's
 * activity intent extras with items resolved from the fragment's base intent, then asks the
 * fragment to show them. The target is cast without a check, so kind and target type must agree or
 * run throws ClassCastException. Both the restyle and the shortcut job touch views, so run has to
 * execute on the thread that owns those views.
 */
package app.carhome.support;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ShortcutButton;
import android.view.TripComputerView;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.carhome.callbacks.ColorableDisplay;
import shortcut.picker.ShortcutItem;
import shortcut.picker.ShortcutListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import zennevik.carhome.carhomeskinpicker.SkinPicker;
import zennevik.flyingstuff.FlyingStuff;
import zennevik.mediacontroller.MediaControllerView;

/**
 * Runnable that performs one of several tasks on the target, selected by kind.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the task in run: 0 restyles a CarHome, 1 fills a ShortcutListFragment, and every
     * other value, negative ones included, redraws a FlyingStuff.
     */
    public final int kind;
    /**
     * Cast in run to the type that kind implies; nothing checks the pair when the object is built.
     */
    public final Object target;

    /**
     * Stores both values unchanged; an object of the wrong type for kind only fails later, inside
     * run.
     */
    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Each call redoes its whole task. Repeating kind 0 reapplies the same styling, but repeating
     * kind 1 appends a second copy of every shortcut to the fragment's existing item list.
     */
    @Override
    public final void run() {
        // The switch picks the task: 0 restyles the home
        // screen for day or night, 1 fills a shortcut list, and any other value
        // redraws the FlyingStuff target.
        switch (kind) {
            case 0:
                // Restyling runs in a fixed order: system night mode, display and panel colors,
                // background and overlay, button alpha, then shortcut buttons, action button and
                // icon tint.
                CarHome home = (CarHome) target;
        /*
        UI changes come here
         */
                int backgroundImageButtonAlpha;
                // Holds whether the mode's own button alpha may be applied; the fixed-alpha
                // setting further down overrides it.
                boolean customAlpha;
                // The system UiModeManager is switched too, so UI that follows the system night
                // mode changes along with this screen.
                final UiModeManager uim = (UiModeManager) home.getSystemService(
                        Context.UI_MODE_SERVICE);
                // The static CarHome.nightMode flag alone chooses between the night and day
                // branches.
                if (CarHome.nightMode) {
                    uim.setNightMode(UiModeManager.MODE_NIGHT_YES);
                    backgroundImageButtonAlpha = home.nightButtonAlpha;
                    customAlpha = CarHome.nightCustomAlpha;

                    // A display may have no widget, in which case getWidget returns null and that
                    // display is skipped; the other two are still colored.
                    ColorableDisplay dispFuel = home.fuelDisplay.getWidget();
                    if (dispFuel != null) {
                        dispFuel.setDataColor(CarHome.nightDataColor);
                        dispFuel.setLabelColor(CarHome.nightLabelColor);
                    }
                    ColorableDisplay dispTemp = home.tempDisplay.getWidget();
                    if (dispTemp != null) {
                        dispTemp.setDataColor(CarHome.nightDataColor);
                        dispTemp.setLabelColor(CarHome.nightLabelColor);
                    }
                    ColorableDisplay dispBatt = home.batteryDisplay.getWidget();
                    if (dispBatt != null) {
                        dispBatt.setDataColor(CarHome.nightDataColor);
                        dispBatt.setLabelColor(CarHome.nightLabelColor);
                    }

                    // The info panel takes the data color in both branches; only its background
                    // depends on the skin flag below.
                    home.infoPanel.setColor(CarHome.nightDataColor);
                    // With the night skin on, the panel and background come from skin drawables or
                    // a custom image; with it off, the gradient and plain color at the end of this
                    // branch are used.
                    if (CarHome.nightSkinEnabled) {
                        home.infoPanel.setBackgroundDrawable(CarHome.nightPanelBackground);
                        // A custom image wins over skin backgrounds; nightNoImage then chooses
                        // between an empty transparent background and a file stored in the app's
                        // files directory.
                        if (CarHome.nightCustomImage) {
                            if (CarHome.nightNoImage) {
                                // No background image, transparent background
                                home.backgroundImage.setImageDrawable(null);
                                home.backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                // File night_port.jpg or night_land.jpg
                                File nightBackground;
                                // Orientation picks the file: in landscape night_land.jpg is read,
                                // otherwise night_port.jpg, so portrait and square configurations
                                // share the portrait file.
                                Configuration currentConfig =
                                        home.getApplicationContext().getResources().getConfiguration();
                                if (currentConfig.orientation ==
                                        Configuration.ORIENTATION_LANDSCAPE) {
                                    nightBackground = new File(home.getFilesDir(), "night_land.jpg");
                                } else {
                                    nightBackground = new File(home.getFilesDir(), "night_port.jpg");
                                }

                                // When the file is absent nothing is changed here, so the previous
                                // image and CarHome.nightBackground stay as they were.
                                if (nightBackground.exists()) {
                                    CarHome.nightBackground = Drawable.createFromPath(nightBackground.getAbsolutePath());
                                    home.backgroundImage.setImageDrawable(CarHome.nightBackground);
                                }
                            }
                        } else {
                            // nightSkinBackground decides whether the skin supplies a background
                            // image; without it the background is the plain nightBackgroundColor
                            // with the overlay hidden.
                            if (CarHome.nightSkinBackground) {
                                // Skin drawables are looked up in the skin package's own resources
                                // by name. If the package isn't installed, the app's own resources
                                // are used, which have no such name, so the black background shows.
                                Resources otherAppResource = null;

                                try {
                                    otherAppResource = home.getPackageManager()
                                            .getResourcesForApplication(CarHome.nightSkinPackage);
                                } catch (PackageManager.NameNotFoundException e) {
                                    // After logging the stack trace, the app's own resources are
                                    // used so the lookups below still have an object to query.
                                    e.printStackTrace();
                                    otherAppResource = home.getResources();
                                }

                                // Orientation is read from the application context's current
                                // configuration, the same source the custom-image path uses.
                                int currentOrientation = home.getApplicationContext().getResources()
                                        .getConfiguration().orientation;
                                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    int nightId;
                                    // The drawable name is built as package, ":drawable/", a skin
                                    // prefix and "main_background_land". With the picker the
                                    // prefix is the stored "nightSkinKey" preference, falling back
                                    // to CarHome.defaultNightSkin; otherwise it is the fixed
                                    // CarHome.nightSkinPrefix. For package "p" and prefix "s_" the
                                    // full name is "p:drawable/s_main_background_land".
                                    if (CarHome.nightSkinFromPicker) {
                                        SharedPreferences settings
                                                = PreferenceManager.getDefaultSharedPreferences(home);
                                        ArrayList allSkins = SkinPicker.skinList;
                                        String selected_night_skin = settings.getString("nightSkinKey", CarHome.defaultNightSkin);

                                        nightId = otherAppResource.getIdentifier(CarHome.nightSkinPackage +
                                                ":drawable/" + selected_night_skin +
                                                "main_background_land", null, null);
                                    } else {
                                        nightId = otherAppResource.getIdentifier(new StringBuilder()
                                                .append(CarHome.nightSkinPackage).append(":drawable/").append(CarHome.nightSkinPrefix).append("main_background_land").toString(), null, null);
                                    }

                                    // getIdentifier returns 0 when no resource has that name; the
                                    // failure is logged and the black landscape background is
                                    // loaded instead.
                                    if (nightId != 0) {
                                        CarHome.nightBackground = otherAppResource.getDrawable(nightId);
                                    } else {
                                        CarHomeUtils.logToFile("Error retrieving night landscape background drawable ");
                                        CarHome.nightBackground = otherAppResource
                                                .getDrawable(R.drawable.black_main_background_land);
                                    }

                                    // The overlay follows nightShowOverlay only on this
                                    // skin-background path; the plain-color and no-skin paths hide
                                    // it, and the custom-image path leaves it as it was.
                                    if (CarHome.nightShowOverlay) {
                                        home.overlay.setVisibility(View.VISIBLE);
                                    } else {
                                        home.overlay.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Not landscape
                                    int nightId;
                                    // Same lookup as the landscape case, with the name ending in
                                    // "main_background_port" instead.
                                    if (CarHome.nightSkinFromPicker) {
                                        SharedPreferences settings
                                                = PreferenceManager.getDefaultSharedPreferences(home);
                                        ArrayList allSkins = SkinPicker.skinList;
                                        String selected_night_skin = settings
                                                .getString("nightSkinKey", CarHome.defaultNightSkin);

                                        nightId = otherAppResource.getIdentifier(CarHome.nightSkinPackage + ":drawable/"
                                                + selected_night_skin + "main_background_port", null, null);
                                    } else {
                                        nightId = otherAppResource.getIdentifier(new StringBuilder()
                                                .append(CarHome.nightSkinPackage).append(":drawable/").append(CarHome.nightSkinPrefix).append("main_background_port").toString(), null, null);
                                    }
                                    if (nightId != 0) {
                                        CarHome.nightBackground = otherAppResource.getDrawable(nightId);
                                    } else {
                                        CarHomeUtils.logToFile("Failed to load night portrait background");
                                        // The portrait fallback goes through ResourcesCompat with
                                        // a null theme, so the drawable is loaded without theme
                                        // attributes.
                                        CarHome.nightBackground = ResourcesCompat
                                                .getDrawable(otherAppResource, R.drawable.black_main_background_port, null);
                                    }
                                    if (CarHome.nightShowOverlay) {
                                        home.overlay.setVisibility(View.VISIBLE);
                                    } else {
                                        home.overlay.setVisibility(View.GONE);
                                    }
                                }
                                // Both orientation paths meet here; the chosen drawable is shown
                                // and also kept in CarHome.nightBackground.
                                home.backgroundImage.setImageDrawable(CarHome.nightBackground);
                            } else {
                                // Clearing the image lets the layout's solid nightBackgroundColor
                                // show through.
                                home.backgroundImage.setImageDrawable(null);
                                home.backgroundLayout.setBackgroundColor(CarHome.nightBackgroundColor);
                                home.overlay.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // No skin: gradient background from the panel color
                        final GradientDrawable infoPanelBackgroundDrawable =
                                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                        new int[]{CarHome.nightPanelColor, Color.BLACK});
                        infoPanelBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                        home.infoPanel.setBackgroundDrawable(infoPanelBackgroundDrawable);

                        // Without a skin the background is always the plain night color with the
                        // overlay hidden.
                        home.backgroundImage.setImageDrawable(null);
                        home.backgroundLayout.setBackgroundColor(CarHome.nightBackgroundColor);
                        home.overlay.setVisibility(View.GONE);
                    }
                } else {
                    // Activating DAY mode
                    uim.setNightMode(UiModeManager.MODE_NIGHT_NO);
                    // The day branch mirrors the night branch, reading the day counterparts of
                    // every setting.
                    backgroundImageButtonAlpha = home.dayButtonAlpha;
                    customAlpha = CarHome.dayCustomAlpha;

                    // Same null-safe coloring of the three displays, using the day data and label
                    // colors.
                    ColorableDisplay dispFuel = home.fuelDisplay.getWidget();
                    if (dispFuel != null) {
                        dispFuel.setDataColor(CarHome.dayDataColor);
                        dispFuel.setLabelColor(CarHome.dayLabelColor);
                    }
                    ColorableDisplay dispTemp = home.tempDisplay.getWidget();
                    if (dispTemp != null) {
                        dispTemp.setDataColor(CarHome.dayDataColor);
                        dispTemp.setLabelColor(CarHome.dayLabelColor);
                    }
                    ColorableDisplay dispBatt = home.batteryDisplay.getWidget();
                    if (dispBatt != null) {
                        dispBatt.setDataColor(CarHome.dayDataColor);
                        dispBatt.setLabelColor(CarHome.dayLabelColor);
                    }

                    home.infoPanel.setColor(CarHome.dayDataColor);
                    // This is the day branch, so nightMode is false here. The night-skin
                    // case below can't be reached from this branch, and the gradient is used
                    // whenever the day skin is off.
                    if (CarHome.daySkinEnabled && !CarHome.nightMode) {
                        home.infoPanel.setBackgroundDrawable(CarHome.dayPanelBackground);
                    } else {
                        if (CarHome.nightSkinEnabled && CarHome.nightMode) {
                            home.infoPanel.setBackgroundDrawable(CarHome.nightPanelBackground);
                        } else {
                            final GradientDrawable infoPanelBackgroundDrawable = new
                                    GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{CarHome.dayPanelColor, Color.BLACK});
                            infoPanelBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                            home.infoPanel.setBackgroundDrawable(infoPanelBackgroundDrawable);
                        }
                    }

                    // Here this reduces to the day skin being off: plain dayBackgroundColor, no
                    // image and a hidden overlay.
                    if (!CarHome.daySkinEnabled && !CarHome.nightMode) {
                        home.backgroundImage.setImageDrawable(null);
                        home.backgroundLayout.setBackgroundColor(CarHome.dayBackgroundColor);
                        home.overlay.setVisibility(View.GONE);
                    } else {
                        // nightMode is false in the day branch, so this leads to the
                        // custom-image or skin-background paths whenever the day skin is on.
                        if (!CarHome.nightSkinEnabled && CarHome.nightMode) {
                            home.backgroundImage.setImageDrawable(null);
                            home.backgroundLayout.setBackgroundColor(CarHome.dayBackgroundColor);
                        } else {
                            // With a custom day image, dayNoImage chooses between a transparent
                            // empty background and day_land.jpg or day_port.jpg from the files
                            // directory.
                            if (CarHome.dayCustomImage) {
                                if (CarHome.dayNoImage) {
                                    home.backgroundImage.setImageDrawable(null);
                                    home.backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                                } else {
                                    File dayBackground;
                                    Configuration currentConfig =
                                            home.getApplicationContext().getResources().getConfiguration();
                                    if (currentConfig.orientation ==
                                            Configuration.ORIENTATION_LANDSCAPE) {
                                        dayBackground = new File(home.getFilesDir(), "day_land.jpg");
                                    } else {
                                        dayBackground = new File(home.getFilesDir(), "day_port.jpg");
                                    }

                                    // A missing file leaves the current image and
                                    // CarHome.dayBackground unchanged.
                                    if (dayBackground.exists()) {
                                        CarHome.dayBackground = Drawable.createFromPath(dayBackground.getAbsolutePath());
                                        home.backgroundImage.setImageDrawable(CarHome.dayBackground);
                                    }
                                }
                            } else {
                                // Skin lookup as in the night branch, using daySkinPackage, the
                                // "daySkinKey" preference with CarHome.defaultDaySkin as default,
                                // or the fixed daySkinPrefix.
                                if (CarHome.daySkinBackground) {
                                    Resources otherAppResource = null;

                                    try {
                                        otherAppResource = home.getPackageManager()
                                                .getResourcesForApplication(CarHome.daySkinPackage);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                        otherAppResource = home.getResources();
                                    }

                                    int currentOrientation = home.getApplicationContext().getResources()
                                            .getConfiguration().orientation;
                                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        int dayId;
                                        if (CarHome.daySkinFromPicker) {
                                            SharedPreferences settings =
                                                    PreferenceManager.getDefaultSharedPreferences(home);
                                            ArrayList allSkins = SkinPicker.skinList;
                                            String selected_day_skin = settings
                                                    .getString("daySkinKey", CarHome.defaultDaySkin);

                                            dayId = otherAppResource.getIdentifier(CarHome.daySkinPackage + ":drawable/"
                                                    + selected_day_skin + "main_background_land", null, null);
                                        } else {
                                            dayId = otherAppResource.getIdentifier(new StringBuilder()
                                                    .append(CarHome.daySkinPackage).append(":drawable/").append(CarHome.daySkinPrefix).append("main_background_land").toString(), null, null);
                                        }

                                        // A zero id means the name was not found; the black
                                        // landscape background is loaded instead and the failure
                                        // is logged.
                                        if (dayId != 0) {
                                            CarHome.dayBackground = otherAppResource.getDrawable(dayId);
                                        } else {
                                            CarHome.dayBackground =
                                                    otherAppResource.getDrawable(R.drawable.black_main_background_land);
                                            CarHomeUtils.logToFile("Failure to load day mode portrait background");
                                        }
                                        // dayShowOverlay drives the overlay on this
                                        // skin-background path, as nightShowOverlay does at night.
                                        if (CarHome.dayShowOverlay) {
                                            home.overlay.setVisibility(View.VISIBLE);
                                        } else {
                                            home.overlay.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // NOT landscape
                                        int dayId;
                                        if (CarHome.daySkinFromPicker) {
                                            SharedPreferences settings = PreferenceManager
                                                    .getDefaultSharedPreferences(home);
                                            ArrayList allSkins = SkinPicker.skinList;
                                            String selected_day_skin = settings
                                                    .getString("daySkinKey", CarHome.defaultDaySkin);
                                            dayId = otherAppResource.getIdentifier(CarHome.daySkinPackage + ":drawable/"
                                                    + selected_day_skin + "main_background_port", null, null);
                                        } else {
                                            dayId = otherAppResource.getIdentifier(new StringBuilder()
                                                    .append(CarHome.daySkinPackage).append(":drawable/").append(CarHome.daySkinPrefix).append("main_background_port").toString(), null, null);
                                        }

                                        // A zero id falls back to the black portrait background,
                                        // loaded through ResourcesCompat without a theme.
                                        if (dayId != 0) {
                                            CarHome.dayBackground = otherAppResource.getDrawable(dayId);
                                        } else {
                                            CarHome.dayBackground = ResourcesCompat.getDrawable(
                                                    otherAppResource, R.drawable.black_main_background_port, null);
                                            CarHomeUtils.logToFile("Failure to load port day background");
                                        }
                                        if (CarHome.dayShowOverlay) {
                                            home.overlay.setVisibility(View.VISIBLE);
                                        } else {
                                            home.overlay.setVisibility(View.GONE);
                                        }
                                    }
                                    // The day drawable is shown and kept in CarHome.dayBackground.
                                    home.backgroundImage.setImageDrawable(CarHome.dayBackground);
                                } else {
                                    // Without a skin background the solid dayBackgroundColor
                                    // shows; the overlay is handled by the check after this block.
                                    home.backgroundImage.setImageDrawable(null);
                                    home.backgroundLayout.setBackgroundColor(CarHome.dayBackgroundColor);
                                }
                            }
                        }
                    }
                    // Runs after every day path, so the overlay is hidden whenever dayShowOverlay
                    // is false, including the custom-image path that does not touch it; the night
                    // branch has no such final step.
                    if (!CarHome.dayShowOverlay) {
                        home.overlay.setVisibility(View.GONE);
                    }
                }

                // With fixed alpha on, CarHome.fixedAlpha applies in both modes. Otherwise the
                // mode's own alpha applies only when its custom-alpha flag is set; if not,
                // setButtonAlpha is not called and buttons keep their current alpha.
                if (!CarHome.fixedAlphaEnabled) {
                    if (customAlpha) {
                        home.setButtonAlpha(backgroundImageButtonAlpha);
                    }
                } else {
                    home.setButtonAlpha(CarHome.fixedAlpha);
                }

                // Shortcut buttons are recolored for the new mode, then the media controller when
                // the info panel controller and its media view both exist.
                ShortcutButton.updateColors(home);
                if (home.infoPanelController != null) {
                    MediaControllerView mediaControllerView = home.infoPanelController.getMediaController();
                    if (mediaControllerView != null) {
                        mediaControllerView.applyColors();
                    }
                }

                if (home.infoPanelController != null) {
                    TripComputerView tripComputerView = null;
                    // The trip computer view is reached through tripComputerRef; get() may yield
                    // null, in which case that view is skipped.
                    if (home.infoPanelController.tripComputerRef != null) {
                        tripComputerView = (TripComputerView) home.infoPanelController.tripComputerRef.get();
                    }
                    if (tripComputerView != null) {
                        tripComputerView.updateColors();
                    }
                }

                // Every page under shortcutPages is visited, and on each the eight button ids are
                // looked up; an id missing from a page is simply skipped.
                for (int configNum = 0; configNum < home.shortcutPages.getChildCount(); configNum++) {
                    View child = home.shortcutPages.getChildAt(configNum);
                    ShortcutButton shortcutButton;
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton1);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton2);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton3);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton4);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton5);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton6);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton7);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                    shortcutButton = (ShortcutButton) child.findViewById(R.id.ShortcutButton8);
                    if (shortcutButton != null) {
                        shortcutButton.refreshBackground();
                    }
                }

                // The action button uses the day skin's background in day mode with the day skin
                // on, or the night skin's in night mode with the night skin on; otherwise it gets
                // the shared action_bar_item_background.
                if (!CarHome.nightMode && CarHome.daySkinEnabled) {
                    home.actionButton.setBackgroundDrawable(CarHome.dayActionButtonBackground);
                } else {
                    if (CarHome.nightMode && CarHome.nightSkinEnabled) {
                        home.actionButton.setBackgroundDrawable(CarHome.nightActionButtonBackground);
                    } else {
                        home.actionButton.setBackgroundResource(R.drawable.action_bar_item_background);
                        // The cast requires action_bar_item_background to inflate as a
                        // GradientDrawable; any other drawable type throws ClassCastException
                        // here.
                        GradientDrawable bg = (GradientDrawable) home.actionButton.getBackground();
                        Color.red(CarHome.dayDataColor);
                        Color.green(CarHome.dayDataColor);
                        Color.blue(CarHome.dayDataColor);
                        // The base fill is dark gray; at night an alpha of 20 out of 255 leaves it
                        // about 8% opaque, while in day the fill becomes dayActionButtonColor at
                        // full opacity.
                        bg.setColor(Color.parseColor("#222222"));
                        if (CarHome.nightMode) {
                            bg.setAlpha(20);
                        } else {
                            bg.setColor(CarHome.dayActionButtonColor);
                            bg.setAlpha(255);
                        }
                    }
                }


                // FILTER to use to change home screen icons color
                int filterColor = CarHome.nightMode ? CarHome.nightDataColor : CarHome.dayDataColor;
                final int blue = Color.blue(filterColor);
                final int green = Color.green(filterColor);
                final int red = Color.red(filterColor);
                Color.alpha(filterColor);

                // Each output channel is the sum of the source's red, green and blue, scaled by
                // the filter channel divided by 255 and by 2, while alpha passes through. For
                // filter color (200, 100, 0), a mid-gray pixel (128, 128, 128) becomes about (151,
                // 75, 0), and a white pixel's red, 300, is clamped to 255.
                final float normalise = 255;
                final float luminosity = 2;

                final ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.set(new float[]{
                        (float) red / normalise / luminosity, (float) red / normalise / luminosity, (float) red / normalise / luminosity, 0, 0,
                        (float) green / normalise / luminosity, (float) green / normalise / luminosity, (float) green / normalise / luminosity, 0, 0,
                        (float) blue / normalise / luminosity, (float) blue / normalise / luminosity, (float) blue / normalise / luminosity, 0, 0,
                        0, 0, 0, 1.0f, 0
                });
                // Tinting depends on the flag of the current mode. When on, seven icons each get
                // their own filter built from the same matrix; when off, their filters are
                // cleared, so a mode switch with tinting disabled brings back the original icon
                // colors.
                if ((CarHome.nightMode && CarHome.nightTintIcons) || (!CarHome.nightMode && CarHome.dayTintIcons))
                {
                    // Tinting enabled for the current mode
                    home.firstBarIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    home.secondBarIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    home.thirdBarIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    home.firstPanelIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    home.secondPanelIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    home.thirdPanelIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    home.fourthPanelIcon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }
                else
                {
                    // Tinting disabled: filters are removed
                    home.firstPanelIcon.setColorFilter(null);
                    home.secondPanelIcon.setColorFilter(null);
                    home.thirdPanelIcon.setColorFilter(null);
                    home.fourthPanelIcon.setColorFilter(null);

                    home.firstBarIcon.setColorFilter(null);
                    home.secondBarIcon.setColorFilter(null);
                    home.thirdBarIcon.setColorFilter(null);
                }
                break;
            case 1:
                // Fills the fragment's list from two sources, intent extras first and then
                // resolved components, and only after both are collected calls showShortcuts.
                ShortcutListFragment shortcutListFragment = (ShortcutListFragment) target;
                final List<ShortcutItem> finalList = shortcutListFragment.items;


                // Add shortcuts from EXTRA intents
                PackageManager pm = shortcutListFragment.requireActivity().getPackageManager();
                ArrayList<ShortcutItem> shortcutsList = new ArrayList<ShortcutItem>();


                // Names and icon resources come from the fragment activity's intent and are paired
                // by index. They are used only when both lists exist and have the same size; 3
                // names with 2 icons add nothing.
                Intent intent = shortcutListFragment.requireActivity().getIntent();
                ArrayList<String> shortcutsNames =
                        intent.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME);
                ArrayList<Intent.ShortcutIconResource> shortcutIconResources =
                        intent.getParcelableArrayListExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

                if ((shortcutsNames != null) && (shortcutIconResources != null) &&
                        (shortcutsNames.size() == shortcutIconResources.size())) {
                    for (int shortcutsNum = 0; shortcutsNum < shortcutsNames.size(); shortcutsNum++) {
                        Drawable drawable = null;
                        String shortcutName = shortcutsNames.get(shortcutsNum);
                        // The icon is looked up in the named package's resources by its fully
                        // qualified resource name; a package that is not installed leaves the
                        // drawable null, so that entry is skipped.
                        try {
                            Intent.ShortcutIconResource iconResource =
                                    shortcutIconResources.get(shortcutsNum);
                            Resources resources =
                                    pm.getResourcesForApplication(iconResource.packageName);
                            final int id =
                                    resources.getIdentifier(iconResource.resourceName, null, null);
                            drawable = resources.getDrawable(id);

                        } catch (PackageManager.NameNotFoundException e) {
                            // Could not load icon from other application
                        }
                        // An entry is added only with a name, a loaded drawable and a non-null
                        // icon on the built item.
                        if ((shortcutName != null) && (drawable != null)) {
                            ShortcutItem shortcutItem = new ShortcutItem(
                                    shortcutListFragment.requireActivity(), shortcutName, drawable);
                            if (shortcutItem.icon != null) {
                                shortcutsList.add(shortcutItem);
                            }
                        }
                    }
                }

                // Without a base intent only the intent-extra items are added.
                Intent launchIntent = shortcutListFragment.baseIntent;
                if (launchIntent != null) {
                    final PackageManager packageManager =
                            shortcutListFragment.requireActivity().getPackageManager();

                    final List<ResolveInfo> availableActivities;

                    // For media button events, do request for receivers, not activities
                    if (launchIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                        availableActivities =
                                packageManager.queryBroadcastReceivers(launchIntent, 0);
                    } else {
                        availableActivities =
                                packageManager.queryIntentActivities(launchIntent, 0);
                    }

                    // Matches are sorted by display label through the package manager, so this
                    // part of the list appears in label order after the intent-extra items.
                    Collections.sort(availableActivities,
                            new ResolveInfo.DisplayNameComparator(packageManager));

                    // Add a ShortcutItem for each resolveInfo entry
                    for (final ResolveInfo resolveInfo : availableActivities) {
                        // Every resolved match becomes an item, with no icon check unlike the
                        // intent-extra items.
                        shortcutsList.add(
                                new ShortcutItem(shortcutListFragment.requireActivity(), // Context
                                        packageManager, // PackageManager
                                        resolveInfo)); // ResolveInfo
                    }
                }

                // Items are appended to whatever the fragment's list already holds, and only then
                // is the list shown.
                finalList.addAll(shortcutsList);
                shortcutListFragment.showShortcuts();
                break;
            // Any kind other than 0 or 1 only asks the FlyingStuff view to redraw.
            default:
                ((FlyingStuff) target).invalidate();
                break;
        }
    }
}
