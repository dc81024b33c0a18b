package app.skin;

import android.view.View;
import android.widget.AdapterView;

import zennevik.carhome.carhomeskinpicker.SkinPicker;

/**
 * A tap on a row makes that skin the night skin (useAltSkins) or the day skin; SkinPicker saves
 * the choice on pause.
 */
public final class SkinItemClickListener implements AdapterView.OnItemClickListener {

    public final SkinPickerFragment fragment;

    public SkinItemClickListener(SkinPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes SkinPicker.skinList directly, so the list view must show that list in
        // the same order.
        SkinInfo skinInfo = (SkinInfo) SkinPicker.skinList.get(position);
        if (this.fragment.useAltSkins) {
            SkinPicker.nightSkinKey = skinInfo.key;
            SkinPicker.nightSkinPackage = skinInfo.packageName;
        } else {
            SkinPicker.daySkinKey = skinInfo.key;
            SkinPicker.daySkinPackage = skinInfo.packageName;
        }
        // Redraws the visible rows so they show the new choice.
        this.fragment.listView.invalidateViews();
        this.fragment.showSkinDetails(position);
    }
}
