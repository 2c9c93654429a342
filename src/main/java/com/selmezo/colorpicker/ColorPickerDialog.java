/*
 * Lets the user pick a colour in HSV from a hue strip, a saturation and value square, a hex text
 * field, an optional alpha slider and five recent colours from DesignLastColors. Every input ends
 * up in currentColor, plus the separate alpha when transparency is on. Each handler then redraws
 * the new-colour swatch, moves the hue cursor and the square target, and rewrites the hex text.
 * Typing in the hex field goes the other way: the text is parsed and everything except the text is
 * updated. OK passes getColor() to the listener and stores it as a recent colour, or shows a toast
 * and reports a cancel when the text did not parse. Callers construct the dialog and then call
 * show(); the markers are placed after the first layout pass, because they need measured sizes.
 */
package com.selmezo.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmezo.helper.Helper;
import com.selmezo.helper.UtilityClass;
import com.selmezo.settings.design.DesignLastColors;
import com.selmezo.wittex.R;

public class ColorPickerDialog {
	public interface OnColorPickerListener {
		void onCancel(ColorPickerDialog dialog);

		void onOk(ColorPickerDialog dialog, int color);
	}

	private final View viewHue;
	private final ImageView viewCursor;
	private final ImageView viewNewColor;
	private final ImageView viewTarget;
	private final ViewGroup viewContainer;
	private final ColorSquare viewSatVal;
	private final EditText edit_color;
	private final View view;
	private final AlertDialog dialog;
	private final OnColorPickerListener listener;
	private final DesignLastColors dlc;
	private final boolean transparency;
	private final Helper h;
	/**
	 * The alpha is only used when transparency is on; otherwise it stays 0 and getColor ignores
	 * it, because currentColor was made opaque.
	 */
	private int currentColor, alpha;
	// The last hue and saturation chosen; a grey or black colour carries no hue, black no
	// saturation of its own.
	private float hue, sat;
	/**
	 * Assigned only when transparency is on; every call to setTransparency sits behind that same
	 * check.
	 */
	private SeekBar seek_transparency;
	/**
	 * False while the hex field holds text that Color.parseColor rejected; the OK button checks it
	 * before reporting a colour.
	 */
	private boolean validColor;

