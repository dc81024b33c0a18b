/*
 * Lists shortcut activities for the shortcut editor, with navigation entries on top that switch
 * the editor's pager to the applications or features page, plus a remove entry in edit mode.
 * onCreateView sets the labels and a CREATE_SHORTCUT base intent, then either copies the static
 * cache or starts a background loader. cacheItems saves the loaded list and adds the navigation
 * entries, and onItemClick either moves the pager or returns a result intent and finishes.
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

import app.carhome.support.DispatchRunnable;

import zennevik.carhome.shortcuteditor.Shortcut_Editor;

public class ShortcutPickerFragment extends ShortcutListFragment
                                    implements android.widget.AdapterView.OnItemClickListener
{

    /**
     * Holds only the loaded shortcuts; navigation entries are added to each instance's own copy,
     * never to the cache.
     */
    public static ArrayList cachedItems = new ArrayList();
    public static boolean hasCachedItems;
    public boolean editMode;
    public String applicationsLabel;
    public String featuresLabel;
    public String removeLabel;

    public ShortcutPickerFragment()
    {
        editMode = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        // Stored under "edit" and read back in onCreateView(), so both keys must match.
        bundle.putBoolean("edit", editMode);
    }

    @Override
    public final void onStart()
    {
        if(handler != null)
            handler.sendEmptyMessage(100001);
        super.onStart();
    }

    @Override
    public final void cacheItems()
    {
        // Copied before addShortcutEntries runs, so the inserted navigation entries stay out of
        // the cache.
        cachedItems = new ArrayList();
        cachedItems.addAll(items);
        hasCachedItems = true;
        addShortcutEntries();
    }

    // Puts the navigation entries (applications, features and, when editing, remove) at the top of the list
    public final void addShortcutEntries()
    {
        // When detached, nothing is inserted and loaded stays false.
        if(getActivity() == null || getActivity().getResources() == null)
        {
            return;
        } else
        {
            // Insert order when not editing: Features at 0, then Applications at 0, giving
            // [Applications, Features, ...]. When editing: Features at 0, Remove at 0, then
            // Applications at 1, giving [Remove, Applications, Features, ...].
            ShortcutItem chushortcut = new ShortcutItem(getActivity(), featuresLabel, getActivity().getResources().getDrawable(zennevik.carhome.R.drawable.chuicon_96));
            items.add(0, chushortcut);
            int index = 0;
            if(editMode)
            {
                chushortcut = new ShortcutItem(getActivity(), removeLabel, getActivity().getResources().getDrawable(zennevik.carhome.R.drawable.ic_delete));
                items.add(0, chushortcut);
                index = 1;
            }
            chushortcut = new ShortcutItem(getActivity(), applicationsLabel, getActivity().getResources().getDrawable(zennevik.carhome.R.drawable.ic_launcher_application));
            items.add(index, chushortcut);
            loaded = true;
            return;
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // The hosting activity must be a Shortcut_Editor, or this cast throws.
        Shortcut_Editor shortcutedit = (Shortcut_Editor)requireActivity();
        final ShortcutItem item;
        final Intent intent;
        item = (ShortcutItem)items.get((int)id);
        // Navigation entries are recognised by their label text, compared against the labels set
        // in onCreateView().
        if(item.label.equals(applicationsLabel))
        {
            // Page numbers shift by one when the editor is in edit mode, and that flag is read
            // from the activity rather than from this fragment's own editMode.
            int page = 1;
            if(shortcutedit.editMode)
                page = 2;
            shortcutedit.pager.setCurrentItem(page);
            return;
        }
        if(item.label.equals(featuresLabel))
        {
            int page = 2;
            if(shortcutedit.editMode)
                page = 3;
            shortcutedit.pager.setCurrentItem(page);
            return;
        }
        // The remove entry has no component, so its intent is a CREATE_SHORTCUT request flagged
        // with CHU_DELETE; any other item is returned flagged with CHU_SHORTCUT.
        if(item.label.equals(removeLabel))
        {
            intent = item.toLaunchIntent(baseIntent);
            intent.putExtra("CHU_DELETE", true);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
            return;
        } else
        {
            intent = item.toLaunchIntent(baseIntent);
            intent.putExtra("CHU_SHORTCUT", true);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
            return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(zennevik.carhome.R.layout.activity_picker_list, null);
        if(bundle != null)
            editMode = bundle.getBoolean("edit", false);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        titleView.setText("");
        progressBar = (ProgressBar)view.findViewById(zennevik.carhome.R.id.waitBar);
        listView = (ListView)view.findViewById(zennevik.carhome.R.id.pickList);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        baseIntent = new Intent("android.intent.action.CREATE_SHORTCUT", null);
        baseIntent.addCategory("android.intent.category.DEFAULT");
        listView.setOnItemClickListener(this);
        // Set before addShortcutEntries below, which uses them as the entries' labels, and which
        // onItemClick compares against.
        applicationsLabel = "Applications";
        featuresLabel = "CarHome Ultra Features";
        removeLabel = "Remove Shortcut";
        if(hasCachedItems)
        {
            // A fresh copy, so inserting navigation entries leaves cachedItems unchanged.
            items = new ArrayList();
            items.addAll(cachedItems);
            addShortcutEntries();
        } else
        {
            (new Thread(new DispatchRunnable(1, this))).start();
        }
        return view;
    }


}
