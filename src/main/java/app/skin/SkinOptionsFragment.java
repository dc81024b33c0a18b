/*
 * Dialog for a skin's wallpaper options: a checkbox to use the system wallpaper and two image
 * buttons for portrait and landscape pictures. onCreateView picks day or night file names from
 * useAltSkins, shows any saved images on the buttons and wires the listeners. A button click sets
 * tempFile and starts the picker, and onActivityResult copies the chosen image into that file. The
 * checkbox state, read from the hosting SkinPicker, decides whether the image controls are
 * enabled.
 */
package app.skin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import zennevik.carhome.R;
import zennevik.carhome.carhomeskinpicker.SkinPicker;

/**
 * Fragment that allows a user to set options for a skin
 */
public class SkinOptionsFragment extends DialogFragment {
    
    public File portraitFile;
    public File landscapeFile;
    public TextView portraitLabel;
    public TextView landscapeLabel;
    public ImageButton portraitButton;
    public ImageButton landscapeButton;
    /**
     * Destination for the next picked image, set by ImagePickClickListener just before the picker
     * opens.
     */
    public File tempFile;
    public CheckBox useWallpaperBox;
    /**
     * Must be set before the dialog is shown, because onCreateView reads it to choose the night or
     * day files and wallpaper flag.
     */
    public boolean useAltSkins = false;
    
    /**
     * Gets called when the user selects an image from the image picker 
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the existing file unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        
        // Only request code 1, the image pick, is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                try (InputStream input = requireActivity().getContentResolver().openInputStream(data.getData());
                     FileOutputStream fo = new FileOutputStream(tempFile)) {
                    // Copies the picked image into tempFile, which the clicked button chose, in 1
                    // KB chunks; both streams close even when the copy fails.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) != -1) {
                        fo.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    // Failures, such as an unreadable URI or an unwritable tempFile, are logged
                    // and not rethrown.
                    Log.e("SkinOptions", "Error while creating temp file", e);
                }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager wm = requireActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        boolean landscape;
        
        if (display.getRotation() == Surface.ROTATION_90) {
            landscape = true;
        } else {
            landscape = display.getRotation() == Surface.ROTATION_270;
        }
        
        // Night and day skins keep separate image files in the app's private files directory.
        if (this.useAltSkins) {
            portraitFile = new File(requireActivity().getFilesDir(), "night_port.jpg");
            landscapeFile = new File(requireActivity().getFilesDir(), "night_land.jpg");
        } else {
            portraitFile = new File(requireActivity().getFilesDir(), "day_port.jpg");
            landscapeFile = new File(requireActivity().getFilesDir(), "day_land.jpg");
        }
        
        getDialog().setTitle("Skin Settings");
        View view = inflater.inflate(R.layout.skin_options_fragment, container);
        portraitButton = (ImageButton) view.findViewById(R.id.imgbtnPortrait);
        
        // A button keeps its layout image until a file has been saved for it.
        if (portraitFile.exists()) {
            portraitButton.setImageDrawable(Drawable.createFromPath(portraitFile.getAbsolutePath()));
        }
        landscapeButton = (ImageButton) view.findViewById(R.id.imgbtnLandscape);
        
        if (landscapeFile.exists()) {
            landscapeButton.setImageDrawable(Drawable.createFromPath(landscapeFile.getAbsolutePath()));
        }
        useWallpaperBox = (CheckBox) view.findViewById(R.id.chkUseWallpaper);
        portraitLabel = (TextView) view.findViewById(R.id.lblPortrait);
        landscapeLabel = (TextView) view.findViewById(R.id.lblLandscape);
        // The host activity must be a SkinPicker, or this cast throws ClassCastException.
        SkinPicker picker = (SkinPicker) requireActivity();
        
        if (this.useAltSkins) {
            useWallpaperBox.setChecked(picker.nightUseWallpaper);
        } else {
            useWallpaperBox.setChecked(picker.dayUseWallpaper);
        }
        // The initial enabled state follows the saved wallpaper flag; enableControls and
        // disableControls use the views bound above, so they must run after those lookups.
        if (useWallpaperBox.isChecked()) {
            disableControls();
        } else {
            enableControls();
        }
        // ImagePickClickListener maps kind 0 to the landscape file and kind 1 to the portrait
        // file.
        landscapeButton.setOnClickListener(new ImagePickClickListener(this, 0));
        portraitButton.setOnClickListener(new ImagePickClickListener(this, 1));
        useWallpaperBox.setOnCheckedChangeListener(new WallpaperCheckListener(this));
        return view;
    }
    
    public final void disableControls() {
        portraitLabel.setEnabled(false);
        landscapeLabel.setEnabled(false);
        portraitButton.setEnabled(false);
        // ImageView.setAlpha(int) takes 0 to 255, so 50 dims the image to about a fifth and
        // enableControls restores it with 255.
        portraitButton.setAlpha(50);
        landscapeButton.setEnabled(false);
        landscapeButton.setAlpha(50);
    }
    
    public final void enableControls() {
        portraitLabel.setEnabled(true);
        landscapeLabel.setEnabled(true);
        portraitButton.setEnabled(true);
        portraitButton.setAlpha(255);
        landscapeButton.setEnabled(true);
        landscapeButton.setAlpha(255);
    }
}
