/*
 * Maps the fragment's pageOption to a pair of static CarHome type fields and a preference key, and
 * stores the spinner position in all of them. It then updates the fragment's description and
 * preview and restarts its countdown. The position is used directly as the type value and as an
 * index into pageTypeDescriptions.
 */
package zennevik.carhome;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

/**
 * Page type spinner of PageOptionsFragment: stores the chosen type for the edited page and shows
 * its description and preview.
 */
public final class PageTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final PageOptionsFragment fragment;

    public PageTypeSelectListener(PageOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String key;
        // Page options 0 to 4 are left 2, left 1, center, right 1 and right 2.
        if (fragment.pageOption == 0) {
            // Each slot's type lives in a page field and a panel field, and both get the same
            // value. For example, position 3 with option 0 sets leftPage2Type and firstPanelType
            // to 3.
            CarHome.leftPage2Type = CarHome.firstPanelType = position;
            key = CarHome.LEFT_2_PAGE_PREF;
        } else if (fragment.pageOption == 1) {
            CarHome.leftPage1Type = CarHome.secondPanelType = position;
            key = CarHome.LEFT_1_PAGE_PREF;
        } else if (fragment.pageOption == 2) {
            CarHome.centerPageType = CarHome.thirdPanelType = position;
            key = CarHome.CENTER_PAGE_PREF;
        } else if (fragment.pageOption == 3) {
            CarHome.rightPage1Type = CarHome.fourthPanelType = position;
            key = CarHome.RIGHT_1_PAGE_PREF;
        } else if (fragment.pageOption == 4) {
            CarHome.rightPage2Type = CarHome.fifthPanelType = position;
            key = CarHome.RIGHT_2_PAGE_PREF;
        } else {
            // Any other option stores nothing and leaves the description, image and countdown
            // untouched.
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putInt(key, position).apply();
        fragment.pageTypeDescription.setText(fragment.pageTypeDescriptions[position]);
        fragment.showPageImage(position);
        fragment.resetCountdown();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
