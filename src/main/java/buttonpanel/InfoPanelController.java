/*
 * Feeds a RecyclerView strip of panels from a fixed count of 1000 positions. normalizePosition
 * folds each adapter position into a panel slot, and getItemViewType and onBindViewHolder both
 * read that slot's type from the CarHome settings. onCreateViewHolder builds a button layout, a
 * MediaControllerView or a TripComputerView for that type, and keeps weak references to the latest
 * media and trip views so getMediaController can reach them. For button panels, onBindViewHolder
 * gives each ShortcutButton a fixed shortcutId per slot, looks that id up in the shortcuts map and
 * attaches the CarHome shortcut listener. The map must be set before binding, or the buttons
 * receive no shortcuts.
 */
package buttonpanel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ShortcutButton;
import android.view.TripComputerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.carhome.support.ShortcutEntry;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import zennevik.mediacontroller.MediaControllerView;

/*
 *  InfoPanelController is the RecyclerView.Adapter of the panel strip.
 *
 *  The adapter reports a fixed number of items (1000); every adapter position
 *  is mapped back onto one of the panels, so the strip can be scrolled far in one direction.
 *
 *  Names:
 *  myPosition - is the panel position, within the range 0-4, for ViewHolder & Views
 *  i - is the real adapter position
 */

public final class InfoPanelController extends RecyclerView.Adapter {

    public View[] panels;
    /**
     * Shortcuts keyed by ShortcutButton.shortcutId. While this is null, binding still assigns the
     * ids but leaves each button's shortcut, listener and background untouched.
     */
    public Map<Integer, ShortcutEntry> shortcuts;
    /**
     * Weak, so the adapter alone does not keep the trip computer view alive. It holds only the
     * most recently created one.
     */
    public WeakReference tripComputerRef;
    public WeakReference mediaControllerRef;

