/*
 * Lists the launchable apps (ACTION_MAIN with CATEGORY_LAUNCHER) and returns the tapped one to the
 * caller as the activity result. Loaded items are kept in the static cachedItems, with cacheValid
 * as the flag. Later instances reuse that list instead of starting the loader thread, and
 * clearCachedApps forces a fresh load.
 */
package zennevik.carhome.shortcuteditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

public class AppList extends ActivityList implements AdapterView.OnItemClickListener{

	/**
	 * Static, so the cache is shared by every instance for as long as the process lives.
	 */
	public static boolean cacheValid = false;
	public static List cachedItems = new ArrayList();

	public static void clearCachedApps(){
		cacheValid = false;
		cachedItems.clear();
	}
	
	@Override
	protected final void cacheItems(){
		cachedItems = new ArrayList();
    	// Stores the items list itself, so the cache and this fragment hold one and the same list
    	// object.
    	cachedItems = items;
    	cacheValid = true;
    	loaded = true;
	}
	
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	        
        View v = inflater.inflate(R.layout.activity_picker_list, null);

        titleView = (TextView)v.findViewById(R.id.pickerTitle);
        progressBar = (ProgressBar)v.findViewById(R.id.waitBar);
        
        titleView.setText("");
        
        baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        listView = (ListView)v.findViewById(R.id.pickList);
        listView.setOnItemClickListener(this);

        titleView = (TextView)v.findViewById(R.id.pickerTitle);

        // The list loads unless the home activity is there, finishing and still running.
        if(CarHome.instanceRef == null || !CarHome.instanceRef.get().isFinishing() || !CarHome.instanceRef.get().running){
    		// A valid cache is used at once and marks the list loaded; otherwise the background
    		// loader is started.
    		if(cacheValid){
	        	items = cachedItems;
	        	loaded = cacheValid;
    		}else{
    			this.startLoading();
    		}
    	}
        return v;
    }
    
    @Override
    public final void onStart(){
    	// Posts what 100002 on every start, so the handler gets it each time the fragment starts,
    	// whether items came from the cache or from the loader.
    	this.handler.sendEmptyMessage(100002);
    	super.onStart();
    }

    @Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		// id is used as the index into items, so the adapter's item ids must match list positions;
		// CHU_APP is added to mark the result as an app pick.
		Intent newIntent = ((PickerItem)items.get((int)id)).toIntent(this.baseIntent);
		newIntent.putExtra("CHU_APP", true);
        this.getActivity().setResult(Activity.RESULT_OK, newIntent);
		this.getActivity().finish();
	}

}
