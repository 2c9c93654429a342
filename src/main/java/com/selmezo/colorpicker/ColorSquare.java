package com.selmezo.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation/value square of ColorPickerDialog for one hue. Saturation runs 0 to 1 from left to
 * right, value runs 1 to 0 from top to bottom.
 */
public class ColorSquare extends View {
	private final Paint paint = new Paint();
	private final float[] color = {1.f, 1.f, 1.f};

	public ColorSquare(Context context) {
		super(context);
		init();
	}

	public ColorSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorSquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Before API 28 hardware rendering cannot compose two gradients, so the square draws in
	 * software.
	 */
	private void init() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// White to black from top to bottom, multiplied by white to the pure hue from left to
		// right, gives value * (white blended towards the hue by saturation).
		Shader value = new LinearGradient(0.f, 0.f, 0.f, height, Color.WHITE, Color.BLACK,
				Shader.TileMode.CLAMP);
		Shader sat = new LinearGradient(0.f, 0.f, width, 0.f, Color.WHITE,
				Color.HSVToColor(color), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, sat, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, width, height, paint);
	}

	/**
	 * Hue in degrees, 0 to 360.
	 */
	public void setHue(float hue) {
		color[0] = hue;
		invalidate();
	}
}
