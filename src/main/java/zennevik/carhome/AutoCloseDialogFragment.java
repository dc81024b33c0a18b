/*
 * Base dialog that labels its close button with an autoclose countdown. showCloseCountdown() sets
 * a deadline 15 seconds ahead, writes the seconds left on the button, and posts message 2111 one
 * second later to a MessageHandler built with this fragment. resetCountdown() moves the deadline
 * to 15 seconds from now. The pending message is removed in cancelAutoClose(), onDestroy() and
 * onDetach(), so it is not delivered after the fragment goes away.
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.carhome.callbacks.MessageHandler;

public class AutoCloseDialogFragment extends DialogFragment {
    public final int autoCloseMessage = 2111;
    public Button closeButton;
    public long autoCloseDeadline = 0;
    public final MessageHandler autoCloseHandler = new MessageHandler(6, this);

    public final void cancelAutoClose() {
        this.autoCloseHandler.removeMessages(this.autoCloseMessage);
    }

    public final void showCloseCountdown(View root) {
        if (root == null) {
            this.closeButton = (Button) getView().findViewById(R.id.closeButton);
        } else {
            this.closeButton = (Button) root.findViewById(R.id.closeButton);
        }
        resetCountdown();
        int secondsRemaining = (int) ((this.autoCloseDeadline - System.currentTimeMillis()) / 1000);
        if (this.closeButton != null) {
            this.closeButton.setText("Close - (autoclose in "+secondsRemaining+")");
        }
        this.autoCloseHandler.sendEmptyMessageDelayed(this.autoCloseMessage, 1000);
    }

    public final void resetCountdown() {
        this.autoCloseDeadline = System.currentTimeMillis() + 15000;
    }

    public void onDestroy() {
        this.autoCloseHandler.removeMessages(this.autoCloseMessage);
        super.onDestroy();
    }

    public void onDetach() {
        this.autoCloseHandler.removeMessages(this.autoCloseMessage);
        super.onDetach();
    }
}
