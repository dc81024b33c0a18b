/*
 * Rounds the corners of the stored ImageFilterView's outline and ignores the view argument. Kind 0
 * scales q by half the shorter side, and any other kind passes r directly as the radius.
 */
package view.effects;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.utils.widget.ImageFilterView;

public final class ImageFilterOutlineProvider  extends ViewOutlineProvider {
    public final ImageFilterView v;

    public final int kind;
    public ImageFilterOutlineProvider(ImageFilterView v, int kind) {
        super();
        this.kind=kind;
        this.v = v;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (kind==0) {
            ImageFilterView iv = v;
            int w = iv.getWidth();
            int h = iv.getHeight();
            // A 120×80 view with q 1.0 gets r = 80 × 1.0 / 2 = 40, giving semicircular ends.
            float r = iv.q;
            r = Math.min(w, h) * r / 2;
            outline.setRoundRect(0, 0, w, h, r);
        }else{
            ImageFilterView iv = v;
            outline.setRoundRect(0, 0, iv.getWidth(), iv.getHeight(), iv.r);
        }

    }
}
