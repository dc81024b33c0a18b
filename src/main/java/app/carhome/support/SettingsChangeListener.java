/*
 * Reacts to changes of boolean preferences. Kind 0, when the switch is turned off, resets each of
 * the five page slot preferences that holds mode 3. Kind 1 copies the new value into
 * CarHome.primaryToggle, and every other kind copies it into CarHome.secondaryToggle. Every change
 * is accepted.
 */
package app.carhome.support;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import zennevik.carhome.CarHome;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    
    public final int kind;
    
    public SettingsChangeListener(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch(kind) {
            case 0:
                // newValue must be a Boolean: another type throws ClassCastException, and null
                // throws NullPointerException when it is unboxed below.
                Boolean checked = (Boolean) newValue;
                if (checked != true) {
                    // slots set to mode 3 fall back to mode 0
                    SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
                    String key = CarHome.CENTER_PAGE_PREF;
                    // A slot with no stored value reads as 0 and is left alone.
                    int slotThreeMode = sP.getInt(key, 0);
                    SharedPreferences.Editor e;
                    if (slotThreeMode == 3) {
                        e = sP.edit();
                        e.putInt(key, 0);
                        // commit writes synchronously and each slot is edited separately, so with
                        // the center slot at 3 and the left slot at 2 only the center becomes 0.
                        e.commit();
                    }
                    key = CarHome.LEFT_1_PAGE_PREF;
                    int slotTwoMode = sP.getInt(key, 0);
                    if (slotTwoMode == 3) {
                        e = sP.edit();
                        e.putInt(key, 0);
                        e.commit();
                    }
                    key = CarHome.LEFT_2_PAGE_PREF;
                    int slotOneMode = sP.getInt(key, 0);
                    if (slotOneMode == 3) {
                        e = sP.edit();
                        e.putInt(key, 0);
                        e.commit();
                    }
                    key = CarHome.RIGHT_1_PAGE_PREF;
                    int slotMode = sP.getInt(key, 0);
                    if (slotMode == 3) {
                        e = sP.edit();
                        e.putInt(key, 0);
                        e.commit();
                    }
                    key = CarHome.RIGHT_2_PAGE_PREF;
                    slotMode = sP.getInt(key, 0);
                    if (slotMode == 3) {
                        e = sP.edit();
                        e.putInt(key, 0);
                        e.commit();
                    }
                }
                return true;
            case 1:
                Boolean enabled = (Boolean) newValue;
                // primaryToggle is a static field, so every reader of CarHome.primaryToggle sees
                // this value.
                CarHome.primaryToggle = enabled;
                break;
            default:
            	CarHome.secondaryToggle = (Boolean) newValue;
        }
        return true;
    }
}
