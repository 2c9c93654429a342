package com.selmezo.widget;

import com.selmezo.wittex.R;

/**
 * Some helper methods for handling the widget stuff
 * 
 */
public class WidgetHelper {

	/**
	 * for the given size and design, return the correct widget layout
	 * 
	 * @param sizeId
	 *            0 for the 4x1 widget, 1 for the 4x2 widget
	 * @param designId
	 *            the design of the widget
	 * @return the layout resource, the first 4x2 layout if nothing matches
	 */
	public int getWidgetResource(int sizeId, int designId) {
		// Size 0 knows designs 0 to 4, and size 1 knows designs 0 to 5.
		if (sizeId == 0) {
			if (designId == 0) {
				return R.layout.widget4x1_id0;
			}
			if (designId == 1) {
				return R.layout.widget4x1_id1;
			}
			if (designId == 2) {
				return R.layout.widget4x1_id2;
			}
			if (designId == 3) {
				return R.layout.widget4x1_id3;
			}
			if (designId == 4) {
				return R.layout.widget4x1_id4;
			}
		} else if (sizeId == 1) {
			if (designId == 0) {
				return R.layout.widget4x2_id0;
			}
			if (designId == 1) {
				return R.layout.widget4x2_id1;
			}
			if (designId == 2) {
				return R.layout.widget4x2_id2;
			}
			if (designId == 3) {
				return R.layout.widget4x2_id3;
			}
			if (designId == 4) {
				return R.layout.widget4x2_id4;
			}
			if (designId == 5) {
				return R.layout.widget4x2_id5;
			}
		}
		// Any other pair, such as size 0 with design 5, falls back to 4x2 design 0.
		return R.layout.widget4x2_id0;
	}
}
