/*
 * Fits the home screen's bars and panels inside the area left free by the system bars and any
 * display cutout. For each side it takes the larger of the system bar inset and the cutout's safe
 * inset, and applies it as a margin. Mode 1 sets only the top bar's top margin and the bottom
 * bar's bottom margin. Any other mode also adjusts the side panel, shortcut pager and action bar,
 * and covers the cutout widths on the left and right with black filler views. viewAuxLeft and
 * viewAuxRight keep those fillers so the next dispatch can remove them before adding new ones.
 */
package app.carhome.support;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RelativeLayout;

import java.util.WeakHashMap;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    
    public final CarHome home;
    /**
     * 1 selects the top and bottom bar layout; every other value selects the full side layout.
     */
    public final int mode;
    /**
     * Filler from an earlier dispatch; the field keeps its reference after removal even when no
     * new filler replaces it.
     */
    public View viewAuxLeft;
    public View viewAuxRight;
    
    public InsetsListener(CarHome home, int mode) {
        this.home = home;
        this.mode = mode;
    }
    
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // system bar insets
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Null when the window has no cutout, in which case all four safe insets stay 0.
        DisplayCutoutCompat displayCutout = windowInsets.getDisplayCutout();
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        if (displayCutout != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            int safeInsetBottom = 0;
            // Safe insets are read only on API 28 and newer; on older versions they stay 0 and
            // only the system bar insets count.
            if (sdkVersion >= Build.VERSION_CODES.P) {
                safeInsetBottom = displayCutout.getSafeInsetBottom();
            }
            int safeInsetTop = 0;
            if (sdkVersion >= Build.VERSION_CODES.P) {
                safeInsetTop = displayCutout.getSafeInsetTop();
            }
            int safeInsetLeft = 0;
            if (sdkVersion >= Build.VERSION_CODES.P) {
                safeInsetLeft = displayCutout.getSafeInsetLeft();
            }
            int safeInsetRight = 0;
            if (sdkVersion >= Build.VERSION_CODES.P) {
                safeInsetRight = displayCutout.getSafeInsetRight();
            }
            bottom = safeInsetBottom;
            top = safeInsetTop;
            left = safeInsetLeft;
            right = safeInsetRight;
        }
        // Each side keeps the larger value: a top cutout of 80 px under a 63 px status bar gives a
        // top margin of 80.
        int marginTop = top > insets.top ? top : insets.top;
        int marginBottom = bottom > insets.bottom ? bottom : insets.bottom;
        int marginLeft = insets.left > left ? insets.left : left;
        int marginRight = insets.right > right ? insets.right : right;
        if(mode == 1) {
            // These casts need each view's layout params to be MarginLayoutParams, otherwise they
            // throw ClassCastException.
            MarginLayoutParams mol = (MarginLayoutParams) home.topBar.getLayoutParams();
            mol.topMargin = marginTop;
            home.topBar.setLayoutParams(mol);
            mol = (MarginLayoutParams) home.bottomBar.getLayoutParams();
            mol.bottomMargin = marginBottom;
            home.bottomBar.setLayoutParams(mol);
        }
        else {
            MarginLayoutParams mol = (MarginLayoutParams) home.topBar.getLayoutParams();
            mol.leftMargin = marginLeft;
            mol.topMargin = marginTop;
            mol.rightMargin = marginRight;
            home.topBar.setLayoutParams(mol);

            View edgeView = home.findViewById(R.id.sidePanel);
            mol = (MarginLayoutParams) edgeView.getLayoutParams();
            mol.leftMargin = marginLeft;
            mol.bottomMargin = marginBottom;
            edgeView.setLayoutParams(mol);

            edgeView = home.findViewById(R.id.shortcutPager);
            mol = (MarginLayoutParams) edgeView.getLayoutParams();
            mol.rightMargin = marginRight;
            edgeView.setLayoutParams(mol);

            edgeView = home.findViewById(R.id.actionBar);
            mol = (MarginLayoutParams) edgeView.getLayoutParams();
            mol.rightMargin = marginRight;
            mol.bottomMargin = marginBottom;
            edgeView.setLayoutParams(mol);

            // black filler views over the cutout areas at the sides, replacing the last dispatch's
            ((RelativeLayout) home.mainLayout).removeView(viewAuxLeft);
            ((RelativeLayout) home.mainLayout).removeView(viewAuxRight);
            // The filler width is the cutout's safe inset, not the margin, so a 48 px system bar
            // on the left with no cutout shifts the panels but adds no filler.
            if (left > 0) {
                viewAuxLeft = new View(home);
                viewAuxLeft.setBackgroundColor(Color.BLACK);
                viewAuxLeft.setId(View.generateViewId());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(left, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                RelativeLayout main = (RelativeLayout) home.mainLayout;
                main.addView(viewAuxLeft, lp);
            }
            if (right > 0) {
                viewAuxRight = new View(home);
                viewAuxRight.setBackgroundColor(Color.BLACK);
                viewAuxRight.setId(View.generateViewId());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(right, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                RelativeLayout main = (RelativeLayout) home.mainLayout;
                main.addView(viewAuxRight, lp);
            }
        }
        // Returns CONSUMED rather than the incoming insets, so child views do not receive the
        // original insets from this listener.
        return WindowInsetsCompat.CONSUMED;
    }
}
