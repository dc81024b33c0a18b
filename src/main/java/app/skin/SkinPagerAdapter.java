package app.skin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The two pages of the skin picker: page 0 picks the day skin, page 1 the night skin.
 */
public final class SkinPagerAdapter extends FragmentPagerAdapter {

    public SkinPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        SkinPickerFragment fragment = new SkinPickerFragment();
        // Only position 1 is night, matching the titles below.
        fragment.useAltSkins = position == 1;
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, day and night.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) {
            return "Night";
        }
        return "Day";
    }
}
