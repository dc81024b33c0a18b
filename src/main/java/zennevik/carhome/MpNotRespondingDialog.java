/*
 * Tells the user that the app named by appName is not responding, showing that package's icon.
 * packageName and appName must be set before the view is built, since the title, message and icon
 * lookup read them. No and Yes go to MpNotRespondingListener with codes 0 and 1, and the Always
 * box to PreferenceToggleListener with code 0.
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.carhome.support.MpNotRespondingListener;
import app.carhome.support.PreferenceToggleListener;

public class MpNotRespondingDialog extends DialogFragment {
	
	public ImageView iconView;
	public CheckBox alwaysCheckBox;
	public Button yesButton;
	public Button noButton;
	/**
	 * With the empty defaults the title reads " Not Active" and the icon lookup finds no package.
	 */
	public String packageName = "";
	public String appName = "";

	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)  {
		getDialog().setTitle(appName + " Not Active");
		
		View rootView = inflater.inflate(R.layout.mp_not_listening_dialog, container);
		iconView = (ImageView) rootView.findViewById(R.id.imgIcon);
		TextView message = (TextView) rootView.findViewById(R.id.txtMPNotResponding);
		message.setText(appName + " is not responding.");
		alwaysCheckBox = (CheckBox) rootView.findViewById(R.id.chkBoxAlways);
		yesButton =  (Button) rootView.findViewById(R.id.btnYes);
		noButton =  (Button) rootView.findViewById(R.id.btnNo);

		
		// When packageName is not installed, the exception is printed and the image view keeps
		// what the layout gave it.
		PackageManager pm = getActivity().getApplicationContext().getPackageManager();
        try {
        	Bitmap bitmap = CarHome.drawableToBitmap(pm.getApplicationIcon(packageName), getActivity(), false);
        	iconView.setImageBitmap(bitmap);

        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


        noButton.setOnClickListener(new MpNotRespondingListener(this, 0));
		yesButton.setOnClickListener(new MpNotRespondingListener(this, 1));
		alwaysCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(0));
        
		return rootView;
	}

}
