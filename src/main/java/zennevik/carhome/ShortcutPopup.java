/*
 * A popup dialog with six shortcut buttons covering the ids baseDbId+1 to baseDbId+6. In onResume
 * each button gets its id, CarHome as listener and the shortcut stored under that id in CarHome's
 * shortcut manager. If CarHome has no manager, the popup cancels auto close and dismisses itself
 * instead. title and baseDbId are saved in onSaveInstanceState, and three lifecycle callbacks read
 * them back after re-creation.
 */
package zennevik.carhome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ShortcutButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ShortcutPopup extends AutoCloseDialogFragment {

    public String title = "";

    /**
     * With the default 10000, the buttons map to ids 10001 through 10006.
     */
    public int baseDbId = 10000;
    public ShortcutButton shortcutButton1;
    public ShortcutButton shortcutButton2;
    public ShortcutButton shortcutButton3;
    public ShortcutButton shortcutButton4;
    public ShortcutButton shortcutButton5;
    public ShortcutButton shortcutButton6;
    public TextView titleView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated, onCreateView and onViewStateRestored all read the same two keys.
        // Whichever runs first after re-creation restores the values before onResume binds the
        // buttons.
        if (savedInstanceState != null) {
            baseDbId = savedInstanceState.getInt("baseDbId");
            title = savedInstanceState.getString("title");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            baseDbId = savedInstanceState.getInt("baseDbId");
            title = savedInstanceState.getString("title");
        }
        return inflater.inflate(R.layout.shortcut_popup, container);
    }

    @Override
    public final void onResume() {
        this.showCloseCountdown(null);
        final View view = this.getView();
        // Binding happens on every resume, so the buttons pick up any shortcut stored since the
        // last time. Without a manager, no button is looked up or bound.
        if (CarHome.instanceRef.get().shortcutManager == null) {
            this.cancelAutoClose();
            this.dismiss();
        } else {
            this.shortcutButton1 = view.findViewById(R.id.ShortcutButton1);
            this.shortcutButton1.shortcutId = this.baseDbId + 1;
            this.shortcutButton1.setShortcutListener(CarHome.instanceRef.get());
            // Buttons 1 and 2 call refreshBackground() before setShortcut, while 3 to 6 call it after.
            this.shortcutButton1.refreshBackground();
            this.shortcutButton1.setShortcut(CarHome.instanceRef.get().shortcutManager.shortcuts.get(this.baseDbId + 1));

            this.shortcutButton2 = view.findViewById(R.id.ShortcutButton2);
            this.shortcutButton2.shortcutId = this.baseDbId + 2;
            this.shortcutButton2.setShortcutListener(CarHome.instanceRef.get());
            this.shortcutButton2.refreshBackground();
            this.shortcutButton2.setShortcut(CarHome.instanceRef.get().shortcutManager.shortcuts.get(this.baseDbId + 2));

            this.shortcutButton3 = view.findViewById(R.id.ShortcutButton3);
            this.shortcutButton3.shortcutId = this.baseDbId + 3;
            this.shortcutButton3.setShortcutListener(CarHome.instanceRef.get());
            this.shortcutButton3.setShortcut(CarHome.instanceRef.get().shortcutManager.shortcuts.get(this.baseDbId + 3));
            this.shortcutButton3.refreshBackground();

            this.shortcutButton4 = view.findViewById(R.id.ShortcutButton4);
            this.shortcutButton4.shortcutId = this.baseDbId + 4;
            this.shortcutButton4.setShortcutListener(CarHome.instanceRef.get());
            this.shortcutButton4.setShortcut(CarHome.instanceRef.get().shortcutManager.shortcuts.get(this.baseDbId + 4));
            this.shortcutButton4.refreshBackground();

            this.shortcutButton5 = view.findViewById(R.id.ShortcutButton5);
            this.shortcutButton5.shortcutId = this.baseDbId + 5;
            this.shortcutButton5.setShortcutListener(CarHome.instanceRef.get());
            this.shortcutButton5.setShortcut(CarHome.instanceRef.get().shortcutManager.shortcuts.get(this.baseDbId + 5));
            this.shortcutButton5.refreshBackground();

            this.shortcutButton6 = view.findViewById(R.id.ShortcutButton6);
            this.shortcutButton6.shortcutId = this.baseDbId + 6;
            this.shortcutButton6.setShortcutListener(CarHome.instanceRef.get());
            this.shortcutButton6.setShortcut(CarHome.instanceRef.get().shortcutManager.shortcuts.get(this.baseDbId + 6));
            this.shortcutButton6.refreshBackground();

            this.titleView = view.findViewById(R.id.txtTitle);
            // The title is applied here because titleView is found only after the view exists in
            // this method.
            this.titleView.setText(this.title);

            final Button closeButton = view.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new DialogCloseListener(this));
        }
        super.onResume();
    }

    /**
     * Closes the popup before its button opens the shortcut editor.
     */
    public final void closePopup() {
        // Auto close is cancelled before dismissing, the same order as the no-manager path in
        // onResume.
        this.cancelAutoClose();
        this.dismiss();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // The keys must match those read in the three restore callbacks.
        outState.putString("title", this.title);
        outState.putInt("baseDbId", this.baseDbId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        if (this.getDialog() == null) {
            return;
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final DisplayMetrics metrics = this.getResources().getDisplayMetrics();

            final Window window = this.getDialog().getWindow();
            final WindowManager.LayoutParams params = window.getAttributes();
            // In landscape the dialog takes two thirds of the screen width. For example, 1920 px
            // gives (int)(1920 / 1.5) = 1280 px.
            params.width = (int) (metrics.widthPixels / 1.5);
            window.setAttributes(params);
        }
        // titleView is assigned only in onResume, which runs after onStart. This therefore takes
        // effect only when the dialog restarts after having resumed once.
        if ((titleView != null) && (title != null)) {
            titleView.setText(title);
        }
        super.onStart();
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            baseDbId = savedInstanceState.getInt("baseDbId");
            title = savedInstanceState.getString("title");
        }
        super.onViewStateRestored(savedInstanceState);
    }

}
