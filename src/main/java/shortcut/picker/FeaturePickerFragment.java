/*
 * Builds a fixed list of app features plus a few Google app entries, and returns the picked one to
 * the calling activity. onCreateView inflates the layout and sets the title and a MAIN/LAUNCHER
 * base intent. onStart then rebuilds items from scratch and binds them to the list through a
 * PickerAdapter. Feature entries carry no component, so their result is a CREATE_SHORTCUT intent
 * identified by its extras, while Google entries launch the resolved activity directly.
 */
package shortcut.picker;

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

public class FeaturePickerFragment extends ShortcutListFragment
        implements android.widget.AdapterView.OnItemClickListener
{

    @Override
    public final void onStart()
    {
        // A fresh list on each start, so coming back to the fragment does not add the entries
        // twice.
        items = new ArrayList();
        // Each feature entry has only a label, icon and extras: CHU_FEATURE marks it as a feature
        // and CHU_FEATURE_TYPE holds the number that identifies which feature it is in the
        // returned intent. With no package or class, toLaunchIntent turns it into a
        // CREATE_SHORTCUT intent named by the label.
        ShortcutItem chushortcut = new ShortcutItem(requireActivity(), "Exit CarHome Ultra",
                requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.ic_exit));
        chushortcut.extras = new Bundle();
        chushortcut.extras.putInt("CHU_FEATURE_TYPE", 1);
        chushortcut.extras.putBoolean("CHU_FEATURE", true);
        items.add(chushortcut);
        chushortcut = new ShortcutItem(requireActivity(), "Phone",
                requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.phone));
        chushortcut.extras = new Bundle();
        chushortcut.extras.putInt("CHU_FEATURE_TYPE", 8);
        chushortcut.extras.putBoolean("CHU_FEATURE", true);
        items.add(chushortcut);
        // Direct Dial is added only when the permission is granted. All entries after it shift by one
        // position when it is left out.
        if(androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)
        {
            chushortcut = new ShortcutItem(requireActivity(), "Direct Dial a Contact",
                    requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.directdial));
            chushortcut.extras = new Bundle();
            chushortcut.extras.putInt("CHU_FEATURE_TYPE", 2);
            chushortcut.extras.putBoolean("CHU_FEATURE", true);
            items.add(chushortcut);
        }
        chushortcut = new ShortcutItem(requireActivity(), "Sleep Mode - reduces data use, battery, heat, and wear on the display.",
                requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.sleep));
        chushortcut.extras = new Bundle();
        chushortcut.extras.putInt("CHU_FEATURE_TYPE", 3);
        chushortcut.extras.putBoolean("CHU_FEATURE", true);
        items.add(chushortcut);
        chushortcut = new ShortcutItem(requireActivity(), "Home Launcher - launches your normal home screen.",
                requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.homelauncher));
        chushortcut.extras = new Bundle();
        chushortcut.extras.putInt("CHU_FEATURE_TYPE", 4);
        chushortcut.extras.putBoolean("CHU_FEATURE", true);
        items.add(chushortcut);
        chushortcut = new ShortcutItem(requireActivity(), "Shortcut Popup - opens a popup with customizable shortcut buttons.",
                requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.mc_popup));
        chushortcut.extras = new Bundle();
        chushortcut.extras.putInt("CHU_FEATURE_TYPE", 6);
        chushortcut.extras.putBoolean("CHU_FEATURE", true);
        items.add(chushortcut);
        chushortcut = new ShortcutItem(requireActivity(), "Volume Control - opens the system volume slider.",
                requireActivity().getResources().getDrawable(zennevik.carhome.R.drawable.mc_volume));
        chushortcut.extras = new Bundle();
        chushortcut.extras.putInt("CHU_FEATURE_TYPE", 7);
        chushortcut.extras.putBoolean("CHU_FEATURE", true);
        items.add(chushortcut);
        // Each Google entry is probed with an explicit component. An entry is added only when
        // PackageManager resolves it, and it is built from the first match, so it keeps that
        // activity's package and class and launches it directly.
        try
        {
            PackageManager packagemanager = requireActivity().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage("com.google.android.voicesearch.handsfree");
            intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.handsfree.HandsFreeActivity");
            java.util.List list = packagemanager.queryIntentActivities(intent, 0);
            // An absent component gives an empty list, so the size test, not the catch, is what
            // skips a missing app.
            if(list.size() > 0)
            {
                ResolveInfo resolveinfo = (ResolveInfo)list.get(0);
                chushortcut = new ShortcutItem(requireActivity(), packagemanager, resolveinfo);
                if(chushortcut.extras == null)
                    chushortcut.extras = new Bundle();
                // CHU_APP marks the result as an app launch rather than a feature; the resolved
                // label is then replaced by fixed descriptive text.
                chushortcut.extras.putBoolean("CHU_APP", true);
                chushortcut.label = "Voice Search - send messages, open apps, start navigation, and more with your voice.";
                items.add(chushortcut);
            }
        }
        catch(Exception exception) { }
        try
        {
            PackageManager packagemanager = requireActivity().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage("com.google.android.googlequicksearchbox");
            intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
            java.util.List list = packagemanager.queryIntentActivities(intent, 0);
            if(list.size() > 0)
            {
                ResolveInfo resolveinfo = (ResolveInfo)list.get(0);
                chushortcut = new ShortcutItem(requireActivity(), packagemanager, resolveinfo);
                if(chushortcut.extras == null)
                    chushortcut.extras = new Bundle();
                chushortcut.extras.putBoolean("CHU_APP", true);
                chushortcut.label = "Google Now - See helpful information you need, before you even ask.";
                items.add(chushortcut);
            }
        }
        catch(Exception exception) { }
        try
        {
            PackageManager packagemanager = requireActivity().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage("com.google.android.apps.maps");
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity");
            final java.util.List list = packagemanager.queryIntentActivities(intent, 0);
            if(list.size() > 0)
            {
                ResolveInfo resolveinfo = (ResolveInfo)list.get(0);
                chushortcut = new ShortcutItem(requireActivity(), packagemanager, resolveinfo);
                if(chushortcut.extras == null)
                    chushortcut.extras = new Bundle();
                chushortcut.extras.putBoolean("CHU_APP", true);
                chushortcut.label = "Google Navigation - navigation screen to pick a destination and start Google Nav.";
                items.add(chushortcut);
            }
        }
        catch(Exception exception) { }
        try
        {
            PackageManager packagemanager = requireActivity().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage("com.google.android.googlequicksearchbox");
            intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
            java.util.List list = packagemanager.queryIntentActivities(intent, 0);
            if(list.size() > 0)
            {
                ResolveInfo resolveinfo = (ResolveInfo)list.get(0);
                chushortcut = new ShortcutItem(requireActivity(), packagemanager, resolveinfo);
                if(chushortcut.extras == null)
                    chushortcut.extras = new Bundle();
                chushortcut.extras.putBoolean("CHU_APP", true);
                chushortcut.label = "Google Voice Search - Speak to control your phone. (search, call contacts, send emails, get directions and more)";
                items.add(chushortcut);
            }
        }
        catch(Exception exception) { }
        // With READ_CONTACTS granted and all four Google lookups found, the list holds 7 features
        // plus 4 app entries, 11 in all; without the permission and with no Google app found, it
        // holds 6.
        android.widget.ListAdapter listadapter = new app.carhome.ui.PickerAdapter(requireActivity(), items);
        // listView is assigned in onCreateView(), so this must run after the view has been created.
        listView.setAdapter(listadapter);
        super.onStart();
    }

    /**
     * Uses the row id as the index into items, so the adapter's ids must match list positions. No
     * marker is added here because the chosen item's extras already hold CHU_FEATURE or CHU_APP,
     * and toLaunchIntent copies them.
     */
    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        Intent intent = ((ShortcutItem)items.get((int)id)).toLaunchIntent(baseIntent);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    /**
     * Unlike the other pickers, this does not look up the progress bar and starts no loader, since
     * onStart builds the list synchronously.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(zennevik.carhome.R.layout.activity_picker_list, null);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        titleView.setText("CarHome Ultra Features");
        // Google entries keep this MAIN action and LAUNCHER category with their class name set on
        // top; feature entries get the action replaced.
        baseIntent = new Intent("android.intent.action.MAIN", null);
        baseIntent.addCategory("android.intent.category.LAUNCHER");
        listView = (ListView)view.findViewById(zennevik.carhome.R.id.pickList);
        listView.setOnItemClickListener(this);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        return view;
    }

}
