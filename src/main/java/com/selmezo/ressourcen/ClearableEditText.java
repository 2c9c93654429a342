package com.selmezo.ressourcen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

/**
 * EditText with a clear button on its right edge while it holds text. A tap on the button empties
 * the field.
 */
public class ClearableEditText extends EditText implements TextWatcher {

    private Drawable clear;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The drawable is not mutated: callers tint clear_edittext through a fresh copy and rely on the
     * shared constant state to reach this one.
     */
    private void init() {
        clear = UtilityClass.getDrawable(R.drawable.clear_edittext, getContext());
        addTextChangedListener(this);
        setClearVisible(length() > 0);
    }

    private void setClearVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        if ((d[2] != null) == visible) return;
        setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], visible ? clear : null, d[3]);
    }

    /**
     * Touches on the clear button are consumed; the field is emptied when the finger lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null && clear != null
                && event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
