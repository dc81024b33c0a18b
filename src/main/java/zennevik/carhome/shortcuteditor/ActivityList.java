/*
 * Base fragment for picking an app entry from a list of PickerItems. collectItems builds that list
 * in two parts. It first adds the shortcuts named in the host activity's calling intent, where the
 * EXTRA_SHORTCUT_NAME and EXTRA_SHORTCUT_ICON_RESOURCE lists are paired by index. It then adds the
 * components matching baseIntent, sorted by display name. startLoading runs an ActivityLoader on a
 * new thread, handler is an ActivityHandler bound to this fragment, and cacheItems is an empty
 * hook that AppList overrides.
 */
package zennevik.carhome.shortcuteditor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zennevik.carhome.R;

public class ActivityList extends Fragment{
	Thread loaderThread = null;
	ProgressBar progressBar = null;
	public ListView listView = null;
	public TextView titleView = null;

	/**
	 * Marks that items is ready; AppList sets it when it reuses or stores its cache.
	 */
	boolean loaded = false;
	protected ActivityAdapter adapter;	
	protected List items = new ArrayList();
	public Intent baseIntent;
	
	/**
	 * PickerItem.sharedCache is static, so clearing it affects every picker list in the process.
	 */
	public static void clearSharedCache(){
		PickerItem.sharedCache = null;
	}	
		
	private void loadActivities(Intent intent, List dest){

		final PackageManager manager = getActivity().getPackageManager();
		
		List apps;
		
		// Use queryBroadcastReceivers for media button receivers.

		if(intent.getAction().equals("android.intent.action.MEDIA_BUTTON")){
			apps = manager.queryBroadcastReceivers(intent, 0);
		}else{
			apps = manager.queryIntentActivities(intent, 0);
		}

		// Sorting by the label the package manager reports makes the order alphabetical, whatever
		// order the query returned.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
		
		final int count = apps.size();

		for(int i = 0; i < count; i++ ){
			ResolveInfo resolveInfo = (ResolveInfo) apps.get(i);
			
			// Matches are appended after anything dest already holds, so the shortcuts
			// collectItems added first stay at the front.
			dest.add(new PickerItem(getActivity(), manager, resolveInfo));
		}
	}
	
	protected final Handler handler = new ActivityHandler(this);
	
	protected void cacheItems(){};
		
	protected final void startLoading(){
		loaderThread = new Thread(new ActivityLoader(this));
		loaderThread.start();
	}
	
	//loads the shortcuts passed in the calling intent and the activities matching baseIntent.
	protected final List collectItems(){
		// Reads the package manager and calling intent from the host activity, so the fragment
		// must be attached when this runs.
		PackageManager manager = getActivity().getPackageManager();
		final List listItems = new ArrayList();

		// add Shortcuts to the front of the list.
		Intent callingIntent = getActivity().getIntent();
		
		ArrayList<String> shortcutNames = callingIntent.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME);
		ArrayList<Intent.ShortcutIconResource> shortcutIcons = callingIntent.getParcelableArrayListExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		
		// Both extras must be present and of equal length, because names and icons are matched by
		// index; otherwise no shortcut is added.
		if(shortcutNames != null && shortcutIcons != null){
			if(shortcutNames.size() == shortcutIcons.size()){
				for(int i = 0; i < shortcutNames.size(); i++){
					String name = shortcutNames.get(i);
					Drawable icon = null;
					try{
						Intent.ShortcutIconResource res = shortcutIcons.get(i);
						Resources resources = manager.getResourcesForApplication(res.packageName);
						
				        // The resource name is looked up as a full package:type/entry name; when
				        // it is not found getIdentifier returns 0 and getDrawable then throws
				        // NotFoundException.
				        int id = resources.getIdentifier(res.resourceName, null, null);
				        icon = resources.getDrawable(id);

					}catch(PackageManager.NameNotFoundException | Resources.NotFoundException e){}

			        // After a missing package or resource the exception is ignored and icon stays
			        // null; any entry whose PickerItem has no icon is left out of the list.
			        PickerItem app = new PickerItem(getActivity(), name, icon);

			        if(app.icon != null){
			        	listItems.add(app);
			        }
				}
			}
		}
        // Without a baseIntent only the shortcut entries are returned.
        if (baseIntent != null) {
        	this.loadActivities(baseIntent, listItems);
        }
        
        return listItems;
	}

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	        
        View v = inflater.inflate(R.layout.activity_picker_list, null);
        
        titleView = (TextView)v.findViewById(R.id.pickerTitle);
        progressBar = (ProgressBar)v.findViewById(R.id.waitBar);
        listView = (ListView)v.findViewById(R.id.pickList);
        titleView = (TextView)v.findViewById(R.id.pickerTitle);
        
        return v;
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    }

    @Override
    public final void onStop(){
    	// Drops any pending handler messages with what 100000, so none is handled after the
    	// fragment stops.
    	handler.removeMessages(100000);
    	super.onStop();
    }

}
