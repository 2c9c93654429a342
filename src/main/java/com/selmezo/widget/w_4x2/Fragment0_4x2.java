/*
 * Builds one preview page for the 4x2 widget style chooser: it inflates layout widget4x2_id0, tags
 * the root with 0, fills the title, artist and album text views with sample strings from
 * resources, and fixes the widget_layout container height at 190 dp.
 */
package com.selmezo.widget.w_4x2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.wittex.R;

public class Fragment0_4x2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {

        // Passing false leaves adding the view to the container to the fragment framework, while
        // the container still supplies the layout params.
        View inflatedView = inf.inflate(R.layout.widget4x2_id0, container, false);

        inflatedView.setTag(0);

        ((TextView) inflatedView.findViewById(R.id.widget_title)).setText(getResources().
                getString(R.string.title));

        ((TextView) inflatedView.findViewById(R.id.widget_artist)).setText(getResources().
                getString(R.string.artist));

        ((TextView) inflatedView.findViewById(R.id.widget_album)).setText(getResources()
                .getString(R.string.album));
        ((LinearLayout) inflatedView.findViewById(R.id.widget_layout)).getLayoutParams().height =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().
                        getDisplayMetrics());


        // The height set above is in pixels after conversion and truncation, so 190 dp at density
        // 2.0 gives 380 and at 1.5 gives 285.
        return inflatedView;
    }
}