	public ColorPickerDialog(final Context context, int color, String title,
			boolean transparent, OnColorPickerListener listener) {
		this.listener = listener;
		this.dlc = new DesignLastColors(context);

		this.validColor = true;

		h = new Helper(context);
		this.transparency = transparent;
		if (transparent) {
			this.alpha = Color.alpha(color);
		} else {
			this.alpha = 0;
			// Forces the top byte to FF so the swatches and the six-digit hex text show an opaque
			// colour.
			color = color | 0xFF000000;
		}
		this.currentColor = color;

		view = LayoutInflater.from(context).inflate(R.layout.colorpicker, null);
		((TextView) view.findViewById(R.id.colorpicker_title)).setText(title);
		viewHue = view.findViewById(R.id.colorpicker_viewHue);
		viewSatVal = (ColorSquare) view.findViewById(R.id.colorpicker_viewSatBri);
		viewCursor = (ImageView) view.findViewById(R.id.colorpicker_cursor);
		ImageView viewOldColor = (ImageView) view.findViewById(R.id.colorpicker_oldColor);
		viewNewColor = (ImageView) view.findViewById(R.id.colorpicker_newColor);
		viewTarget = (ImageView) view.findViewById(R.id.colorpicker_target);
		viewContainer = (ViewGroup) view.findViewById(R.id.colorpicker_viewContainer);
		edit_color = (EditText) view.findViewById(R.id.color_input);

		// A grey start colour has no hue of its own, so the square starts with the hue field's
		// default of 0.
		viewSatVal.setHue(getHue());
		viewOldColor.setImageDrawable(new ColorDrawable(color));
		viewNewColor.setImageDrawable(new ColorDrawable(color));
		// Only the low 24 bits are printed, so for example 0xFF3366CC becomes "#3366CC".
		edit_color.setText(String.format("#%06X", (0xFFFFFF & color)),
				TextView.BufferType.EDITABLE);
		edit_color.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field returns early and leaves validColor as it was, so clearing the
				// text alone does not block OK.
				if (s == null || s.toString().length() == 0)
					return;

				String str = s.toString();

				try {
					validColor = true;

					// parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
					// IllegalArgumentException otherwise; that exception shows the no_color
					// drawable and marks the colour invalid.
					int c = Color.parseColor(str);
					// onlyText is true so the field is not rewritten while the user types. The
					// setText calls elsewhere also run this watcher, and this path never sets the
					// text, so there is no loop. Without transparency a typed alpha is dropped.
					setColor(transparency ? c : c | 0xFF000000, true);
				} catch (IllegalArgumentException iae) {
					viewNewColor.setImageDrawable(UtilityClass.getDrawable(R.drawable.no_color,context));
					validColor = false;
				}
			}
		});

		if (transparent) {
			((LinearLayout) view.findViewById(R.id.transparent))
					.setVisibility(View.VISIBLE);

			seek_transparency = (SeekBar) view.findViewById(R.id.seekBar);
			seek_transparency.setMax(255);
			// Called before the listener is attached, so setting the starting progress does not
			// yet run onProgressChanged.
			setTransparency(alpha);

			seek_transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The progress runs from 0 to 255 because of setMax(255), so it maps straight
					// to an alpha byte.
					alpha = progress;
					viewNewColor.setImageDrawable(new ColorDrawable(
							getColor()));
					// Only a drag rewrites the field; setColor writes it itself, or not at all
					// while the user types.
					if (fromUser)
						edit_color.setText(String.format("#%08X", getColor()),
								TextView.BufferType.EDITABLE);

				}
			});
		}

		initLastColors();

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down, move and up are handled and the gesture is consumed; any other action
				// returns false.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					if (y < 0.f)
						y = 0.f;
					if (y > viewHue.getMeasuredHeight()) {
						y = viewHue.getMeasuredHeight() - 0.001f; // to avoid
																	// looping
																	// from 360°
																	// to
																	// 0° hue
					}
					// Maps the top of the strip to 360 and the bottom towards 0; with a height of
					// 300 and y = 75 this gives 360 - 1.2 * 75 = 270. A touch at the very top
					// gives 360, which is folded to 0.
					float hue = 360f - 360f / viewHue.getMeasuredHeight() * y;
					if (hue == 360.f)
						hue = 0.f;
					setHue(hue);

					// update view
					viewSatVal.setHue(getHue());
					moveCursor();
					viewNewColor.setImageDrawable(new ColorDrawable(
							getColor()));

					validColor = true;
					if (transparency) {
						edit_color.setText(String.format("#%08X", getColor()),
								TextView.BufferType.EDITABLE);
					} else {
						edit_color.setText(
								String.format("#%06X", (0xFFFFFF & getColor())),
								TextView.BufferType.EDITABLE);
					}
					return true;
				}
				return false;
			}
		});

		viewSatVal.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = event.getY();

					if (x < 0.f)
						x = 0.f;
					if (x > viewSatVal.getMeasuredWidth())
						x = viewSatVal.getMeasuredWidth();
					if (y < 0.f)
						y = 0.f;
					if (y > viewSatVal.getMeasuredHeight())
						y = viewSatVal.getMeasuredHeight();

					// Saturation is x divided by the width and value is 1 minus y divided by the
					// height; on a 200 by 200 square, a touch at (50, 50) gives a saturation of
					// 0.25 and a value of 0.75.
					setSatVal(1.f / viewSatVal.getMeasuredWidth() * x,
							1.f - (1.f / viewSatVal.getMeasuredHeight() * y));

					// update view
					moveTarget();
					viewNewColor.setImageDrawable(new ColorDrawable(
							getColor()));

					validColor = true;
					if (transparency) {
						edit_color.setText(String.format("#%08X", getColor()),
								TextView.BufferType.EDITABLE);
					} else {
						edit_color.setText(
								String.format("#%06X", (0xFFFFFF & getColor())),
								TextView.BufferType.EDITABLE);
					}

					return true;
				}
				return false;
			}
		});

		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (ColorPickerDialog.this.listener != null) {
									if (validColor) {
										// The colour is stored as a recent colour before the
										// listener hears of it, and only when the hex text last
										// parsed.
										dlc.addColor(getColor());
										ColorPickerDialog.this.listener.onOk(
												ColorPickerDialog.this,
												getColor());
									} else {
										h.ToastMaster(context.getString(R.string.no_color_chosen));
										ColorPickerDialog.this.listener
												.onCancel(ColorPickerDialog.this);
									}
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (ColorPickerDialog.this.listener != null) {
									ColorPickerDialog.this.listener
											.onCancel(ColorPickerDialog.this);
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener
									.onCancel(ColorPickerDialog.this);
						}
					}
				}).create();

		dialog.setView(view, 0, 0, 0, 0);

		// Measured sizes are zero until the first layout, so the markers are placed here; removing
		// the listener keeps later layouts from moving them again.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						moveCursor();
						moveTarget();

						view.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
	}

	private void initLastColors() {
		ImageView viewLastColor1 = (ImageView) view
				.findViewById(R.id.colorpicker_lastColor1);
		ImageView viewLastColor2 = (ImageView) view
				.findViewById(R.id.colorpicker_lastColor2);
		ImageView viewLastColor3 = (ImageView) view
				.findViewById(R.id.colorpicker_lastColor3);
		ImageView viewLastColor4 = (ImageView) view
				.findViewById(R.id.colorpicker_lastColor4);
		ImageView viewLastColor5 = (ImageView) view
				.findViewById(R.id.colorpicker_lastColor5);

		// Slots 1 to 5 are read with the same transparency flag as this dialog, so the
		// recent-colour swatches match its mode.
		viewLastColor1.setImageDrawable(new ColorDrawable(dlc.getColor(1,transparency)));
		viewLastColor2.setImageDrawable(new ColorDrawable(dlc.getColor(2,transparency)));
		viewLastColor3.setImageDrawable(new ColorDrawable(dlc.getColor(3,transparency)));
		viewLastColor4.setImageDrawable(new ColorDrawable(dlc.getColor(4,transparency)));
		viewLastColor5.setImageDrawable(new ColorDrawable(dlc.getColor(5,transparency)));

		viewLastColor1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing false rewrites the hex text too, which also runs the text watcher on the
				// new value.
				setColor(dlc.getColor(1, transparency),false);
				validColor = true;
			}
		});
		viewLastColor2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setColor(dlc.getColor(2, transparency),false);
				validColor = true;
			}
		});
		viewLastColor3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setColor(dlc.getColor(3, transparency),false);
				validColor = true;
			}
		});
		viewLastColor4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setColor(dlc.getColor(4, transparency),false);
				validColor = true;
			}
		});
		viewLastColor5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setColor(dlc.getColor(5, transparency),false);
				validColor = true;
			}
		});
	}

	/**
	 * onlyText is true only from the text watcher, so typed text is never replaced while the user
	 * types.
	 */
	private void setColor(int color, boolean onlyText) {
		// Set first: the alpha slider's listener shows getColor(), which reads currentColor.
		this.currentColor = color;
		if (transparency)				 
			setTransparency(Color.alpha(color));
		viewSatVal.setHue(getHue());
		moveCursor();
		moveTarget();
		viewNewColor.setImageDrawable(new ColorDrawable(color));
		if(!onlyText){
			if (transparency) {
				edit_color.setText(
						String.format("#%08X", getColor()),
						TextView.BufferType.EDITABLE);
			} else {
				edit_color.setText(
						String.format("#%06X",
								(0xFFFFFF & getColor())),
						TextView.BufferType.EDITABLE);
			}
		}
	}

	private void moveCursor() {
		// The inverse of the hue-strip touch mapping: with a height of 300, a hue of 270 gives y =
		// 300 - 225 = 75. A hue of 0 would land at the bottom, so it is moved to the top, matching
		// the touch side where the top gives 0.
		float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360.f);
		if (y == viewHue.getMeasuredHeight())
			y = 0.f;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
		// Centres the cursor on the strip's left edge and on y by subtracting half its size and
		// the container padding, because the margins are relative to the container's content area.
		layoutParams.leftMargin = (int) (viewHue.getLeft() - Math.floor(viewCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (viewHue.getTop() + y - Math.floor(viewCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		viewCursor.setLayoutParams(layoutParams);
	}

	private void moveTarget() {
		// The inverse of the square's touch mapping, so a saturation of 0.25 and a value of 0.75
		// on a 200-wide square sit at x = 50 and y = 50.
		float x = getSat() * viewSatVal.getMeasuredWidth();
		float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
		layoutParams.leftMargin = (int) (viewSatVal.getLeft() + x - Math.floor(viewTarget.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (viewSatVal.getTop() + y - Math.floor(viewTarget.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		viewTarget.setLayoutParams(layoutParams);
	}

	private int getColor() {
		int color = currentColor;
		if (transparency) {
			// Replaces the top byte with the slider alpha; for example 0xFF112233 with an alpha of
			// 0x80 becomes 0x80112233.
			color &= 0x00FFFFFF;
			color |= alpha << 24;
		}
		return color;
	}

	private float getHue() {
		float[] hsv = new float[3];
		Color.colorToHSV(currentColor, hsv);
		// A saturation of 0 leaves the HSV hue without meaning, so the last stored hue is used and
		// the square keeps its hue for greys.
		return hsv[1] == 0 ? hue : hsv[0];
	}

	private float getSat() {
		float[] hsv = new float[3];
		Color.colorToHSV(currentColor, hsv);
		// A value of 0 makes the computed saturation 0, so the stored saturation keeps the target
		// where it was on black.
		return hsv[2] == 0 ? sat : hsv[1];
	}

	private float getVal() {
		float[] hsv = new float[3];
		Color.colorToHSV(currentColor, hsv);
		return hsv[2];
	}

	private void setHue(float hue) {
		this.hue = hue;
		float[] hsv = new float[3];
		Color.colorToHSV(currentColor, hsv);
		hsv[0] = hue;
		// Saturation and value come from the current colour. HSVToColor returns an opaque colour,
		// so any alpha in currentColor is dropped here and only getColor adds it back.
		currentColor = Color.HSVToColor(hsv);
	}


	// Both at once: a colour of value 0 would lose the saturation set before it.
	private void setSatVal(float sat, float val) {
		// Takes the hue through getHue, so for a grey or black colour the stored hue survives the
		// rebuild.
		this.hue = getHue();
		this.sat = sat;
		currentColor = Color.HSVToColor(new float[]{hue, sat, val});
	}

	public void show() {
		dialog.show();
	}

	private void setTransparency(int trans) {
		// Once the listener is attached, setProgress calls onProgressChanged with fromUser false,
		// which updates alpha and the swatch but not the text.
		seek_transparency.setProgress(trans);
		this.alpha = trans;
	}
}
