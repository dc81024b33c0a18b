/*
 * Base fragment for the picker pages, holding the list, title and progress views, the base intent,
 * the item list and a loaded flag. It owns a MessageHandler built around itself. showShortcuts
 * runs the cacheItems hook and then sends message 100000, and onStop removes any pending 100000 so
 * none is delivered after the fragment stops.
 */
package shortcut.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.carhome.callbacks.MessageHandler;

public class ShortcutListFragment extends Fragment
{

    public final MessageHandler handler;
    public ProgressBar progressBar;
    public ListView listView;
    public TextView titleView;
    public Intent baseIntent;
    public boolean loaded;
    public List items;

    public ShortcutListFragment()
    {
        // Created in the constructor, so subclasses can post to it from any lifecycle method.
        handler = new MessageHandler(7, this);
        progressBar = null;
        listView = null;
        titleView = null;
        loaded = false;
        // Starts as an empty list rather than null; subclasses may replace it.
        items = new ArrayList();
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public final void onStop()
    {
        handler.removeMessages(100000);
        super.onStop();
    }

    /**
     * Empty hook run by showShortcuts before the message is sent; subclasses override it to keep
     * the loaded items.
     */
    public void cacheItems()
    {
    }

    /**
     * Called by the loader thread when items are filled: keeps them and asks the handler to show
     * them.
     */
    public void showShortcuts()
    {
        cacheItems();
        handler.sendEmptyMessage(100000);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(zennevik.carhome.R.layout.activity_picker_list, null);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        progressBar = (ProgressBar)view.findViewById(zennevik.carhome.R.id.waitBar);
        listView = (ListView)view.findViewById(zennevik.carhome.R.id.pickList);
        titleView = (TextView)view.findViewById(zennevik.carhome.R.id.pickerTitle);
        return view;
    }

}
