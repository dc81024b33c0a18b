/*
 * Dialog for a skin's background images, one for portrait and one for landscape, with a checkbox
 * to use the wallpaper instead. onCreateView chooses the file pair in the app's files directory
 * from dayMode and shows any existing images on the two buttons. It then sets the checkbox from
 * SkinPicker's useWallpaper or dayUseWallpaper flag and dims the buttons while the box is checked.
 * startImagePicker launches the gallery with request code 1, and onActivityResult copies the
 * chosen content into tempFile through copyStream.
 */
package zennevik.carhome.carhomeskinpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zennevik.carhome.R;

public class SkinOptions extends DialogFragment {

    ImageButton portraitButton;
    ImageButton landscapeButton;
    TextView portraitLabel;
    TextView landscapeLabel;
    CheckBox useWallpaperBox;
    
    File portraitFile;
    File landscapeFile;
    File tempFile;
    
    boolean wallpaperEnabled = true;
    
	/**
	 * Screen widths for portrait and landscape, worked out from the current rotation in
	 * onCreateView.
	 */
	private int portraitWidth;
	private int landscapeWidth;

	public boolean dayMode = false;

    public SkinOptions(){

    }

    /**
     * Enables the skin buttons and makes them fully opaque (alpha 255).
     */
    final void enableSkinButtons(){

		portraitLabel.setEnabled(true);
        landscapeLabel.setEnabled(true);
		portraitButton.setEnabled(true);
		portraitButton.setAlpha(255);
		landscapeButton.setEnabled(true);
		landscapeButton.setAlpha(255);
    }
    
    /**
     * Disables the skin buttons and dims them to alpha 50. It is called when "use wallpaper" is
     * checked.
     */
    final void disableSkinButtons(){
		portraitLabel.setEnabled(false);
        landscapeLabel.setEnabled(false);
		portraitButton.setEnabled(false);
		portraitButton.setAlpha(50);
		landscapeButton.setEnabled(false);
		landscapeButton.setAlpha(50);
	
    }
    
    /**
     * Reads until read returns -1 and writes only the bytes actually read, so a short final chunk
     * is not padded; neither stream is closed here.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    // Lets the user pick an image; the result arrives with request code 1.
    static void startImagePicker(SkinOptions options){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        options.startActivityForResult(intent, 1);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
  
    	// Get screen sizes for both orientations.
    	
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
        
        display.getSize(size);
        
        // getSize reports the size in the current orientation, so at 90 or 270 degrees x and y are
        // swapped back: a 1920x1080 size at 90 gives portraitWidth 1080 and landscapeWidth 1920,
        // while 1080x1920 at 0 gives the same pair from the else branch.
        if(display.getRotation() == Surface.ROTATION_90){
        	portraitWidth = size.y;
        	landscapeWidth = size.x;
        }else if(display.getRotation() == Surface.ROTATION_270){
        	portraitWidth = size.y;
        	landscapeWidth = size.x;
        }else{
	    	portraitWidth = size.x;
        	landscapeWidth = size.y;
        }
    	
    	// Day mode uses the day_* files and night mode the night_* files.
    	if(dayMode){
    		portraitFile = new File(getActivity().getFilesDir(), "day_port.jpg");
    		landscapeFile = new File(getActivity().getFilesDir(), "day_land.jpg");
    	}else{
    		portraitFile = new File(getActivity().getFilesDir(), "night_port.jpg");
    		landscapeFile = new File(getActivity().getFilesDir(), "night_land.jpg");
    	}
    	
        getDialog().setTitle("Skin Settings");
        
        View v = inflater.inflate(R.layout.skin_options_fragment, container);
        
        
        
        portraitButton = (ImageButton)v.findViewById(R.id.imgbtnPortrait);

        // A missing file leaves the button with the image the layout gives it.
        if(portraitFile.exists()){
        	Drawable pic = Drawable.createFromPath(portraitFile.getAbsolutePath());
        	portraitButton.setImageDrawable(pic);
        }
        
        landscapeButton = (ImageButton)v.findViewById(R.id.imgbtnLandscape);
        if(landscapeFile.exists()){
        	Drawable pic = Drawable.createFromPath(landscapeFile.getAbsolutePath());
        	landscapeButton.setImageDrawable(pic);
        }
        
        useWallpaperBox = (CheckBox)v.findViewById(R.id.chkUseWallpaper);
        portraitLabel = (TextView)v.findViewById(R.id.lblPortrait);
        landscapeLabel = (TextView)v.findViewById(R.id.lblLandscape);
        
        // The host must be SkinPicker, whose per-mode wallpaper flag sets the starting state of
        // the checkbox.
        SkinPicker act = (SkinPicker)getActivity();
        if(dayMode){
        	useWallpaperBox.setChecked(act.dayUseWallpaper);
        }else{
        	useWallpaperBox.setChecked(act.useWallpaper);
        }

        // A checked box disables the image buttons, and an unchecked box enables them.
        if(useWallpaperBox.isChecked()){
        	disableSkinButtons();
        }else{
        	enableSkinButtons();
        }
        
        landscapeButton.setOnClickListener(new SkinOptionClickListener(this));
        portraitButton.setOnClickListener(new PortraitButtonClickListener(this));
        useWallpaperBox.setOnCheckedChangeListener(new SkinCheckChangeListener(this));
        return v;
    }

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result is handled, and the copy runs only for request code 1, the code
		// startImagePicker uses; the superclass is also called only for successful results.
		if (resultCode == Activity.RESULT_OK) {


			switch (requestCode) {
			case 1:
				try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
					FileOutputStream output = new FileOutputStream(tempFile)) {
					// Both streams are closed, output first, even if the copy throws.
					copyStream(in, output);

				} catch (Exception e) {
					// A failed open or copy is only logged, and tempFile may be left holding
					// partial data.
					Log.e("SkinOptions", "Error while creating temp file", e);
				}
				break;

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public final void onStart(){    	
    	super.onStart();
    }

    @Override
    public final void onStop(){
    	
    	super.onStop();
    }


}
