/*
 * Shows the name and icon of the shortcut being edited in Shortcut_Editor and lets the user
 * replace the icon with a picked image. The edited name and custom icon live in Shortcut_Editor's
 * static customName and customIcon fields. onResume reads them and falls back to the shortcut's
 * own label and icon when they are null. onPause writes the typed name back, so edits survive a
 * trip to the picker. The picker is started from onRequestPermissionsResult once request 101 is
 * granted, and its result returns to onActivityResult under PICK_CUSTOM_ICON, where
 * CarHome.createIcon turns the chosen image into the icon.
 */
package zennevik.carhome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zennevik.carhome.shortcuteditor.Shortcut_Editor;

public class EditShortcutDialogFragment extends Fragment {
	TextView nameText = null;
	ImageView iconView = null;
	Button appIconButton = null;
	Button customIconButton = null;
	Button saveButton = null;
	
	/**
	 * Request code that links the picker started in onRequestPermissionsResult to its branch in
	 * onActivityResult; any other code is passed straight to the superclass.
	 */
	final static int PICK_CUSTOM_ICON = 300;
	
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   	    View layout = inflater.inflate(R.layout.edit_shortcut, null);
   	    
   	    nameText = (TextView)layout.findViewById(R.id.txtShortcutName);
   	    nameText.clearFocus();
   	    
   	    iconView = (ImageView)layout.findViewById(R.id.imgShortcutIcon);
   	    appIconButton = (Button)layout.findViewById(R.id.btnUseAppIcon);
   	    customIconButton = (Button)layout.findViewById(R.id.btnUseCustomIcon);
   	    saveButton = (Button)layout.findViewById(R.id.btnSave);
   	    
   	    // Each listener is handed this fragment rather than a view, so it can reach the fragment's
   	    // fields and methods.
   	    customIconButton.setOnClickListener(new CustomIconClickListener(this));
   	    appIconButton.setOnClickListener(new AppIconClickListener(this));
   	    saveButton.setOnClickListener(new SaveClickListener(this));

   	    return layout;
    }   
    
    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		switch(requestCode) {
	    case PICK_CUSTOM_ICON:
			// A cancelled or failed pick skips all branches and leaves customIcon as it was.
			if(resultCode == Activity.RESULT_OK){
	
				Uri selectedImage = data.getData();
				
				// The URI form picks the loader: android.resource URIs are read from another
				// package's resources, paths containing picasa are refused, file URIs are decoded
				// directly, and anything else is resolved to a file path through MediaStore.
				if(data.getScheme().equals("android.resource")){
					// For built-in resource icons
					try{
						// The authority is taken as the package name and the last path segment as
						// the numeric resource id, so a URI whose last segment is 42 loads
						// drawable id 42 from that package.
						String packageName = selectedImage.getEncodedAuthority();
						Resources extResources  = getActivity().getApplicationContext().getPackageManager().getResourcesForApplication(packageName);
						int iconId = Integer.parseInt(selectedImage.getLastPathSegment());
						Drawable icon = extResources.getDrawable(iconId);
						Shortcut_Editor.customIcon = CarHome.createIcon(icon, getActivity(), false);
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.log(e);
						Toast.makeText(getActivity().getApplicationContext(), "Error loading image!", Toast.LENGTH_LONG).show();
					}
				} else if(selectedImage.getEncodedPath().contains("picasa")) {
					Toast.makeText(getActivity(), "Sorry, only local files are compatible!", Toast.LENGTH_LONG).show();
				} else if(data.getScheme().equals("file")){
					// Image saved to the file system
					String path = selectedImage.getPath();
					Drawable icon = Drawable.createFromPath(path);
					Shortcut_Editor.customIcon = CarHome.createIcon(icon, getActivity(), false);
				} else {
					// Image in the media store
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
		
					// Only the DATA column is requested, which holds the image's file path; the
					// path is read from the first row and the cursor is closed before decoding.
					Cursor cursor = getActivity().getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
		
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String path = cursor.getString(columnIndex);
					cursor.close();
	
					Drawable icon = Drawable.createFromPath(path);
					
					Shortcut_Editor.customIcon = CarHome.createIcon(icon, getActivity(), false);
				}
			}
			break;
		}
		// The superclass is called for every request code, after this fragment's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Opens the image picker when permission request 101 was granted.
     * @param grantResults (Un)Authorisation results
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (requestCode == 101 && grantResults.length > 0) {
    		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    		
    			// EXTRA_LOCAL_ONLY asks the picker for images already on the device, in line with
    			// the refusal of picasa paths in onActivityResult.
    			photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    			photoPickerIntent.setType("image/*");
    			startActivityForResult(photoPickerIntent, PICK_CUSTOM_ICON);
    		}
    	}
    }

	@Override
	public final void onStart(){
		super.onStart();
	}
	
	@Override
	public final void onResume(){
		
		Shortcut_Editor editor = ((Shortcut_Editor)getActivity());
		
		// The static values take priority over the shortcut's own, so a name or icon chosen
		// earlier is shown again when the fragment returns from the picker.
		if(Shortcut_Editor.customName == null){
			nameText.setText(editor.shortcut.label);
		}else{
			nameText.setText(Shortcut_Editor.customName);
		}
		if(Shortcut_Editor.customIcon == null){
			iconView.setImageBitmap(editor.shortcut.icon);	
		}else{
			iconView.setImageBitmap(Shortcut_Editor.customIcon);
		}
		super.onResume();
	}
	
	@Override
	public final void onPause(){
		// This runs on every pause, including when the picker opens, so customName is never null
		// after the first pause and onResume shows the typed text.
		Shortcut_Editor.customName = nameText.getText().toString();
		super.onPause();
	}
	

}
