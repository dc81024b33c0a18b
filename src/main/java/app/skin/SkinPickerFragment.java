/*
 * Lists every skin in SkinPicker.skinList and shows the thumbnail and description of the selected
 * one. useAltSkins chooses whether the saved night or day skin is the selection. It is passed to
 * the list adapter and to the options dialog, so it must be set before onCreateView. Clicking the
 * adapter's settings icon reaches onClick here, which opens SkinOptionsFragment.
 */
package app.skin;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import zennevik.carhome.R;
import zennevik.carhome.carhomeskinpicker.SkinPicker;

/**
 * Fragment that allows a user to pick one of the available skins
 */
public class SkinPickerFragment extends Fragment implements View.OnClickListener {
    
    public ListView listView = null;
    public ImageView thumbnailView = null;
    public TextView descriptionView = null;
    public TextView getThemesLink = null;
    public boolean useAltSkins = false;
    
    /**
     * Loads the thumbnail and description for a particular skin
     */
    public final void showSkinDetails(int listPosition) {
        SkinPicker activity = (SkinPicker) requireActivity();
        // listPosition must be a valid index into SkinPicker.skinList; -1 throws.
        SkinInfo sInfo = SkinPicker.skinList.get(listPosition);
        
        // A null thumbnail clears the image view.
        thumbnailView.setImageDrawable(sInfo.thumbnail);
        descriptionView.setText(sInfo.description);
    }
    
    /**
     * Called when the image is clicked on.
     */
    @Override
    public void onClick(View view) {
        SkinOptionsFragment newFragment = new SkinOptionsFragment();
        // Copied before show, so the dialog's onCreateView edits the matching day or night files.
        newFragment.useAltSkins = this.useAltSkins;
        newFragment.setStyle(SkinOptionsFragment.STYLE_NORMAL, 0);
        newFragment.show(getParentFragmentManager(), "optionsDialog");
    }
    
    /**
     * Creates and initializes the skin selection view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skin_picker_fragment, container, false);
        
        listView = (ListView) view.findViewById(R.id.listThemeSpinner);
        thumbnailView = (ImageView) view.findViewById(R.id.imgThemeThumbnail);
        descriptionView = (TextView) view.findViewById(R.id.txtThemeDescription);
        getThemesLink = (TextView) view.findViewById(R.id.txtGetThemes);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        
        ArrayList<SkinInfo> skinList = SkinPicker.skinList;
        SkinListAdapter adapter = new SkinListAdapter();
        // The adapter reads this shared list. Its fragment field lets rows call showSkinDetails
        // and send icon clicks to onClick.
        adapter.entries = skinList;
        adapter.useAltSkins = this.useAltSkins;
        adapter.fragment = this;
        listView.setAdapter(adapter);
        
        final int selectedSkin;
        if (this.useAltSkins) {
            SkinInfo nightSkin = new SkinInfo(SkinPicker.nightSkinKey, SkinPicker.nightSkinPackage);
            nightSkin.key = SkinPicker.nightSkinKey;
            // indexOf relies on SkinInfo.equals, which matches on key and package only; the key
            // assignment repeats what the constructor already set.
            selectedSkin = skinList.indexOf(nightSkin);
        } else {
            SkinInfo daySkin = new SkinInfo(SkinPicker.daySkinKey, SkinPicker.daySkinPackage);
            daySkin.key = SkinPicker.daySkinKey;
            selectedSkin = skinList.indexOf(daySkin);
        }
        listView.setSelection(selectedSkin);
        // A saved key pair that is not in skinList (its package was removed) gives -1: no details.
        if (selectedSkin != -1) {
            showSkinDetails(selectedSkin);
        }
        listView.setOnItemClickListener(new SkinItemClickListener(this));
        getThemesLink.setOnClickListener(new GetThemesClickListener(this));
        return view;
    }
}
