/*
 * Shows the launchable apps as a pick list and returns the chosen one to the calling activity.
 * onCreateView wires up the views with a MAIN/LAUNCHER base intent. It then either reuses the
 * static cache filled by an earlier instance or starts a background thread running a
 * DispatchRunnable. cacheItems, reached through the base class's showShortcuts, stores the list in
 * the static fields, and onItemClick turns the chosen item into a launch intent and finishes the
 * activity.
 */
package shortcut.picker;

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

import app.carhome.support.DispatchRunnable;

public class AppPickerFragment extends ShortcutListFragment
        implements android.widget.AdapterView.OnItemClickListener
{

    /**
     * Static, so the cache outlives this fragment and is shared by every instance in the process.
     */
    public static List cachedApps = new ArrayList();
    public static boolean appsLoaded;

    @Override
    public final void onStart()
    {
        handler.sendEmptyMessage(100002);
        super.onStart();
    }

    @Override
    public final void cacheItems()
    {
        // Stores the same list object, not a copy, so later changes to items also change
        // cachedApps.
        cachedApps = items;
        appsLoaded = true;
        loaded = true;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // The item is looked up by row id, not by position. The result carries CHU_APP=true
        // and RESULT_OK.
        Intent intent = ((ShortcutItem)items.get((int)id)).toLaunchIntent(baseIntent);
        intent.putExtra("CHU_APP", true);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(zennevik.carhome.R.layout.activity_picker_list, null);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        progressBar = (ProgressBar)view.findViewById(zennevik.carhome.R.id.waitBar);
        titleView.setText("");
        baseIntent = new Intent("android.intent.action.MAIN", null);
        baseIntent.addCategory("android.intent.category.LAUNCHER");
        listView = (ListView)view.findViewById(zennevik.carhome.R.id.pickList);
        listView.setOnItemClickListener(this);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        if(appsLoaded)
        {
            items = cachedApps;
            loaded = true;
        } else
        {
            (new Thread(new DispatchRunnable(1, this))).start();
        }
        return view;
    }


}
