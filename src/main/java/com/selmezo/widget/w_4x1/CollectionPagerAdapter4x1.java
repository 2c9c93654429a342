package com.selmezo.widget.w_4x1;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Preview pages of the 4x1 widget styles. The page index is the design id saved for the widget.
 */
public class CollectionPagerAdapter4x1 extends FragmentStatePagerAdapter {

	public CollectionPagerAdapter4x1(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		switch (i) {
			case 1:
				return new Fragment1_4x1();
			case 2:
				return new Fragment2_4x1();
			case 3:
				return new Fragment3_4x1();
			case 4:
				return new Fragment4_4x1();
			default:
				return new Fragment0_4x1();
		}
	}

	@Override
	public int getCount() {
		return 5;
	}
}
