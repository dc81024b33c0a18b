/*
 * Builds the dialog shown while notification listener access is off: it inflates the layout, wires
 * the No and Yes buttons to one click-listener class told apart by an integer, and ties the
 * don't-ask checkbox to a preference toggle. The bug notice is visible only on Android N or newer
 * and only while CarHome.notificationListenerBug is set.
 */
package zennevik.carhome.dialogs;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.carhome.support.PreferenceToggleListener;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

/**
 * NotificationListenerDialog
 * The dialog that appears when the notification listener is not active.
 */
public class NotificationListenerDialog extends DialogFragment {

    /**
     * Text placed in front of " Not Active" in the dialog title.
     */
    public final String titlePrefix = "";

    public Button yesButton;
    /**
     * Kept in fields, together with yesButton and dontAskCheckBox, so other code can reach these
     * views after onCreateView has run.
     */
    public TextView bugText;

    public CheckBox dontAskCheckBox;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The title is set on the dialog before the content view is inflated.
        getDialog().setTitle(titlePrefix+" Not Active");

        View v = inflater.inflate(R.layout.notification_listener_dialog, container);

        ImageView imageView =(ImageView) v. findViewById(R.id.imgIcon);
        TextView text =(TextView) v.findViewById(R.id.txtRequestAccess);
        bugText =(TextView) v.findViewById(R.id.txtBug);
        dontAskCheckBox =(CheckBox) v.findViewById(R.id.chkBoxDontAsk);
        yesButton =(Button) v.findViewById(R.id.btnYes);
        Button noButton =(Button) v.findViewById(R.id.btnNo);

        // NotificationDialogClickListener gets 0 for the No button and 1 for the Yes button, so
        // both share one listener class.
        noButton.setOnClickListener(new NotificationDialogClickListener(this,0));
        yesButton.setOnClickListener(new NotificationDialogClickListener(this,1));
        // Checking or unchecking the box is handled by PreferenceToggleListener, constructed with
        // 1.
        dontAskCheckBox.setOnCheckedChangeListener(new PreferenceToggleListener(1));

        // Before Android N the notice is hidden whatever the bug flag says.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            bugText.setVisibility(View.GONE);
        }else{
            CarHome mainAc = (CarHome) getActivity();
            // The flag is read as a static field of CarHome.
            if(CarHome.notificationListenerBug)
            {
                bugText.setVisibility(View.VISIBLE);
            }else{
                bugText.setVisibility(View.GONE);
            }
        }



        return v;
    }

}
