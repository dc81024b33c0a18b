/*
 * Supplies the rows of the skin list, each showing a skin's label on a radio button and a settings
 * icon. useAltSkins chooses the saved day or night skin in SkinPicker. The row whose key and
 * package match it is checked and shows its details in the owning fragment. That row also gets a
 * live settings icon, while other rows get a dimmed one that does nothing.
 */
package app.skin;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

import zennevik.carhome.R;
import zennevik.carhome.carhomeskinpicker.SkinPicker;

/**
 * Adapter for skin list
 */
public final class SkinListAdapter implements ListAdapter {
    
    /**
     * Drives getCount and getItem; SkinPickerFragment sets it to SkinPicker.skinList, the same
     * list getView reads directly.
     */
    public ArrayList entries;
    public SkinPickerFragment fragment;
    public boolean useAltSkins;
    
    /**
     * Observers are not stored, so no change notices are ever sent.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
    
    @Override
    public int getCount() {
        if (entries != null) {
            return entries.size();
        }
        return 0;
    }
    
    @Override
    public Object getItem(int position) {
        if (entries != null) {
            return entries.get(position);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view argument is not used.
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater");
        View skinListItem = inflater.inflate(R.layout.skin_picker_list_item, viewGroup, false);
        RadioButton radioButton = (RadioButton) skinListItem.findViewById(R.id.radioButton1);
        ImageView imageView = (ImageView) skinListItem.findViewById(R.id.imageSettings);
        // Probe built from the saved night pair, whose fields the day branch overwrites.
        // SkinInfo.equals compares only key and package, so the label and flags of list entries do
        // not affect the match.
        SkinInfo skinInfo = new SkinInfo(SkinPicker.nightSkinKey, SkinPicker.nightSkinPackage);
        radioButton.setText(SkinPicker.skinList.get(position).label);
        if (this.useAltSkins) {
            if (skinInfo.equals(SkinPicker.skinList.get(position))) {
                radioButton.setChecked(true);
                // Rendering the checked row also refreshes the fragment's thumbnail and
                // description.
                this.fragment.showSkinDetails(position);
                imageView.setClickable(true);
                imageView.setAlpha(1.0f);
                // The fragment's onClick opens the options dialog, so only the selected skin's
                // icon can open it.
                imageView.setOnClickListener(this.fragment);
            } else {
                radioButton.setChecked(false);
                imageView.setClickable(false);
                // Alpha 0.5 dims the icon to mark it inactive.
                imageView.setAlpha(0.5f);
                imageView.setOnClickListener(null);
            }
        } else {
            skinInfo.packageName = SkinPicker.daySkinPackage;
            skinInfo.key = SkinPicker.daySkinKey;
            if (skinInfo.equals(SkinPicker.skinList.get(position))) {
                radioButton.setChecked(true);
                this.fragment.showSkinDetails(position);
                imageView.setClickable(true);
                imageView.setAlpha(1.0f);
                imageView.setOnClickListener(this.fragment);
            } else {
                radioButton.setChecked(false);
                imageView.setClickable(false);
                imageView.setAlpha(0.5f);
                imageView.setOnClickListener(null);
            }
        }
        if (SkinPicker.skinList.get(position).pickPhoto) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the icon keeps its space in the row layout.
            imageView.setVisibility(View.INVISIBLE);
        }
        return skinListItem;
    }
    
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public boolean isEmpty() {
        // Reports non-empty even when entries is null or holds nothing.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
