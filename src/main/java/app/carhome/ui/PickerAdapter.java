/*
 * Feeds the pickers' list and grid views from a raw list whose element type depends on kind.
 * getView inflates a layout for that kind only when the view has no recycled row, then fills the
 * icon and label, plus the checkbox for filters. kind is fixed for the adapter's life, so every
 * recycled row has the layout its kind needs.
 */
package app.carhome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.mediacontroller.ui.FilterEntry;
import app.mediacontroller.ui.PickerEntry;
import shortcut.picker.ShortcutItem;
import zennevik.carhome.R;

/**
 * Adapter for the pickers. kind 0 lists ShortcutItems as icon + label rows, kind 1 lists
 * FilterEntries as rows with a checkbox, kind 2 lists PickerEntries as grid cells.
 */
public class PickerAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * Left mutable and read on each call, so swapping the list and notifying the view shows the
     * new items; elements must match kind or the cast in getView throws ClassCastException.
     */
    public List items;
    public final int kind;

    public PickerAdapter(Context context, List items) {
        // Without a kind the adapter lists ShortcutItems.
        this(context, items, 0);
    }

    public PickerAdapter(Context context, List items, int kind) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.kind = kind;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    // The pickers look items up by row id, so the id is the position
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is reused as is, and every field is set again, so no stale icon,
     * label or check state from an earlier row remains.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any kind other than 1 or 2 falls to the ShortcutItem branch.
        if (kind == 1) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.picker_filter_item, parent, false);
            // The checkbox only shows entry.checked; toggling is up to the list's click handling.
            FilterEntry entry = (FilterEntry) items.get(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(entry.icon);
            ((TextView) convertView.findViewById(R.id.label)).setText(entry.label);
            ((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(entry.checked);
        } else if (kind == 2) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.picker_grid_item, parent, false);
            PickerEntry entry = (PickerEntry) items.get(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(entry.icon);
            ((TextView) convertView.findViewById(R.id.label)).setText(entry.label);
        } else {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.picker_item, parent, false);
            ShortcutItem item = (ShortcutItem) items.get(position);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.label)).setText(item.label);
        }
        // Always non-null, since a missing view is inflated in whichever branch runs.
        return convertView;
    }
}