    /**
     * Inflation passes a null root, so the layout's own root layout params are dropped; the
     * MATCH_PARENT params set below make each panel fill the strip.
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater =(LayoutInflater)parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;
        // viewType is the value getItemViewType returned, which is one of the CarHome panel types.
        if (viewType==1) {
            v = inflater.inflate(R.layout.button_panel8, null);
        } else if ( viewType==0){
            v = inflater.inflate(R.layout.button_panel, null);
        }
        else if ( viewType==2) {
            v = new MediaControllerView(parent.getContext());
            // Overwritten on every creation, so getMediaController returns the latest
            // MediaControllerView built.
            mediaControllerRef = new WeakReference(v);
        } else if ( viewType==3){
            v = new TripComputerView(parent.getContext());
            tripComputerRef = new WeakReference(v);
        } else {
            v = null;
        }
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The holder keeps v as itemView, which onBindViewHolder searches for the shortcut
        // buttons.
        return new PanelViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Holders are recycled between slots of the same view type, so every slot-specific value
        // below is reassigned on each bind rather than once at creation.
        int myPosition=normalizePosition(i);
        // get the layout of the viewHolder
        View v = ((PanelViewHolder)viewHolder).itemView;

        // get the viewType
        int vt;
        // Same slot-to-type lookup as getItemViewType; only types 0 and 1 need binding work here.
        if (myPosition==0)
            vt=CarHome.firstPanelType;
        else if (myPosition==1)
            vt=CarHome.secondPanelType;
        else if (myPosition==2)
            vt=CarHome.thirdPanelType;
        else if (myPosition==3)
            vt=CarHome.fourthPanelType;
        else if (myPosition==4)
            vt=CarHome.fifthPanelType;
        else {
            // Falls back to type 0, so an out-of-range slot is bound as a plain button panel.
            Log.e("CHU_Error","Error myPosition not correct: "+myPosition+" real position: "+i);
            vt=0;
        }


        // view types 0 and 1 are button panels: give each shortcut button its slot for this panel
        if (vt == 0 || vt == 1 ){

            // shortcutId is the key into shortcuts, so these numbers tie each button to its
            // stored shortcut. Keys 1–40 are each used once across the five panels, and
            // renumbering moves existing shortcuts to other buttons.
            if (myPosition==0) {
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton1)).shortcutId = 25;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton2)).shortcutId = 26;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton3)).shortcutId = 27;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton4)).shortcutId = 28;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton5)).shortcutId = 29;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton6)).shortcutId = 30;
                // ShortcutButton8 is looked up only when ShortcutButton7 is found, so a layout
                // without a seventh button skips both.
                ShortcutButton b7= (ShortcutButton) v.findViewById(R.id.ShortcutButton7) ;
                if (b7 != null) {
                    b7.shortcutId = 39;
                    ((ShortcutButton) v.findViewById(R.id.ShortcutButton8)).shortcutId = 40;
                }
            } else if (myPosition==1 ){
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton1)).shortcutId = 19;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton2)).shortcutId = 20;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton3)).shortcutId = 21;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton4)).shortcutId = 22;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton5)).shortcutId = 23;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton6)).shortcutId = 24;
                ShortcutButton b7= (ShortcutButton) v.findViewById(R.id.ShortcutButton7) ;
                if (b7 != null) {
                    b7.shortcutId = 37;
                    ((ShortcutButton) v.findViewById(R.id.ShortcutButton8)).shortcutId = 38;
                }
            } else if (myPosition==2){
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton1)).shortcutId=1;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton2)).shortcutId=2;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton3)).shortcutId=3;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton4)).shortcutId=4;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton5)).shortcutId=5;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton6)).shortcutId=6;
                ShortcutButton b7= (ShortcutButton) v.findViewById(R.id.ShortcutButton7) ;
                if (b7 != null) {
                    b7.shortcutId = 31;
                    ((ShortcutButton) v.findViewById(R.id.ShortcutButton8)).shortcutId = 32;
                }
            } else if (myPosition==3){
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton1)).shortcutId=7;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton2)).shortcutId=8;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton3)).shortcutId=9;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton4)).shortcutId=10;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton5)).shortcutId=11;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton6)).shortcutId=12;
                ShortcutButton b7= (ShortcutButton) v.findViewById(R.id.ShortcutButton7) ;
                if (b7 != null) {
                    b7.shortcutId = 33;
                    ((ShortcutButton) v.findViewById(R.id.ShortcutButton8)).shortcutId = 34;
                }
            } else if (myPosition==4){
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton1)).shortcutId=13;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton2)).shortcutId=14;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton3)).shortcutId=15;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton4)).shortcutId=16;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton5)).shortcutId=17;
                ((ShortcutButton) v.findViewById(R.id.ShortcutButton6)).shortcutId=18;
                ShortcutButton b7= (ShortcutButton) v.findViewById(R.id.ShortcutButton7) ;
                if (b7 != null) {
                    b7.shortcutId = 35;
                    ((ShortcutButton) v.findViewById(R.id.ShortcutButton8)).shortcutId = 36;
                }
            }

            // set shortcut buttons with shortcuts for this panel.
            if (shortcuts !=null) {
                // A missing map entry makes shortcuts.get return null, and that null is passed to
                // setShortcut. refreshBackground runs after both setters, so it sees this bind's
                // shortcut and listener.
                ShortcutButton btn1= v.findViewById(R.id.ShortcutButton1);
                btn1.setShortcut(shortcuts.get(btn1.shortcutId));
                btn1.setShortcutListener(CarHome.shortcutListenerRef.get());
                btn1.refreshBackground();

                ShortcutButton btn2= v.findViewById(R.id.ShortcutButton2);
                btn2.setShortcut(shortcuts.get(btn2.shortcutId));
                btn2.setShortcutListener(CarHome.shortcutListenerRef.get());
                btn2.refreshBackground();

                ShortcutButton btn3= v.findViewById(R.id.ShortcutButton3);
                btn3.setShortcut(shortcuts.get(btn3.shortcutId));
                btn3.setShortcutListener(CarHome.shortcutListenerRef.get());
                btn3.refreshBackground();

                ShortcutButton btn4= v.findViewById(R.id.ShortcutButton4);
                btn4.setShortcut(shortcuts.get(btn4.shortcutId));
                btn4.setShortcutListener(CarHome.shortcutListenerRef.get());
                btn4.refreshBackground();


                ShortcutButton btn5= v.findViewById(R.id.ShortcutButton5);
                btn5.setShortcut(shortcuts.get(btn5.shortcutId));
                btn5.setShortcutListener(CarHome.shortcutListenerRef.get());
                btn5.refreshBackground();

                ShortcutButton btn6= v.findViewById(R.id.ShortcutButton6);
                btn6.setShortcut(shortcuts.get(btn6.shortcutId));
                btn6.setShortcutListener(CarHome.shortcutListenerRef.get());
                btn6.refreshBackground();

                ShortcutButton btn7 = v.findViewById(R.id.ShortcutButton7);
                if (btn7 != null) {
                    btn7.setShortcut(shortcuts.get(btn7.shortcutId));
                    btn7.setShortcutListener(CarHome.shortcutListenerRef.get());
                    btn7.refreshBackground();

                    ShortcutButton btn8 = v.findViewById(R.id.ShortcutButton8);
                    btn8.setShortcut(shortcuts.get(btn8.shortcutId));
                    btn8.setShortcutListener(CarHome.shortcutListenerRef.get());
                    btn8.refreshBackground();
                }
            }

        }
    }

    /**
     * Returns null before any media panel has been created, or once the referenced view has been
     * garbage collected.
     */
    public final MediaControllerView getMediaController(){
        return mediaControllerRef != null ? (MediaControllerView) mediaControllerRef.get() : null;
    }

