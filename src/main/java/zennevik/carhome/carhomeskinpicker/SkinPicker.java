/*
 * Lets the user pick a day skin and a night skin on two ViewPager pages tied to action-bar tabs.
 * Choices live in public static fields, shared with other classes, and are saved to default shared
 * preferences in onPause. onStart reloads those choices and rebuilds the static skinList. The list
 * starts with the built-in stock skin, followed by skins from each package whose activity handles
 * the zennevik.intent.action.SKIN action. Each such package must expose a skinKeys array plus
 * per-key string and drawable resources.
 */
package zennevik.carhome.carhomeskinpicker;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

import app.skin.SkinInfo;
import app.skin.SkinPageChangeListener;
import app.skin.SkinPagerAdapter;

public class SkinPicker extends FragmentActivity implements ActionBar.TabListener {
    public static String daySkinKey;
    public static String daySkinPackage;
    public static String nightSkinKey;
    public static String nightSkinPackage;
    /**
     * Replaced by a new list on every onStart, so each visit starts from a fresh set of skins.
     */
    public static ArrayList<SkinInfo> skinList = new ArrayList();
    public SkinPagerAdapter pagerAdapter;
    public boolean dayUseWallpaper;
    public boolean nightUseWallpaper;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_picker);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These reads use CarHome's defaults, but onStart runs right after and reads the same keys
        // again with its own literal defaults, so onStart's values are the ones in effect.
        daySkinPackage = prefs.getString("daySkinPackage", CarHome.defaultDaySkinPackage);
        daySkinKey = prefs.getString("daySkinKey", CarHome.defaultDaySkinKey);
        nightSkinPackage = prefs.getString("nightSkinPackage", CarHome.defaultNightSkinPackage);
        nightSkinKey = prefs.getString("nightSkinKey", CarHome.defaultNightSkinKey);
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        this.pagerAdapter = new SkinPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Page swipes go to SkinPageChangeListener, which receives the action bar; tab taps move
        // the pager in onTabSelected.
        this.viewPager.setOnPageChangeListener(new SkinPageChangeListener(actionBar));
        int i = 0;
        while (true) {
            // Adds one tab each for pages 0 and 1, titled by the adapter.
            if (i >= 2) {
                return;
            }
            actionBar.addTab(actionBar.newTab().setText(this.pagerAdapter.getPageTitle(i)).setTabListener(this));
            i++;
        }
    }

    @Override
    public final void onPause() {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putString("daySkinPackage", daySkinPackage);
        prefsEditor.putString("nightSkinPackage", nightSkinPackage);
        prefsEditor.putBoolean("dayUseWallpaper", this.dayUseWallpaper);
        prefsEditor.putString("daySkinKey", daySkinKey);
        prefsEditor.putString("nightSkinKey", nightSkinKey);
        prefsEditor.putBoolean("nightUseWallpaper", this.nightUseWallpaper);
        // commit writes synchronously before the activity pauses.
        prefsEditor.commit();
        super.onPause();
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        this.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public final void onBackPressed() {
        // The caller always sees a successful result when leaving with back.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final void onResume() {
        // Page 1 is shown in night mode and page 0 otherwise, following the tab order built in
        // onCreate.
        if (CarHome.nightMode) {
            this.viewPager.setCurrentItem(1);
        } else {
            this.viewPager.setCurrentItem(0);
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        daySkinPackage = prefs.getString("daySkinPackage", "zennevik.carhome");
        daySkinKey = prefs.getString("daySkinKey", "dark_");
        nightSkinPackage = prefs.getString("nightSkinPackage", "");
        nightSkinKey = prefs.getString("nightSkinKey", "stock");
        this.dayUseWallpaper = prefs.getBoolean("dayUseWallpaper", true);
        this.nightUseWallpaper = prefs.getBoolean("nightUseWallpaper", true);
        skinList = new ArrayList();
        // The stock skin is always added first, so it sits at index 0 ahead of every installed
        // skin.
        SkinInfo stockSkin = new SkinInfo("stock", "");
        stockSkin.label = "CarHome Classic";
        stockSkin.thumbnail = getResources().getDrawable(R.drawable.page_option_six_buttons);
        stockSkin.description = "The original stock skin for CarHome Ultra. Tap the drop down above if you would like to choose another skin.";
        Boolean falseValue = Boolean.valueOf(false);
        stockSkin.pickPhoto = falseValue;
        stockSkin.transparent = falseValue;
        skinList.add(stockSkin);
        Intent skinsIntent = new Intent();
        skinsIntent.setAction("zennevik.intent.action.SKIN");
        // Flags 0 lists every activity that handles the skin action, and each result is read as
        // one skin package.
        Iterator iterator = getPackageManager().queryIntentActivities(skinsIntent, 0).iterator();
        while (iterator.hasNext()) {
            ActivityInfo ai = ((ResolveInfo) iterator.next()).activityInfo;
            try {
                Resources res = getPackageManager().getResourcesForApplication(ai.packageName);
                // getIdentifier with null type and package parses the full "package:type/name"
                // string, and each per-key name below is the key plus a fixed suffix; the default
                // key "dark_" gives "dark_skin_name".
                String[] skinKeys = res.getStringArray(res.getIdentifier(ai.packageName + ":array/skinKeys", null, null));
                for (int i = 0; i < skinKeys.length; i++) {
                    String key = skinKeys[i];
                    SkinInfo skinInfo = new SkinInfo(key, ai.packageName);
                    skinInfo.label = res.getString(res.getIdentifier(ai.packageName + ":string/" + key + "skin_name", null, null));
                    skinInfo.thumbnail = res.getDrawable(res.getIdentifier(ai.packageName + ":drawable/" + key + "skin_sample_image", null, null));
                    skinInfo.description = res.getString(res.getIdentifier(ai.packageName + ":string/" + key + "skin_description", null, null));
                    // The flag is true only when the string reads "true" in any letter case; any
                    // other text gives false.
                    skinInfo.transparent = Boolean.valueOf("TRUE".equalsIgnoreCase(res.getString(res.getIdentifier(ai.packageName + ":string/" + key + "skin_transparent", null, null))));
                    skinInfo.pickPhoto = Boolean.valueOf("TRUE".equalsIgnoreCase(res.getString(res.getIdentifier(ai.packageName + ":string/" + key + "skin_pickphoto", null, null))));
                    skinList.add(skinInfo);
                }
            } catch (Exception e) {
                Log.e("CHU", "Error Loading Skin: " + ai.packageName);
                e.printStackTrace();
            }
        }
        super.onStart();
    }
}
