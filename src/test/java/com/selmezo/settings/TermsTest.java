package com.selmezo.settings;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selmezo.settings.main.Terms;
import com.selmezo.wittex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void licencesScreenShowsTheLibraries() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        String text = ((TextView) terms.findViewById(R.id.tv_terms_license_title2)).getText().toString()
                + ((TextView) terms.findViewById(R.id.tv_terms_license_text2)).getText();
        assertTrue(text, text.length() > 0);
    }
}
