/*
 * Inflates the widget4x1_id4 layout as preview page number 4, writes the title and artist
 * placeholder strings into its text fields and sets its inner widget_layout to 95 dp tall,
 * converted to pixels for the current screen.
 */
package com.selmezo.widget.w_4x1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.wittex.R;

public class Fragment4_4x1 extends Fragment {

	/**
	 * Kept public and empty so the framework can recreate the fragment through reflection.
	 */
	public Fragment4_4x1() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.widget4x1_id4, container, false);
        rootView.setTag(4);
        
        // Bind title e artist ai relativi TextView
        ((TextView) rootView.findViewById(R.id.widget_title)).setText(getResources().getString(R.string.title));
        ((TextView) rootView.findViewById(R.id.widget_artist)).setText(getResources().getString(R.string.artist));
        
        LinearLayout lay = (LinearLayout) rootView.findViewById(R.id.widget_layout);
        lay.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
		
		return rootView;
	}

}
