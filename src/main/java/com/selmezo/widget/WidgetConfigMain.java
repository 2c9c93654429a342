/*
 * Recolors the widget previews shown as pages of a ViewPager while a widget is being configured.
 * Each button method turns the chosen color into one color-matrix filter and applies it to mutated
 * small and big button drawables. It then puts the big ones on pages tagged 3 or 4 and the small
 * ones on the rest, the same design split that MyWidgetIntentReceiver uses for the play icon. Text
 * and background methods set the color straight on the matching view of each page. Every method
 * walks only the pages the pager currently holds as children.
 */
package com.selmezo.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

public class WidgetConfigMain {
	/**
	 * Used only to load button drawables.
	 */
	private final Context context;

	public WidgetConfigMain(Context context) {
		this.context = context;
	}

	/**
	 * Changes the color of the play button
	 * 
	 * @param color
	 * @param pager
	 *            viewPager containing all widget configurations
	 */
	public void setColorPlay(int color, ViewPager pager) {

		Drawable playSmall = UtilityClass.getDrawable(R.drawable.widget_play, context);
		Drawable playBig = UtilityClass.getDrawable(R.drawable.btn_play, context);

		// The color is reduced to three channel values by integer division. For 0x336699 this
		// gives 3342336/65535 = 51, 26112/255 = 102 and 153.
		int rShift = (color & 0xff0000) / 65535;
		int gShift = (color & 0xff00) / 255;
		int bShift = (color & 0xff);

		// Each RGB row has zero source weights and a constant offset, so every pixel takes the
		// chosen color. The last row copies the source alpha, which keeps the icon's shape and
		// transparency.
		float[] matrix = new float[] { 0, 0, 0, 0, rShift, 0, 0, 0, 0, gShift, 0, 0, 0, 0, bShift, 0, 0, 0, 1, 0, };

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		if (playSmall != null) {
			// mutate() keeps the filter from spreading to other drawables loaded from the same
			// resource.
			playSmall.mutate();
			playSmall.setColorFilter(filter);
		}
		if (playBig != null) {
			playBig.mutate();
			playBig.setColorFilter(filter);
		}

		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView button = (ImageView) pager.getChildAt(i).findViewById(R.id.widget_play);
			// Each page's tag holds its design number as an Integer; designs 3 and 4 use the big
			// button drawables.
			int tag = ((Integer) pager.getChildAt(i).getTag()).intValue();
			if (tag == 3 || tag == 4)
				button.setImageDrawable(playBig);
			else
				button.setImageDrawable(playSmall);
		}
	}

	public void setColorInactiveButtons(int color, ViewPager pager) {

		Drawable shuffleSmall = UtilityClass.getDrawable(R.drawable.widget_shuffle_off, context);
		Drawable repeatSmall = UtilityClass.getDrawable(R.drawable.widget_repeat_off, context);
		Drawable shuffleBig = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, context);
		Drawable repeatBig = UtilityClass.getDrawable(R.drawable.btn_main_repeat, context);

		// Same channel split and matrix as in setColorPlay.
		int rShift = (color & 0xff0000) / 65535;
		int gShift = (color & 0xff00) / 255;
		int bShift = (color & 0xff);

		float[] matrix = new float[] { 0, 0, 0, 0, rShift, 0, 0, 0, 0, gShift, 0, 0, 0, 0, bShift, 0, 0, 0, 1, 0, };

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		if (shuffleSmall != null) {
			shuffleSmall.mutate();
			shuffleSmall.setColorFilter(filter);
		}
		if (repeatSmall != null) {
			repeatSmall.mutate();
			repeatSmall.setColorFilter(filter);
		}

		if (shuffleBig != null) {
			shuffleBig.mutate();
			shuffleBig.setColorFilter(filter);
		}
		if (repeatBig != null) {
			repeatBig.mutate();
			repeatBig.setColorFilter(filter);
		}

		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView shuffle = (ImageView) pager.getChildAt(i).findViewById(R.id.widget_shuffle);
			ImageView repeat = (ImageView) pager.getChildAt(i).findViewById(R.id.widget_repeat);
			// Pages whose layout has no shuffle or repeat view get null from findViewById; the
			// exception is swallowed and that page is left as it is.
			try {
				int tag = ((Integer) pager.getChildAt(i).getTag()).intValue();
				if (tag == 3 || tag == 4) {
					shuffle.setImageDrawable(shuffleBig);
					repeat.setImageDrawable(repeatBig);
				} else {
					shuffle.setImageDrawable(shuffleSmall);
					repeat.setImageDrawable(repeatSmall);
				}
			} catch (NullPointerException e) {

			}
		}
	}

	/*
	 * sets the color for the active buttons
	 */
	public void setColorActiveButtons(int color, ViewPager pager) {
		// Prev and next are recolored together because the receiver tints both from the same
		// stored color.
		Drawable prevSmall = UtilityClass.getDrawable(R.drawable.widget_back, context);
		Drawable nextSmall = UtilityClass.getDrawable(R.drawable.widget_forw, context);
		Drawable prevBig = UtilityClass.getDrawable(R.drawable.btn_main_back, context);
		Drawable nextBig = UtilityClass.getDrawable(R.drawable.btn_main_forw, context);

		int rShift = (color & 0xff0000) / 65535;
		int gShift = (color & 0xff00) / 255;
		int bShift = (color & 0xff);

		float[] matrix = new float[] { 0, 0, 0, 0, rShift, 0, 0, 0, 0, gShift, 0, 0, 0, 0, bShift, 0, 0, 0, 1, 0, };

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		if (prevSmall != null) {
			prevSmall.mutate();
			prevSmall.setColorFilter(filter);
		}
		if (nextSmall != null) {
			nextSmall.mutate();
			nextSmall.setColorFilter(filter);
		}
		if (prevBig != null) {
			prevBig.mutate();
			prevBig.setColorFilter(filter);
		}
		if (nextBig != null) {
			nextBig.mutate();
			nextBig.setColorFilter(filter);
		}

		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView next = (ImageView) pager.getChildAt(i).findViewById(R.id.widget_next);
			ImageView prev = (ImageView) pager.getChildAt(i).findViewById(R.id.widget_prev);
			// Unlike setColorInactiveButtons, a missing tag or view here is not caught.
			int tag = ((Integer) pager.getChildAt(i).getTag()).intValue();
			if (tag == 3 || tag == 4) {
				next.setImageDrawable(nextBig);
				prev.setImageDrawable(prevBig);
			} else {
				next.setImageDrawable(nextSmall);
				prev.setImageDrawable(prevSmall);
			}
		}

	}

	/*
	 * set the color of the text that displays how many songs on the playlist
	 * are there
	 */
	public void setColorSongCount(int color, ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Some layouts have no position view, so the exception is caught and that page is
			// skipped.
			try {
				TextView listsize = (TextView) pager.getChildAt(i).findViewById(R.id.widget_position);
				listsize.setTextColor(color);
			} catch (NullPointerException e) {

			}
		}
	}

	/*
	 * sets the color to the artist text
	 */
	public void setColorArtist(int color, ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The artist view is expected on every page; there is no null check.
			TextView artist = (TextView) pager.getChildAt(i).findViewById(R.id.widget_artist);
			artist.setTextColor(color);
		}
	}

	public void setBgColorTop(int color, ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The top area is cast to LinearLayout, so each layout must declare widget_top as one.
			LinearLayout layout = (LinearLayout) pager.getChildAt(i).findViewById(R.id.widget_top);
			layout.setBackgroundColor(color);
		}
	}

	public void setColorTitle(int color, ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.widget_title);
			title.setTextColor(color);
		}
	}

	public void setBgColorBot(int color, ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The button row background, stored separately from the top background.
			LinearLayout layout = (LinearLayout) pager.getChildAt(i).findViewById(R.id.layout_buttons);
			layout.setBackgroundColor(color);
		}
	}

	public void setColorAlbum(int color, ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// No null check here: every page in the pager is expected to contain an album view.
			TextView album = (TextView) pager.getChildAt(i).findViewById(R.id.widget_album);
			album.setTextColor(color);
		}
	}
}
