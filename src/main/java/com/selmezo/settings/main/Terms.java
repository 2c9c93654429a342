/*
 * Shows a fixed terms screen with four license titles whose links can be tapped, all colored from
 * the stored theme. Colors are applied once in onCreate, so unlike the other settings screens this
 * one picks up a theme change only when it is created again.
 */
package com.selmezo.settings.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

public class Terms extends Activity {

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_terms);

		// Kept for setColors. The four license titles then get LinkMovementMethod so links in
		// their text respond to taps instead of only being drawn.
		context = this;

		((TextView) findViewById(R.id.tv_terms_license_title1)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.tv_terms_license_title2)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.tv_terms_license_title3)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.tv_terms_license_title4)).setMovementMethod(LinkMovementMethod.getInstance());

		setColors();
	}

	private void setColors() {
		// A new SharedPref is built on each call; title and subtitle take the sub text color,
		// while body text and link colors all take the song text color.
		SharedPref pref = new SharedPref(context);

		UtilityClass.setStatusBar(context, getWindow());

		TextView title = (TextView) findViewById(R.id.sett_title);
		TextView sub = (TextView) findViewById(R.id.sett_sub);

		title.setTextColor(pref.getTextColorSub());
		sub.setTextColor(pref.getTextColorSub());

		((TextView) findViewById(R.id.tv_terms)).setTextColor(pref.getSongTextColor());

		((TextView) findViewById(R.id.tv_terms_license_title1)).setTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_title2)).setTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_title3)).setTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_title4)).setTextColor(pref.getSongTextColor());

		((TextView) findViewById(R.id.tv_terms_license_title1)).setLinkTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_title2)).setLinkTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_title3)).setLinkTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_title4)).setLinkTextColor(pref.getSongTextColor());

		((TextView) findViewById(R.id.tv_terms_license_text1)).setTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_text2)).setTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_text3)).setTextColor(pref.getSongTextColor());
		((TextView) findViewById(R.id.tv_terms_license_text4)).setTextColor(pref.getSongTextColor());

		((findViewById(R.id.line))).setBackgroundColor(pref.getColorLine());

		((findViewById(R.id.ll))).setBackgroundColor(pref.getColorMain());

		((findViewById(R.id.scrollview))).setBackgroundColor(pref.getSongColorInactive());

	}
}
