/*
 * Lists the app's own features plus a few optional activities from other installed apps, and
 * returns the tapped entry's intent as the activity result. onStart rebuilds items from scratch on
 * every start. It adds the fixed feature entries tagged with CHU_FEATURE and a CHU_FEATURE_TYPE
 * number, the contact-dial entry only when READ_CONTACTS is granted, and then up to four entries
 * found by explicit package and class name and tagged CHU_APP. This class does not call
 * startLoading; the list is built on the UI thread and bound to a new ActivityAdapter directly.
 */
package zennevik.carhome.shortcuteditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennevik.carhome.R;

public class FeatureList extends ActivityList implements AdapterView.OnItemClickListener{

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	        
        View v = inflater.inflate(R.layout.activity_picker_list, null);

        titleView = (TextView)v.findViewById(R.id.pickerTitle);
        
        titleView.setText("CarHome Ultra Features");
        
        // baseIntent is the intent handed to PickerItem.toIntent when an entry is tapped.
        baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        listView = (ListView)v.findViewById(R.id.pickList);
        listView.setOnItemClickListener(this);

        titleView = (TextView)v.findViewById(R.id.pickerTitle);

        return v;
    }
    
    @Override
    public final void onStart(){
    	

    	// A new list on each start stops entries from being duplicated when the fragment returns,
    	// and lets a newly granted contacts permission add the dial entry.
    	items = new ArrayList();

    	PickerItem exit = new PickerItem(getActivity(), "Exit CarHome Ultra", getActivity().getResources().getDrawable(R.drawable.ic_exit));
 
    	// Each feature gets its own Bundle with CHU_FEATURE set to true and a distinct
    	// CHU_FEATURE_TYPE; the values in use are 1, 2, 3, 4, 6, 7 and 8.
    	exit.extras = new Bundle();
    	exit.extras.putInt("CHU_FEATURE_TYPE", 1);
    	exit.extras.putBoolean("CHU_FEATURE", true);

    	items.add(exit);
    	
    	PickerItem phone = new PickerItem(getActivity(), "Phone", getActivity().getResources().getDrawable(R.drawable.phone));

    	phone.extras = new Bundle();
    	phone.extras.putInt("CHU_FEATURE_TYPE", 8);
    	phone.extras.putBoolean("CHU_FEATURE", true);

    	items.add(phone);

		// Without contact access the dial entry is left out, and every later entry moves up one
		// position.
		if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED) {
			PickerItem dddial = new PickerItem(getActivity(), "Direct Dial a Contact", getActivity().getResources().getDrawable(R.drawable.directdial));
			dddial.extras = new Bundle();
			dddial.extras.putInt("CHU_FEATURE_TYPE", 2);
			dddial.extras.putBoolean("CHU_FEATURE", true);
			items.add(dddial);
		}

    	PickerItem sleep = new PickerItem(getActivity(), "Sleep Mode - reduces data use, battery, heat, and wear on the display.", getActivity().getResources().getDrawable(R.drawable.sleep));

    	sleep.extras = new Bundle();
    	sleep.extras.putInt("CHU_FEATURE_TYPE", 3);
    	sleep.extras.putBoolean("CHU_FEATURE", true);

    	items.add(sleep);
    	
    	PickerItem homeLauncher = new PickerItem(getActivity(), "Home Launcher - launches your normal home screen.", getActivity().getResources().getDrawable(R.drawable.homelauncher));

    	homeLauncher.extras = new Bundle();
    	homeLauncher.extras.putInt("CHU_FEATURE_TYPE", 4);
    	homeLauncher.extras.putBoolean("CHU_FEATURE", true);

    	items.add(homeLauncher);
    	
    	PickerItem shortcutPopup = new PickerItem(getActivity(), "Shortcut Popup - opens a popup with customizable shortcut buttons.", getActivity().getResources().getDrawable(R.drawable.mc_popup));

    	shortcutPopup.extras = new Bundle();
    	shortcutPopup.extras.putInt("CHU_FEATURE_TYPE", 6);
    	shortcutPopup.extras.putBoolean("CHU_FEATURE", true);

    	items.add(shortcutPopup);

    	PickerItem volumePopup = new PickerItem(getActivity(), "Volume Control - opens the system volume slider.", getActivity().getResources().getDrawable(R.drawable.mc_volume));

    	volumePopup.extras = new Bundle();
    	volumePopup.extras.putInt("CHU_FEATURE_TYPE", 7);
    	volumePopup.extras.putBoolean("CHU_FEATURE", true);

    	items.add(volumePopup);   	

    	// Handsfree Speech Intent
    	
    	try{
		    // Each lookup below names one explicit component; an empty query result or any
		    // exception skips that entry without a message, so the list length depends on what is
		    // installed.
		    final PackageManager pm = getActivity().getPackageManager();
		    Intent intent = new Intent();
		    intent.setPackage("com.google.android.voicesearch.handsfree");
		    intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.handsfree.HandsFreeActivity");
		    
		    List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		    if(matches.size() > 0){
		    	ResolveInfo match = matches.get(0);
			    PickerItem app = new PickerItem(getActivity(), pm, match);
			    
			    // A Bundle is created only when the item has none, so any extras it already holds
			    // are kept and CHU_APP is added alongside them.
			    if(app.extras == null){
			    	app.extras = new Bundle();
			    }
			    
			    app.extras.putBoolean("CHU_APP", true);
			    app.description = "Voice Search - send messages, open apps, start navigation, and more with your voice.";
			    items.add(app);
		    }
		    
    	}catch(Exception e){}

    	// Google Now App Intent
    	
    	    	try{
		    final PackageManager pm = getActivity().getPackageManager();
		    Intent intent = new Intent();
		    intent.setPackage("com.google.android.googlequicksearchbox");
		    intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
		    
		    List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		    if(matches.size() > 0){
		    	ResolveInfo match = matches.get(0);
			    PickerItem app = new PickerItem(getActivity(), pm, match);
			    
			    if(app.extras == null){
			    	app.extras = new Bundle();
			    }
			    
			    app.extras.putBoolean("CHU_APP", true);
			    app.description = "Google Now - See helpful information you need, before you even ask.";
			    items.add(app);
		    }
		    
    	}catch(Exception e){}    	

    	
    	// Google Nav Intent
    	
    	
    	try{
		    // Each optional entry has its own try block, so a failure in one lookup does not stop
		    // the ones after it.
		    final PackageManager pm = getActivity().getPackageManager();
		    Intent intent = new Intent();
		    intent.setPackage("com.google.android.apps.maps");
		    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity");
		    
		    List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		    if(matches.size() > 0){
		    	ResolveInfo match = matches.get(0);
			    PickerItem app = new PickerItem(getActivity(), pm, match);
			    
			    if(app.extras == null){
			    	app.extras = new Bundle();
			    }
			    
			    app.extras.putBoolean("CHU_APP", true);
			    app.description = "Google Navigation - navigation screen to pick a destination and start Google Nav.";
			    items.add(app);
		    }
		    
    	}catch(Exception e){}
    	
    	// Google Voice Search
    	
    	try{
		    final PackageManager pm = getActivity().getPackageManager();
		    Intent intent = new Intent();
		    intent.setPackage("com.google.android.googlequicksearchbox");
		    intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
		    
		    List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		    if(matches.size() > 0){
		    	ResolveInfo match = matches.get(0);
			    PickerItem app = new PickerItem(getActivity(), pm, match);
			    
			    if(app.extras == null){
			    	app.extras = new Bundle();
			    }
			    
			    app.extras.putBoolean("CHU_APP", true);
			    app.description = "Google Voice Search - Speak to control your phone. (search, call contacts, send emails, get directions and more)";
			    items.add(app);
		    }
		    
    	}catch(Exception e){}

    	
    	// The adapter is built after every entry has been added, so list positions follow the
    	// order of the additions above.
    	adapter = new ActivityAdapter(this.getActivity(), items);

        listView.setAdapter(adapter);
    	
        
    	super.onStart();
    }

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		// id is used as the index into items, which matches positions in the adapter built in
		// onStart; unlike AppList, no extra is added to the returned intent here.
		Intent newIntent = ((PickerItem)items.get((int)id)).toIntent(this.baseIntent);

        this.getActivity().setResult(Activity.RESULT_OK, newIntent);
		this.getActivity().finish();
	}

}
