/*
 * Builds a list that starts with custom entries given as parallel name and icon-resource lists in
 * the launching intent. These are followed by the activities, or for the media button action the
 * broadcast receivers, that match a target intent, sorted by display label. Both kinds become
 * ShortcutItem rows with icons drawn through one shared IconCanvas, and a PickerAdapter shows
 * them. A tap builds a result from a copy of the target intent: component rows name their package
 * and class, and custom rows become a shortcut-creation request carrying the label, after which
 * the activity finishes.
 */
package zennevik.picker;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.carhome.ui.IconCanvas;
import app.carhome.ui.PickerAdapter;
import shortcut.picker.ShortcutItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zennevik.carhome.R;

/**
 * This is the item picker. It lists custom shortcut entries passed in the extras and the
 * components that match the target intent, and returns an intent for the picked one.
 */
public class ActivityPicker extends ListActivity {
    /**
     * Header text, taken from EXTRA_TITLE, or "Pick" when that extra is absent.
     */
    public String title;

    /**
     * Holds the rows in the order they were added; onListItemClick reads them back from its items
     * by list position.
     */
    public PickerAdapter adapter;
    /**
     * Used both to query matching components and as the base of each result intent; both branches
     * below set it before anything reads it.
     */
    public Intent targetIntent;

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        Intent me = getIntent();
        // A missing EXTRA_INTENT, or one that is not an Intent, falls through to the default
        // filter below.
        Parcelable result = me.getParcelableExtra(Intent.EXTRA_INTENT);
        if(result instanceof Intent) {
        	targetIntent = (Intent)result;
        }
        else {
        	// by default, we look for any activity that responds to the main action.
        	targetIntent = new Intent(Intent.ACTION_MAIN,null);
        	targetIntent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        if(me.hasExtra(Intent.EXTRA_TITLE)) {
        	title = me.getStringExtra(Intent.EXTRA_TITLE);
        }
        else {
        	title = "Pick";
        }
        
        TextView titleView = (TextView) findViewById(R.id.pickerTitle);
        titleView.setText(title);
        PackageManager pm=getPackageManager();
        ArrayList<ShortcutItem>items=new ArrayList<ShortcutItem>();

        // load up any custom entries
        Intent intent=getIntent();
        // Names and icon resources are parallel lists, so entry i takes name i and icon i; a
        // missing list or a size mismatch skips every custom entry.
        ArrayList<String> extras=intent.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME); 
        ArrayList<Intent.ShortcutIconResource> icons=intent.getParcelableArrayListExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE); 
        if(extras!=null && icons != null && extras.size()==icons.size()) {
        	for(int i=0;i<extras.size();i++) {
        		String name=extras.get(i);
        		Drawable icon=null;
        		try {
					// A missing icon package or resource leaves icon null, and the entry is still
					// added with whatever the icon canvas draws for null.
					Intent.ShortcutIconResource btnIcon=icons.get(i);
					// The icon is looked up in the resources of the package that owns it, not in
					// this app's own resources.
					Resources res=pm.getResourcesForApplication(btnIcon.packageName);
					// With a null type and package, getIdentifier needs resourceName in its full
					// package:type/name form; an unresolved name yields 0, and getDrawable then
					// throws NotFoundException, which is caught below.
					icon = res.getDrawable(res.getIdentifier(btnIcon.resourceName,null,null));
				} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
					// keep the entry without an icon
				}              
        		ShortcutItem app = new ShortcutItem();
        		app.label = name;
        		// The static iconCreator is built on first need, sized square to the platform app
        		// icon dimension, and is then reused by later items and picker instances; the same
        		// check appears in the component loop, so either loop may create it first.
        		if(ShortcutItem.iconCreator == null) {
        			Resources resources = getResources();
        			int iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
        			ShortcutItem.iconCreator = new IconCanvas(iconSize, iconSize, resources.getDisplayMetrics(), 0);
        		}
        		app.icon = ShortcutItem.iconCreator.render(icon);
        		items.add(app);
        	}
        }
        
        // Now load the optional target filter.
        if(targetIntent != null) {
        	List<ResolveInfo> pkgAppsList;
        	PackageManager packageManager = getPackageManager();
        	// Media button handlers are receivers, so they are queried as broadcast receivers
        	// rather than as activities.
        	if(Intent.ACTION_MEDIA_BUTTON.equals(targetIntent.getAction())) {
        		pkgAppsList = packageManager.queryBroadcastReceivers(targetIntent, 0);
        	}
        	else {
        		pkgAppsList = packageManager.queryIntentActivities(targetIntent, 0);
        	}
        	// Sorts in place by each match's label, so component rows appear in alphabetical order
        	// after the custom rows.
        	Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(packageManager));
        	for(int i = 0, len = pkgAppsList.size();i<len;i++) {
         	   ResolveInfo info = pkgAppsList.get(i);
         	   ShortcutItem app = new ShortcutItem();
         	   app.label = info.loadLabel(packageManager);
         	   // Falls back to the component class name when no label loads.
         	   if(app.label == null && info.activityInfo != null) {
         		   app.label = info.activityInfo.name;
         	   }
         	   if(ShortcutItem.iconCreator == null) {
         		   Resources resources = getResources();
         		   int iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
         		   ShortcutItem.iconCreator = new IconCanvas(iconSize, iconSize, resources.getDisplayMetrics(), 0);
         	   }
         	   app.icon = ShortcutItem.iconCreator.render(info.loadIcon(packageManager));
         	   // Package and class are set only for component rows; custom rows leave them null,
         	   // which is how onListItemClick tells the two kinds apart.
         	   app.packageName = info.activityInfo.applicationInfo.packageName;
         	   app.className = info.activityInfo.name;
         	   items.add(app);
        	}
        }        
        // Custom entries come first, so when any exist, list position 0 is the first custom entry.
        adapter=new PickerAdapter(this,items);        
        setListAdapter(adapter);
    }
    
    @Override
	public final void onListItemClick(ListView list,View v,
                                int position,long id) {
        ShortcutItem app=(ShortcutItem) adapter.items.get(position);
        // Copies the target intent so its action, categories and extras carry into the result
        // without altering the filter itself.
        Intent intent=new Intent(targetIntent);
        if(app.packageName != null && app.className != null) {
        	intent.setClassName(app.packageName, app.className);
        }
        else {
        	// custom entries are returned as shortcut requests
        	intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
        	// The label alone identifies which custom entry was picked; its icon is not returned.
        	intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.label);
        }
        // The caller receives the built intent with RESULT_OK, and the picker closes after a
        // single pick.
        setResult(RESULT_OK,intent);
        finish();
    }    
}
