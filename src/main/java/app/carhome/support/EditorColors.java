/*
 * Holds the editor's fixed colors as packed ARGB ints parsed from hex strings; each Alt constant
 * is an alias with the same value as its base color.
 */
package app.carhome.support;

import android.graphics.Color;

public interface EditorColors {

    public final static int colorPrimary = Color.parseColor("#202020");
    public final static int colorPrimaryDark = Color.parseColor("#202020");
    public final static int colorSecondary = Color.parseColor("#3a3a3a");
    public final static int colorSecondaryAlt = colorSecondary;
    public final static int colorPrimaryAlt = colorPrimary;
    public final static int colorPrimaryDarkAlt = colorPrimaryDark;
}
