package app.skin;

import android.widget.CompoundButton;

import zennevik.carhome.carhomeskinpicker.SkinPicker;

/**
 * The "use wallpaper" box of the skin options: it sets the night (useAltSkins) or day flag that
 * SkinPicker saves, and greys out the image pickers while it is ticked.
 */
public final class WallpaperCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SkinOptionsFragment fragment;

    public WallpaperCheckListener(SkinOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The host must be SkinPicker and the fragment attached; otherwise requireActivity or the
        // cast throws.
        SkinPicker picker = (SkinPicker) this.fragment.requireActivity();
        if (this.fragment.useAltSkins) {
            picker.nightUseWallpaper = isChecked;
        } else {
            picker.dayUseWallpaper = isChecked;
        }
        // Image pickers stay disabled for as long as the wallpaper is in use.
        if (isChecked) {
            this.fragment.disableControls();
        } else {
            this.fragment.enableControls();
        }
    }
}
