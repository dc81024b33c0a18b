/*
 * Supplies the outline of the view stored at construction and ignores the view argument. Kinds 0
 * and 1 treat that view as an ImageFilterButton with rounded corners, and any other kind treats it
 * as a Chip.
 */
package view.effects;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.utils.widget.ImageFilterButton;

import com.google.android.material.chip.Chip;

public final class ButtonOutlineProvider extends ViewOutlineProvider {
    public final View v;
    public final int kind;

    public ButtonOutlineProvider(int kind, View v) {
        super();
        this.kind=kind;
        this.v = v;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (kind==1){
            ImageFilterButton iv = (ImageFilterButton) v;
            outline.setRoundRect(0, 0, iv.getWidth(), iv.getHeight(), iv.q);
        }else if (kind==0) {
            ImageFilterButton iv = (ImageFilterButton) v;
            int w = iv.getWidth();
            int h = iv.getHeight();
            // p is scaled by half the shorter side: a 200×100 button with p 0.5 gets r = 100 × 0.5
            // / 2 = 25.
            float r = iv.p;
            r = Math.min(w, h) * r / 2;
            outline.setRoundRect(0, 0, w, h, r);
        } else {
            Chip iv = (Chip)v;
            if (iv.o != null) {
                iv.o.getOutline(outline);
            } else {
                // Without o, the outline is given zero alpha.
                outline.setAlpha(0.0f);
            }
        }
    }
}
