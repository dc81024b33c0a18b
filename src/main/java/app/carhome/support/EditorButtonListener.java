/*
 * Handles the buttons of the shortcut edit screen, chosen by the mode passed in: 0 opens an image
 * picker, 1 takes the icon and label from the app the shortcut launches, and any other value
 * saves. Modes 0 and 1 leave their results in the activity's sharedIcon and sharedLabel, which the
 * fragment's onResume() shows in place of the edited shortcut's own values. Saving copies those
 * into the edited shortcut, rewrites its database row and finishes the activity with an OK result.
 */
package app.carhome.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;

import zennevik.carhome.CarHome;
import zennevik.carhome.shortcuteditor.Shortcut_Editor;

public final class EditorButtonListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick(); ShortcutEditFragment creates one listener for each of modes
     * 0, 1 and 2.
     */
    public final int mode;
    public final ShortcutEditFragment fragment;

    public EditorButtonListener(ShortcutEditFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Intent pickMedia = new Intent(Intent.ACTION_PICK);
                pickMedia.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                pickMedia.setType("image/*");
                Intent chooser = Intent.createChooser(pickMedia, null);
                // Request code 300 must match the check in ShortcutEditFragment.onActivityResult.
                this.fragment.startActivityForResult(chooser, 300);
                break;
            case 1:
                Shortcut_Editor parentActivity = (Shortcut_Editor) this.fragment.requireActivity();
                // This is the edited shortcut's own intent object, so the flags added below change
                // it in place as well.
                Intent myIntent = parentActivity.editedShortcut.intent;
                ShortcutEntry shortcutEntry = null;
                PackageManager packageManager = parentActivity.getPackageManager();
                // If no activity resolves the intent, shortcutEntry stays null, and the views and
                // shared fields are left untouched.
                ResolveInfo resolveInfo = packageManager.resolveActivity(myIntent, 0);
                if (resolveInfo != null) {
                    shortcutEntry = new ShortcutEntry();
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (shortcutEntry.label == null || shortcutEntry.label.length() == 0) {
                        shortcutEntry.label = activityInfo.loadLabel(packageManager);

                    }

                    // Falls back to the activity's class name when no label could be loaded.
                    if (shortcutEntry.label == null) {
                        shortcutEntry.label = activityInfo.name;
                    }

                    // Find and set the correct icon
                    Drawable resultDrawable = resolveInfo.activityInfo.loadIcon(packageManager);
                    shortcutEntry.icon = CarHome.drawableToBitmap(resultDrawable, parentActivity, false);
                    // An intent with the home category gets no new-task flags; any other target is
                    // started in its own task.
                    if (!myIntent.hasCategory(Intent.CATEGORY_HOME)) {
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                    shortcutEntry.intent = myIntent;
                }
                if (shortcutEntry != null) {
                    this.fragment.iconView.setImageBitmap(shortcutEntry.icon);
                    this.fragment.nameText.setText(shortcutEntry.label);
                    parentActivity.sharedIcon = shortcutEntry.icon;
                    // The shared fields let a later onResume() redraw the chosen icon and label instead
                    // of the original ones.
                    parentActivity.sharedLabel = shortcutEntry.label.toString();
                }
                break;
            default:
                parentActivity = (Shortcut_Editor) this.fragment.requireActivity();
                // On save the label in the text field is always used; the icon is replaced only
                // when mode 0 or 1 has set sharedIcon.
                parentActivity.sharedLabel = this.fragment.nameText.getText().toString();
                if (parentActivity.sharedLabel != null) {
                    parentActivity.editedShortcut.label = parentActivity.sharedLabel;
                }
                if (parentActivity.sharedIcon != null) {
                    parentActivity.editedShortcut.icon = parentActivity.sharedIcon;
                }
                ShortcutStore shortcutStore = new ShortcutStore(parentActivity);
                shortcutStore.open();
                // storeShortcut() inserts with the position as the primary key, so the old row is
                // deleted first to let the new one take the same id.
                shortcutStore.deleteShortcut(parentActivity.editedShortcut.position);
                shortcutStore.storeShortcut(parentActivity.editedShortcut.position, parentActivity.editedShortcut);
                shortcutStore.close();
                Intent result = new Intent();
                result.putExtra("CHU_EDIT_COMPLETED", true);
                parentActivity.setResult(Activity.RESULT_OK, result);
                parentActivity.finish();
                break;
        }
    }
}
