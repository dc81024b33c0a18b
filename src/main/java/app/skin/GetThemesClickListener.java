/*
 * Opens an ACTION_VIEW intent on a market: search URI, started through the fragment, so an
 * installed app that handles that scheme lists the skin packages.
 */
package app.skin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The "get themes" link opens the market search for skin packages.
 */
public final class GetThemesClickListener implements View.OnClickListener {

    public final SkinPickerFragment fragment;

    public GetThemesClickListener(SkinPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=zennevik.carhomeskin"));
        // Fragment.startActivity needs the fragment to be attached to an activity.
        this.fragment.startActivity(intent);
    }
}
