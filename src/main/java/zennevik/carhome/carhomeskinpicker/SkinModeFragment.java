/*
 * Shows the skin list from SkinPicker for either day or night mode, together with a preview image
 * and a scrollable description of one skin. onCreateView builds a SkinAdapter over
 * SkinPicker.skins, looks up the current skin for the mode by matching a SkinEntry, and selects
 * it. The adapter's listener is this fragment, and its clicks reach onClick, which opens a
 * SkinOptions dialog with the same dayMode flag.
 */
package zennevik.carhome.carhomeskinpicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zennevik.carhome.R;

public class SkinModeFragment extends Fragment implements View.OnClickListener{
	ListView skinList = null;
	ImageView preview = null;
	TextView description = null;
	TextView getThemesLink = null;
	
	/**
	 * Decides which saved skin is looked up and is handed to both the adapter and the options
	 * dialog, so it must be set before the view is created.
	 */
	public boolean dayMode = false;
	
	public SkinModeFragment(){
		
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {		
    	
        View v = inflater.inflate(R.layout.skin_picker_fragment, container, false);

        skinList = (ListView)v.findViewById(R.id.listThemeSpinner);
        preview = (ImageView)v.findViewById(R.id.imgThemeThumbnail);
        description = (TextView)v.findViewById(R.id.txtThemeDescription);
        getThemesLink = (TextView)v.findViewById(R.id.txtGetThemes);
        
        description.setMovementMethod(new ScrollingMovementMethod());
        
        int selectedIndex = 0;
        
    	SkinAdapter adapter = new SkinAdapter(SkinPicker.skins, dayMode);
    	adapter.listener = this;
    	skinList.setAdapter(adapter);
    	
    	if(dayMode){
        	// A SkinEntry built from the saved id and name serves as the search key; indexOf finds
        	// the matching entry through SkinEntry's equality check.
        	SkinEntry entry = new SkinEntry(SkinPicker.daySkinId, SkinPicker.daySkinName);
        	entry.id = SkinPicker.daySkinId;
        	selectedIndex = adapter.entries.indexOf(entry);
    	}else{
	    	SkinEntry entry = new SkinEntry(SkinPicker.skinId, SkinPicker.skinName);
	    	entry.id = SkinPicker.skinId;
    		selectedIndex = adapter.entries.indexOf(entry);
    	}
       
    	// If the current skin is not in the list, indexOf returns -1 and no details are shown.
    	skinList.setSelection(selectedIndex);
    	if(selectedIndex != -1){
    		showSkinAt(selectedIndex);
    	}
        skinList.setOnItemClickListener(new SkinItemClickListener(this));
        getThemesLink.setOnClickListener(new GetThemesClickListener(this));

    	return v;
    }

	public final void showSkinAt(int i){
    	// Indexes SkinPicker.skins directly, so i must be a valid position in that list.
    	SkinEntry e = (SkinEntry) SkinPicker.skins.get(i);
    	
    	preview.setImageDrawable(e.icon);
    	description.setText(e.description);
	}

	@Override
	public void onClick(View view) {
		final FragmentManager manager = mFragmentManager;

		SkinOptions dialog = new SkinOptions();
		// The dialog inherits the mode, so it opens the day or the night image files to match this
		// list.
		dialog.dayMode = this.dayMode;
		// Normal dialog style; the frameless styles use the panel theme.
		dialog.mStyle = SkinOptions.STYLE_NORMAL;
		if(dialog.mStyle == SkinOptions.STYLE_NO_FRAME || dialog.mStyle == SkinOptions.STYLE_NO_INPUT){
			dialog.mTheme = android.R.style.Theme_Panel;
		}
		// Sets the same flags DialogFragment.show sets, marking the dialog as shown and not
		// dismissed, and then adds it without a container under the tag optionsDialog.
		dialog.mDismissed = false;
		dialog.mShownByMe = true;

		// Show the dialog.

		FragmentTransaction ft = manager.beginTransaction();

		ft.add(dialog, "optionsDialog");
		ft.commit();
	}

}
