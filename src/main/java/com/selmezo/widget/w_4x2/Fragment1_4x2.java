/*
 * Builds one preview page for the 4x2 widget style chooser: it inflates layout widget4x2_id1, tags
 * the root with 1 and fills the title, artist and album text views with sample strings; unlike the
 * other pages it keeps the widget_layout height from the layout.
 */
package com.selmezo.widget.w_4x2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmezo.wittex.R;

public class Fragment1_4x2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {

        // With false, the fragment framework attaches the returned view to the container.
        View inflatedView = inf.inflate(R.layout.widget4x2_id1, container, false);

        inflatedView.setTag(1);

        ((TextView) inflatedView.findViewById(R.id.widget_title)).setText(getResources()
                .getString(R.string.title));

        ((TextView) inflatedView.findViewById(R.id.widget_artist)).setText(getResources().
                getString(R.string.artist));

        ((TextView) inflatedView.findViewById(R.id.widget_album)).setText(getResources()
                .getString(R.string.album));

        return inflatedView;
    }
}
