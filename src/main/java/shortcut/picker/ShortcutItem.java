/*
 * Holds one entry of a picker list and turns it into the intent returned to the caller. An entry
 * has a label, an icon, optional extras and, for a resolved activity, its package and class names.
 * One constructor takes a fixed label and drawable, and the other reads label and icon from a
 * ResolveInfo; both draw the icon through a shared IconCanvas.
 */
package shortcut.picker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.carhome.support.CarHomeUtils;

public final class ShortcutItem
{

    /**
     * Created lazily by the first constructor call at the platform app icon size and then reused
     * by every item, so all icons share that size.
     */
    public static app.carhome.ui.IconCanvas iconCreator;
    public Bundle extras;
    public Drawable icon;
    public CharSequence label;
    public String packageName;
    public String className;
    /**
     * With both names set, the copy becomes an explicit launch of that class; otherwise its action
     * becomes CREATE_SHORTCUT with the label as the shortcut name. Extras are added in both cases,
     * e.g. a feature entry on a MAIN/LAUNCHER base yields a CREATE_SHORTCUT intent that still
     * carries the LAUNCHER category.
     */
    public Intent toLaunchIntent(Intent baseIntent)
    {
        Intent intent = new Intent(baseIntent);
        if(packageName != null && className != null)
        {
            intent.setClassName(packageName, className);
            if(extras != null)
                intent.putExtras(extras);
        } else
        {
            intent.setAction("android.intent.action.CREATE_SHORTCUT");
            intent.putExtra("android.intent.extra.shortcut.NAME", label);
            if(extras != null)
                intent.putExtras(extras);
        }
        return intent;
    }

    public ShortcutItem()
    {
    }

    public ShortcutItem(FragmentActivity activity, CharSequence text, Drawable drawable)
    {
        label = text;
        try
        {
            if(iconCreator == null)
            {
                Resources resources = activity.getResources();
                int iconSize = (int)resources.getDimension(android.R.dimen.app_icon_size);
                iconCreator = new app.carhome.ui.IconCanvas(iconSize, iconSize, resources.getDisplayMetrics(), 1);
            }
            // Any failure while rendering is logged and leaves icon null.
            icon = iconCreator.render(drawable);
        }
        catch(Exception exception)
        {
            CarHomeUtils.logException(exception);
        }
    }
    public ShortcutItem(FragmentActivity activity, PackageManager packagemanager, ResolveInfo resolveinfo)
    {
        label = resolveinfo.loadLabel(packagemanager);
        if(label == null && resolveinfo.activityInfo != null)
            label = resolveinfo.activityInfo.name;
        try
        {
            if(iconCreator == null)
            {
                Resources resources = activity.getResources();
                int iconSize = (int)resources.getDimension(android.R.dimen.app_icon_size);
                iconCreator = new app.carhome.ui.IconCanvas(iconSize, iconSize, resources.getDisplayMetrics(), 1);
            }
            icon = iconCreator.render(resolveinfo.loadIcon(packagemanager));
        }
        catch(Exception exception)
        {
            CarHomeUtils.logException(exception);
        }
        packageName = resolveinfo.activityInfo.applicationInfo.packageName;
        className = resolveinfo.activityInfo.name;
    }
}
