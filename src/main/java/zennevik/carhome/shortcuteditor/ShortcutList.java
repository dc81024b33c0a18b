/*
 * Shows a picker list of the shortcut entries loaded by the base list, with extra entries for
 * applications, ultra features and, in edit mode, shortcut removal placed at the top. The loaded
 * entries are copied into static fields before the extra entries are added. Later views rebuild
 * from that copy instead of loading again. A click on an extra entry either moves the host
 * editor's pager to another page or finishes the host activity with a result intent flagged as a
 * delete or a new shortcut.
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

public class ShortcutList extends ActivityList implements AdapterView.OnItemClickListener {

    /**
     * Static, so the snapshot is shared by every instance of this list and outlives the view that
     * saved it.
     */
    static public boolean snapshotSaved = false;
    static public List<PickerItem> savedItems = new ArrayList<PickerItem>();

    /**
     * After this, the next onCreateView finds no snapshot and calls startLoading again.
     */
    static public void clearSnapshot() {
        snapshotSaved = false;
        savedItems.clear();
    }

    protected boolean editMode = false;

    protected String applicationsTitle;
    protected String ultraFeaturesTitle;
    protected String removeTitle;

    /**
     * Inserts in an order that gives [Applications, Ultra, ...] normally, and in edit mode
     * [Remove, Applications, Ultra, ...]: Ultra goes to 0, Remove pushes it to 1, then
     * Applications goes in at index 1.
     */
    private void addSpecialItems() {
        int index = 0;
        // Without an activity no entries are added and loaded stays unchanged.
        if (getActivity() == null || getActivity().getResources() == null) {
            return;
        } else {
            PickerItem ultraItem = new PickerItem(getActivity(), ultraFeaturesTitle, getActivity().getResources().getDrawable(
                    R.drawable.chuicon_96));
            items.add(0, ultraItem);

            if (editMode) {
                PickerItem deleteItem = new PickerItem(getActivity(), removeTitle, getActivity().getResources()
                        .getDrawable(R.drawable.ic_delete));
                items.add(0, deleteItem);
                index = 1;
            }

            PickerItem appItem = new PickerItem(getActivity(), applicationsTitle, getActivity().getResources().getDrawable(
                    R.drawable.ic_launcher_application));
            items.add(index, appItem);
            loaded = true;
        }
    }

    @Override
    protected final void cacheItems() {
        // Assigning a new list leaves any list taken from the old savedItems untouched, and the
        // copy is made before the extra entries are added.
        savedItems = new ArrayList<PickerItem>();
        savedItems.addAll(items);
        snapshotSaved = true;
        addSpecialItems();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.activity_picker_list, null);

        // Restored before addSpecialItems runs, so the Remove entry appears after recreation as
        // well.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("edit", false);
        }

        titleView = (TextView) rv.findViewById(R.id.pickerTitle);
        titleView.setText("");
        progressBar = (ProgressBar) rv.findViewById(R.id.waitBar);
        listView = (ListView) rv.findViewById(R.id.pickList);
        titleView = (TextView) rv.findViewById(R.id.pickerTitle);

        baseIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
        baseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        listView.setOnItemClickListener(this);
        // These titles must be set before addSpecialItems, because onItemClick finds the extra
        // entries by comparing labels with them.
        applicationsTitle = "Applications";
        ultraFeaturesTitle = "CarHome Ultra Features";
        removeTitle = "Remove Shortcut";

        CarHome ch = CarHome.getInstance();
        // The list loads unless the home activity is there, finishing and in widget mode.
        if (ch == null || !ch.isFinishing() || !ch.widgetMode) {
            if (ShortcutList.snapshotSaved) {
                // Copying keeps the extra entries added next out of the shared snapshot.
                items = new ArrayList<PickerItem>();
                items.addAll(ShortcutList.savedItems);
                addSpecialItems();
            } else {
                startLoading();
            }
        }

        return rv;
    }

    @Override
    public final void onDestroy() {
        handler.sendEmptyMessage(100001);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle b) {
        // Same key that onCreateView reads back.
        b.putBoolean("edit", editMode);
        super.onSaveInstanceState(b);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Shortcut_Editor editor = (Shortcut_Editor) getActivity();
        // Entries are matched by label, so a loaded entry whose label equals one of the titles is
        // handled as that extra entry.
        PickerItem p = (PickerItem) items.get((int) id);
        if (p.label.equals(applicationsTitle)) {
            // In edit mode every target page is one index higher than in normal mode.
            if (editor.editMode) {
                editor.pager.setCurrentItem(2);
            } else {
                editor.pager.setCurrentItem(1);
            }
            return;
        } else if (p.label.equals(ultraFeaturesTitle)) {
            if (editor.editMode) {
                editor.pager.setCurrentItem(3);
            } else {
                editor.pager.setCurrentItem(2);
            }
            return;
        } else if (p.label.equals(removeTitle)) {
            Intent i = p.createIntent(baseIntent);
            // The CHU_DELETE extra tells the caller to remove the shortcut; an ordinary entry gets
            // CHU_SHORTCUT instead.
            i.putExtra("CHU_DELETE", true);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
           return;           
        } 
        Intent i = p.createIntent(baseIntent);
            i.putExtra("CHU_SHORTCUT", true);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
    }

}
