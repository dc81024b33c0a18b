/*
 * Plain row data for a picker list: icon, package, class, label.
 */
package app.mediacontroller.ui;

import android.graphics.drawable.Drawable;

public final class PickerEntry {
    public Drawable icon;
    public String packageName;
    public String className;
    public CharSequence label;
}
