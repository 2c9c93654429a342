/*
 * A ListView created with its context wrapped in FastScrollTheme, so the list's fast-scroll bar
 * takes that theme's attributes.
 */
package com.selmezo.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import com.selmezo.wittex.R;

public class FastscrollThemedListView extends ListView {

	public FastscrollThemedListView(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, R.style.FastScrollTheme), attrs);
	}

}
