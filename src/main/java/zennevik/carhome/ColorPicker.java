/*
 * Shows the colour picker dialog, titled for night or day from CarHome.nightMode. All sixteen
 * swatch buttons share one ColorPickerClickListener with mode 2; the menu image and text share one
 * with mode 0, and the close text has one with mode 1. Every listener receives this fragment.
 * Touches on the scroll view go to a CountdownTouchListener, and the auto-close countdown starts
 * once every listener is attached.
 */
package zennevik.carhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.carhome.support.ColorPickerClickListener;

/**
 * Builds on AutoCloseDialogFragment, whose showCloseCountdown is called as the last step of
 * onCreateView.
 */
public class ColorPicker extends AutoCloseDialogFragment {
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)  {
		View rootView = inflater.inflate(R.layout.color_picker, container);
		
		TextView txtTitle = (TextView) rootView.findViewById(R.id.title);
		// The title follows the mode CarHome is in when the dialog is built; a change of mode
		// while it is open does not update it.
		if (CarHome.nightMode) {
			txtTitle.setText("Night Color");
		} else {
			txtTitle.setText("Day Color");
		}

        View txtClose = rootView.findViewById(R.id.closeButton);
        View scrollView = rootView.findViewById(R.id.scrollView);

		// A single instance serves every swatch; onClick receives the clicked view, which is what
		// separates one swatch from another.
		ColorPickerClickListener clickListener = new ColorPickerClickListener(this,2);

		Button colorButton = (Button) rootView.findViewById(R.id.button1);
		colorButton.setOnClickListener(clickListener);
		Button colorButton2 = (Button) rootView.findViewById(R.id.button2);
		colorButton2.setOnClickListener(clickListener);
		Button colorButton3 = (Button) rootView.findViewById(R.id.button3);
		colorButton3.setOnClickListener(clickListener);
		Button colorButton4 = (Button) rootView.findViewById(R.id.button4);
		colorButton4.setOnClickListener(clickListener);
		Button colorButton5 = (Button) rootView.findViewById(R.id.button5);
		colorButton5.setOnClickListener(clickListener);
		Button colorButton1b = (Button) rootView.findViewById(R.id.button1b);
		colorButton1b.setOnClickListener(clickListener);
		Button colorButton2b = (Button) rootView.findViewById(R.id.button2b);
		colorButton2b.setOnClickListener(clickListener);
		Button colorButton3b = (Button) rootView.findViewById(R.id.button3b);
		colorButton3b.setOnClickListener(clickListener);
		Button colorButton4b = (Button) rootView.findViewById(R.id.button4b);
		colorButton4b.setOnClickListener(clickListener);
		Button colorButton5b = (Button) rootView.findViewById(R.id.button5b);
		colorButton5b.setOnClickListener(clickListener);
		// From here the ids are button6 to button11 with no b suffix, even though the variable
		// names carry one.
		Button colorButton6b = (Button) rootView.findViewById(R.id.button6);
		colorButton6b.setOnClickListener(clickListener);
		Button colorButton7b = (Button) rootView.findViewById(R.id.button7);
		colorButton7b.setOnClickListener(clickListener);
		Button colorButton8b = (Button) rootView.findViewById(R.id.button8);
		colorButton8b.setOnClickListener(clickListener);
		Button colorButton9b = (Button) rootView.findViewById(R.id.button9);
		colorButton9b.setOnClickListener(clickListener);
		Button colorButton10b = (Button) rootView.findViewById(R.id.button10);
		colorButton10b.setOnClickListener(clickListener);
		Button colorButton11b = (Button) rootView.findViewById(R.id.button11);
		colorButton11b.setOnClickListener(clickListener);

        View txtMenu = rootView.findViewById(R.id.txtMenu);
        View imageMenu = rootView.findViewById(R.id.imgMenu);

        // Menu image and menu text share one listener, so both act the same way.
        ColorPickerClickListener menuListener = new ColorPickerClickListener(this,0);
        imageMenu.setOnClickListener(menuListener);
        txtMenu.setOnClickListener(menuListener);

        ColorPickerClickListener closeListener = new ColorPickerClickListener(this,1);
        txtClose.setOnClickListener(closeListener);
        
        // Touches while scrolling reach the countdown listener, which is given this fragment.
        scrollView.setOnTouchListener(new CountdownTouchListener(this));
		
        // Called after every listener is attached, so the countdown starts with a fully wired
        // view.
        showCloseCountdown(rootView);

		return rootView;
	}

	/**
	 * A swatch click stores its colour and closes the dialog at once, so nothing is pending when
	 * menu or close is pressed.
	 */
	public void revertColors() {
	}


	
}
