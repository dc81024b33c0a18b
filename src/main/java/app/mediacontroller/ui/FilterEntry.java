package app.mediacontroller.ui;

import android.graphics.drawable.Drawable;

import app.carhome.ui.IconCanvas;

/**
 * Row model for a filter list, where checked holds the selection. iconCanvas is static and shared
 * by every entry.
 */
public final class FilterEntry {
    public static IconCanvas iconCanvas;
    public Drawable icon;
    public String packageName;
    public String className;
    public CharSequence label;
    public boolean checked;
}
