/*
 * Answers dialog button presses on the power preferences screen, acting on the kind given at
 * construction rather than on which button was pressed. Kind 0 resets the day or the night color
 * preferences to built-in values. Kind 1 switches on globalSettingsPref. Any other kind opens the
 * system screen where the user lets this package modify system settings.
 */
package app.carhome.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import zennevik.carhome.PowerPreferences;

public final class PowerPreferencesClickListener implements DialogInterface.OnClickListener {
    
    /**
     * Selects the branch in onClick; the which argument is never read.
     */
    public final int kind;
    public final PowerPreferences preferences;
    
    public PowerPreferencesClickListener(PowerPreferences preferences, int kind) {
        this.kind = kind;
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(DialogInterface di, int which) {
        switch(kind) {
            case 0:
                // restore the default colors of the day or the night scheme
                PowerPreferences main = this.preferences;
                // resetDayColors selects the set to reset: true restores the day colors, false
                // restores the night colors.
                if (main.resetDayColors) {
                    main.labelColorPref.applyColor(Color.WHITE);
                    main.dataLabelColorPref.applyColor(Color.WHITE);
                    main.iconColorPref.setChecked(false);
                    main.buttonColorPref.applyGradient(Color.parseColor("#3a3a3a"));
                    main.tempColorPref.setChecked(true);
                    main.displayColorPref.applyColor(-13388315);
                    main.locationColorPref.applyGradient(-9803158);
                    main.dataLabelBackgroundColorPref.applyColor(-13388315);
                    main.dataBackgroundColorPref.applyColor(EditorColors.colorPrimary);
                    main.actionBackColorPref.applyColor(EditorColors.colorPrimaryDark);
                } else {
                    // The night reset covers seven preferences; the background preferences set in
                    // the day branch have no night counterpart here.
                    main.displayNightColorPref.applyColor(-12352896);
                    main.locationNightColorPref.applyGradient(-14406869);
                    main.labelNightColorPref.applyColor(-12091259);
                    main.dataLabelNightColorPref.applyColor(-12091259);

                    main.buttonNightColorPref.applyColor(-10907247);
                    main.tempNightColorPref.setChecked(false);
                    main.iconNightColorPref.setChecked(true);
                }
                return;
            case 1:
                main = this.preferences;
                // Kind 1 turns on globalSettingsPref and does nothing else.
                main.globalSettingsPref.setChecked(true);
                return;
            default:
                // The package URI limits the settings screen to this app, and 100 is the request
                // code its result returns to the preferences screen with.
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                main = this.preferences;
                String packageName = main.getPackageName();
                Uri uri = Uri.parse("package:" + packageName);
                intent.setData(uri);
                main.startActivityForResult(intent, 100);
        }
    }
}
