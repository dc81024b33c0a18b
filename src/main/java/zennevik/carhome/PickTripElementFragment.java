/*
 * Shows a radio list of trip statistics for the static element, one button per non-null label
 * among the first 20 CarHomeUtils.statLabels, with the element's current type checked. Picking one
 * saves the type under the element's preference key, sets it on the element, calls update and
 * closes the dialog. element must be set before the dialog is shown or a choice is made.
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TripElement;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.carhome.support.CarHomeUtils;

public class PickTripElementFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * The element that was tapped; the choice is stored in its "elementN" setting.
     */
    public static TripElement element;

    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
		getDialog().setTitle("Pick");

    	LinearLayout layout = new LinearLayout(getActivity());
    	layout.setOrientation(LinearLayout.VERTICAL);
		
    	RadioGroup radioGroup = new RadioGroup(getActivity());
    	radioGroup.setOrientation(RadioGroup.VERTICAL);
    	// statLabels must hold at least 20 entries; null labels are skipped, so the button ids can
    	// have gaps.
    	for (int i=0; i<20; i++) {
			if (CarHomeUtils.statLabels[i] != null) {
        		RadioButton rb = new RadioButton(getActivity());
        		rb.setText(CarHomeUtils.statLabels[i]);
        		// The button id is the stat type.
        		rb.setId(i + 1);
        		// Checked before being added and before the group has a listener, so the initial
        		// check does not trigger onCheckedChanged.
        		rb.setChecked(element != null && element.elementType == i);
        		radioGroup.addView(rb); // the RadioButtons are added to the radioGroup instead of the layout
			}
		}
    	radioGroup.setOnCheckedChangeListener(this);
    	layout.addView(radioGroup);
    	return layout;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reverses the id offset, e.g. a button with id 4 stands for stat type 3.
		int type = checkedId - 1;
		// tripElement1..9 keep their types in element1..9
		String key = getResources().getResourceEntryName(element.getId()).replace("tripElement", "element");
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putInt(key, type);
		// The type is saved and set on the element before update runs, then the dialog closes.
		editor.commit();
		element.elementType = type;
		element.update();
		dismiss();
    }
}
