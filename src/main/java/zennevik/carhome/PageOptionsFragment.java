/*
 * Lets the user choose a page type for one of five pager pages, picked by pageOption through
 * setPageOption. onCreateView loads the descriptions, swaps in the beta entry list when the trip
 * computer is on, and hooks the close and spinner listeners. onStart widens the dialog in
 * landscape, then sets the spinner, title, description and preview from the CarHome static type of
 * the chosen page. onStop refreshes CarHome's pager adapter, with refreshingPages true only during
 * that refresh.
 */
package zennevik.carhome;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class PageOptionsFragment extends AutoCloseDialogFragment {
	
	public static final int DEFAULT_INDEX=0;
	
	/**
	 * 0 to 4 mean left 2, left 1, center, right 1 and right 2, as onStart maps them.
	 */
	public int pageOption = 0;
	public Spinner pageTypeSpinner;
	public TextView pageTypeDescription;
	public ImageView pageImageView;
	public String[] pageTypeDescriptions = null;
	public boolean tripComputerEnabled = false;

	public PageOptionsFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)  {
		
		Resources res = getActivity().getResources();
		pageTypeDescriptions = res.getStringArray(R.array.pageTypeDescriptions);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        tripComputerEnabled = sharedPreferences.getBoolean("tripComputer", false);

		getDialog().setTitle("Page Options");
		
		View rootView = inflater.inflate(R.layout.page_options_fragment, container);
		View txtClose = rootView.findViewById(R.id.closeButton);
		pageTypeDescription = (TextView) rootView.findViewById(R.id.pageTypeDescription); 
		pageImageView = (ImageView) rootView.findViewById(R.id.imgPageOption);
		pageTypeSpinner = (Spinner) rootView.findViewById(R.id.pageTypeSpinner);

		// Only with the trip computer on is the adapter replaced by pageTypeEntriesBeta.
		if (tripComputerEnabled) {
			ArrayAdapter<CharSequence> dataAdapter =
					ArrayAdapter.createFromResource(this.getContext(),
							R.array.pageTypeEntriesBeta, android.R.layout.simple_spinner_item);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pageTypeSpinner.setAdapter(dataAdapter);
		}

		View.OnClickListener onClose = new DialogCloseListener(this);
		txtClose.setOnClickListener(onClose);


		pageTypeSpinner.setOnItemSelectedListener(new PageTypeSelectListener(this));

		showCloseCountdown(rootView);
		
		return rootView;
	}

	/**
	 * Types 0 to 3 each get a preview; any other type leaves the image unchanged, and a call
	 * before the view exists is ignored.
	 */
	public final void showPageImage(int selectedPageType) {
		if (pageImageView == null) {
			return;
		}
		if (selectedPageType == 0 ) {
			pageImageView.setImageResource(R.drawable.page_option_six_buttons);			
		} else if (selectedPageType == 1 ) {
			pageImageView.setImageResource(R.drawable.page_option_eight_buttons);			
		} else if (selectedPageType == 2 ) {
			pageImageView.setImageResource(R.drawable.page_option_media);
		} else if (selectedPageType == 3 ) {
			pageImageView.setImageResource(R.drawable.wizard_pages);
		}
	}

    /**
     * Selects which of the five pages this dialog edits;
     * values above 5 wrap around.
     * @param pageOption
     */
	public final void setPageOption(int pageOption) {
		// Subtracts whole multiples of 5, e.g. 7 becomes 7 - 5 = 2 and 10 becomes 0; an input of 5
		// is stored unchanged and matches no onStart branch.
		if (pageOption > 5) {
			this.pageOption = pageOption - (pageOption / 5) * 5;
		} else {
			this.pageOption = pageOption;
		}
    }

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onStart()
	 */
	@Override
	public final void onStart() {
	    if(getDialog() == null)
	        return;

	    // In landscape the width is the screen width divided by 1.5, e.g. 1920 pixels gives 1280.
	    int configOrientation = getResources().getConfiguration().orientation;
	    if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			Window dialogWindow = getDialog().getWindow();
			WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
			layoutParams.width = (int)(metrics.widthPixels / 1.5);
	        dialogWindow.setAttributes(layoutParams);
	    }
	    
	    // Each type read from CarHome must be a valid index into pageTypeDescriptions; all of this
	    // is set before super.onStart shows the dialog.
	    if (pageOption == 0) {
	        pageTypeSpinner.setSelection(CarHome.leftPage2Type);
			getDialog().setTitle("Page Settings - (left 2)");
			pageTypeDescription.setText(pageTypeDescriptions[CarHome.leftPage2Type]);
		    showPageImage(CarHome.leftPage2Type);
	    } else if (pageOption == 1) {
	        pageTypeSpinner.setSelection(CarHome.leftPage1Type);
			getDialog().setTitle("Page Settings - (left 1)");
			pageTypeDescription.setText(pageTypeDescriptions[CarHome.leftPage1Type]);
		    showPageImage(CarHome.leftPage1Type);
	    } else if (pageOption == 2) {
	        pageTypeSpinner.setSelection(CarHome.centerPageType);
			getDialog().setTitle("Page Settings - (center)");
			pageTypeDescription.setText(pageTypeDescriptions[CarHome.centerPageType]);
		    showPageImage(CarHome.centerPageType);
	    } else if (pageOption == 3) {
	        pageTypeSpinner.setSelection(CarHome.rightPage1Type);
			getDialog().setTitle("Page Settings - (right 1)");
			pageTypeDescription.setText(pageTypeDescriptions[CarHome.rightPage1Type]);
		    showPageImage(CarHome.rightPage1Type);
	    } else if (pageOption == 4) {
	        pageTypeSpinner.setSelection(CarHome.rightPage2Type);
			getDialog().setTitle("Page Settings - (right 2)");
			pageTypeDescription.setText(pageTypeDescriptions[CarHome.rightPage2Type]);
		    showPageImage(CarHome.rightPage2Type);
	    }

	    super.onStart();  
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onStop()
	 */
	@Override
	public final void onStop() {
		// Runs only while CarHome has published its reference.
		if (CarHome.instanceRef != null) {
			CarHome carHome = CarHome.instanceRef.get();
			// The flag is true only while notifyDataSetChanged runs, so the pages are rebuilt with
			// refreshingPages set.
			carHome.refreshingPages = true;
			if (CarHome.instanceRef.get().pager != null && 
					CarHome.instanceRef.get().pager.getAdapter() != null) {
		        		CarHome.instanceRef.get().pager.getAdapter().notifyDataSetChanged();
		        	}
			CarHome.instanceRef.get().refreshingPages = false;
		}
		
		super.onStop();
	}
	
}
