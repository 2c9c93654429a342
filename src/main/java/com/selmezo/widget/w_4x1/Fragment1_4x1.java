/*
 * Inflates the widget4x1_id1 layout as a preview page, tags its root with the variant number 1 and
 * fills the title and artist fields with placeholder strings; unlike the other variants it keeps
 * the height given in its XML layout.
 */
package com.selmezo.widget.w_4x1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmezo.wittex.R;

public class Fragment1_4x1 extends Fragment {

    public Fragment1_4x1() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.widget4x1_id1, container, false);
    	rootView.setTag(1);
        // Bind title e artist ai relativi TextView
    	((TextView) rootView.findViewById(R.id.widget_title)).setText(getResources().getString(R.string.title));
        ((TextView) rootView.findViewById(R.id.widget_artist)).setText(getResources().getString(R.string.artist));
        
        return rootView;
    }
}
