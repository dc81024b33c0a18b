package shortcut.picker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.carhome.support.ShortcutEditFragment;

import zennevik.carhome.shortcuteditor.Shortcut_Editor;

/**
 * Pages of the shortcut editor: shortcuts, applications and features, with the edit page in
 * front of them in edit mode.
 */
public final class ShortcutPagerAdapter extends FragmentPagerAdapter
{

    public final Shortcut_Editor editor;

    public ShortcutPagerAdapter(Shortcut_Editor editor, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.editor = editor;
    }

    @Override
    public final int getCount()
    {
        // The edit page adds one page in front of the three pickers.
        return editor.editMode ? 4 : 3;
    }

    @Override
    public final Fragment getItem(int position)
    {
        // In edit mode page 0 is the edit page and the pickers move up by one.
        if(editor.editMode)
            position--;
        // After the shift, edit mode maps page 0 to -1 (edit) and page 1 to 0 (shortcuts); without
        // edit mode -1 never occurs.
        switch(position)
        {
            case -1:
                return new ShortcutEditFragment();
            case 0:
                ShortcutPickerFragment shortcutPicker = new ShortcutPickerFragment();
                // The shortcut picker is told the same edit mode as the editor.
                shortcutPicker.editMode = editor.editMode;
                return shortcutPicker;
            case 1:
                return new AppPickerFragment();
            // Position 2, the last picker page.
            default:
                return new FeaturePickerFragment();
        }
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // Same shift as getItem, so each title matches its page.
        if(editor.editMode)
            position--;
        switch(position)
        {
            case -1:
                return "Edit";
            case 0:
                return "Shortcuts";
            case 1:
                return "Applications";
            default:
                return "Features";
        }
    }
}
