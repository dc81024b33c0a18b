/*
 * Hosts a tabbed pager for adding a shortcut or, when the launching intent sets CHU_EDIT_SHORTCUT,
 * replacing one. In edit mode with a non-negative shortcutID, onCreate loads that entry from
 * ShortcutStore, clears the static shared label and icon, and opens the pager on page 1 under
 * "Replace Shortcut"; otherwise it starts on page 0 under "Add Shortcut". The options menu shows
 * the delete item only in edit mode, and action-bar tab selection moves the pager to the matching
 * page.
 */
package zennevik.carhome.shortcuteditor;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import app.carhome.support.ShortcutEntry;
import app.carhome.support.ShortcutStore;

import zennevik.carhome.R;

import shortcut.picker.PagePositionListener;
import shortcut.picker.DeleteShortcutListener;
import shortcut.picker.ShortcutPagerAdapter;

/**
 * Activity for adding or replacing a shortcut
 */
public class Shortcut_Editor extends FragmentActivity implements ActionBar.TabListener {

    public ViewPager pager;

    public ShortcutPagerAdapter pagerAdapter;

    /**
     * Static, so it is shared across activity instances; onCreate resets it to null only when an
     * existing shortcut is loaded.
     */
    public static String sharedLabel;

    /**
     * Static like sharedLabel and cleared at the same point.
     */
    public static Bitmap sharedIcon;

    /**
     * Set from the CHU_EDIT_SHORTCUT extra; it alone chooses the start page, title and delete
     * item, even when no valid shortcutID came with it.
     */
    public boolean editMode = false;

    //shortcut to be edited
    public ShortcutEntry editedShortcut;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut__editor);
        ActionBar actionBar = getActionBar();


        Intent intent = getIntent();
        editMode = intent.getBooleanExtra("CHU_EDIT_SHORTCUT",false);
        // -1 is the default when the extra is missing, which skips loading and leaves
        // editedShortcut null.
        int sID = getIntent().getIntExtra("shortcutID",-1);
        if(editMode && sID >=0) {
            ShortcutStore shortcuts = new ShortcutStore(this);
            // The store is opened before getShortcut and closed once the entry has been read.
            shortcuts.open();
            editedShortcut = shortcuts.getShortcut(sID);
            sharedLabel = null;
            sharedIcon = null;
            shortcuts.close();
        }

        // The adapter is attached before setCurrentItem, which needs an adapter to select a page.
        pagerAdapter = new ShortcutPagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        if(editMode)
        {
            actionBar.setTitle("Replace Shortcut");
            pager.setCurrentItem(1);

        }else{
            actionBar.setTitle("Add Shortcut");
            pager.setCurrentItem(0);
        }

        //Setup PagerTitleStrip text size
        PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        // The strip text is 12 density-independent pixels.
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


        // listener detects page change
        pager.setOnPageChangeListener(new PagePositionListener());
        for (int i = 0; i < pagerAdapter.getCount(); i++){

        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shortcut__editor, menu);
        // In edit mode clicks on the delete item go to DeleteShortcutListener, which receives this
        // activity.
        MenuItem delete = menu.findItem(R.id.menu_delete_shortcut);
        if(editMode) {
            delete.setVisible(true);
            delete.setOnMenuItemClickListener(new DeleteShortcutListener(this));


        }else{
            delete.setVisible(false);
            return true;
        }
        return true;
    }

    @Override
    public final void onStart(){
        // Each start requests a redraw of the pager, guarded against a pager that was never
        // assigned.
        if(pager !=null)
        {
            pager.invalidate();
        }
        super.onStart();
    }


    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions map one-to-one onto pager pages.
        pager.setCurrentItem(tab.getPosition());
    }

    /**
     * Unselecting and reselecting a tab need no action.
     */
    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }




}