    /**
     * Computes i - (i / panelCount) * panelCount, which equals i % panelCount for non-negative i.
     * With panelCount 5 and the first panel enabled, i = 12 gives 12 - 10 = 2, the third panel.
     * With panelCount 4 and it disabled, i = 7 gives 3 + 1 = 4, the fifth panel.
     */
    public static int normalizePosition(int i) {
        int  mPosition; // normalize to 0-(CarHome.panelCount -1)
        // Positions below panelCount are already slots and skip the division.
        if (i >= CarHome.panelCount) {
            int module = i / CarHome.panelCount;
            mPosition = i - (module * CarHome.panelCount);  // normalizing
        } else
            mPosition = i;

        // without the first panel, positions are shifted by one
        return (CarHome.firstPanelEnabled) ? mPosition : mPosition + 1;
    }

    /**
     * RecyclerView creates and recycles holders per returned type, so a holder built for a type is
     * only bound at slots reporting that same type. This lookup must stay in step with the one in
     * onBindViewHolder.
     */
    @Override
    public final int getItemViewType (int i){

        int mPosition= normalizePosition(i);

        // Stays 0 for an out-of-range slot, matching the fallback in onBindViewHolder.
        int vt = 0;
        if (mPosition == 0)
            vt=CarHome.firstPanelType;
        else
        if (mPosition == 1)
            vt=CarHome.secondPanelType;
        else
        if (mPosition==2)
            vt=CarHome.thirdPanelType;
        else if (mPosition==3)
            vt=CarHome.fourthPanelType;
        else if (mPosition==4)
            vt=CarHome.fifthPanelType;
        else
            Log.e("CHU_Error","Error myPosition not correct: "+mPosition+" real position: "+i);

        return vt;
    }

    /**
     * With five panels, 1000 positions cycle through the strip 200 times, and scrolling stops at
     * position 999.
     */
    @Override
    public final int getItemCount() {
        // fixed count; positions wrap around the panels
        return 1000;
    }
}
