/*
 * Handles taps on the home screen controls, with the action fixed by the kind passed to the
 * constructor. Kinds 0, 1 and 2 first report the tap to the home's interactionHandler and then
 * smooth-scroll the pager. Kind 0 steps toward the middle shortcut slot, kind 1 moves one page
 * forward and kind 2 one page back. Kinds 3 and 4 show a BrightnessDialog or a title-less
 * ColorPicker through the home's fragment manager, and any other kind starts LocationPreferences
 * for a result.
 */
package app.carhome.support;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import buttonpanel.InfoPanelController;
import zennevik.carhome.BrightnessDialog;
import zennevik.carhome.CarHome;
import zennevik.carhome.ColorPicker;
import zennevik.carhome.LocationPreferences;

public final class CarHomeClickListener implements View.OnClickListener {

    /**
     * Chooses the branch of onClick; it is final, so one listener always performs the same action.
     */
    public final int kind;
    public final CarHome home;

    public CarHomeClickListener(CarHome home, int kind) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        switch(kind){
        case 0:
            CarHome main = this.home;
            main.interactionHandler.onInteraction();
            ViewPager2 viewPager = main.pager;
            int viewPagerPosition = viewPager.getCurrentItem();
            // Slot of the current page within one run of panelCount pages; with a panelCount of 5,
            // pager position 7 gives slot 2.
            int currentShortcutPosition = viewPagerPosition % CarHome.panelCount;
            // Without the pager offset the slot shifts up by one, so position 7 above becomes slot
            // 3 and the pager moves back one page; a slot outside 0 to 4 matches no branch and the
            // pager stays put.
            if (!CarHome.hasPagerOffset) {
                currentShortcutPosition++;
            }
            // move the pager towards the middle position
            if (currentShortcutPosition == 0) {
                main = this.home;
                viewPagerPosition = main.pager.getCurrentItem();
                main.pager.setCurrentItem(viewPagerPosition+2,true);
            }
            else if (currentShortcutPosition == 1) {
                main = this.home;
                viewPagerPosition = main.pager.getCurrentItem();
                main.pager.setCurrentItem(viewPagerPosition+1,true);
            }
            else if (currentShortcutPosition == 2) {
            }
            else if (currentShortcutPosition == 3) {
                main = this.home;
                viewPagerPosition = main.pager.getCurrentItem();
                main.pager.setCurrentItem(viewPagerPosition-1,true);
            }
            else if (currentShortcutPosition == 4) {
                main = this.home;
                viewPagerPosition = main.pager.getCurrentItem();
                main.pager.setCurrentItem(viewPagerPosition-2,true);
            }
            break;
         case 1:
            main = this.home;
            main.interactionHandler.onInteraction();
            viewPager = main.pager;
            viewPagerPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPagerPosition+1, true);
            break;
        case 2:
            main = this.home;
            main.interactionHandler.onInteraction();
            viewPager = main.pager;
            viewPagerPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPagerPosition-1, true);
            break;
        case 3:
            android.app.FragmentManager mgr = this.home.getFragmentManager();
            DialogFragment dlg = new BrightnessDialog();
            // show commits a fragment transaction, which throws IllegalStateException once the
            // activity has saved its state; the exception is caught, so the tap then shows
            // nothing.
            try {
                dlg.show(mgr, "fragment_edit_name");
            } catch (final IllegalStateException e) {
            }
            break;
        case 4:
            mgr = this.home.getFragmentManager();
            dlg = new ColorPicker();
            dlg.setStyle(DialogFragment.STYLE_NO_TITLE,0);
            try {
                dlg.show(mgr, "fragment_edit_name");
            } catch (final IllegalStateException e) {
            }
            break;
       default:
           Context context = CarHome.contextRef.get();
           Intent intent = new Intent(context, LocationPreferences.class);
           // 202 is the request code the LocationPreferences result comes back to the home with.
           this.home.startActivityForResult(intent, 202);
       }
    }


}
