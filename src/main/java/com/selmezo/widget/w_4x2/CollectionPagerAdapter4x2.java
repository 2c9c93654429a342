package com.selmezo.widget.w_4x2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Preview pages of the 4x2 widget styles. The page index is the design id saved for the widget.
 */
public class CollectionPagerAdapter4x2 extends FragmentStatePagerAdapter {

    public CollectionPagerAdapter4x2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 1:
                return new Fragment1_4x2();
            case 2:
                return new Fragment2_4x2();
            case 3:
                return new Fragment3_4x2();
            case 4:
                return new Fragment4_4x2();
            case 5:
                return new Fragment5_4x2();
            default:
                return new Fragment0_4x2();
        }
    }

    @Override
    public int getCount() {
        return 6;
    }
}
