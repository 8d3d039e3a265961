/*
 * Draws a numeric password field as six equal bordered boxes across the view's width, with a
 * filled dot for each typed digit, in place of the usual text and cursor. Input is capped at six
 * digits. A TextWatcher calls the listener with the text each time an edit leaves it exactly six
 * characters long.
 */
package com.selvarix.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A six-digit pay password field drawn as six boxes with a dot per typed digit; tells its listener
 * when the sixth digit is typed.
 */
public class PayPwdEditText extends EditText {
    private static final int LENGTH = 6;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnInputFinishListener onInputFinishListener;

    public PayPwdEditText(Context context) {
        super(context);
        init();
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The number class with the password variation brings up a numeric keypad and hides the
        // digits.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The LengthFilter rejects any character past the sixth, including pasted text.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is one dp wide, which is the density in pixels.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setColor(0xFF333333);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires every time the length reaches six. Deleting the sixth digit and typing it
                // again calls the listener again, and so does any edit that keeps the length at
                // six.
                if (s.length() == LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        this.onInputFinishListener = onInputFinishListener;
    }

    /**
     * super.onDraw is not called, so the typed characters never appear; only the boxes and dots
     * are drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Each box is one sixth of the width: on a 600 px view the boxes span 0–100, 100–200, and
        // so on.
        float w = (float) getWidth() / LENGTH;
        float h = getHeight();
        // A stroke is centred on the rectangle's edge. Insetting by half its width keeps it inside
        // the view and inside its own box.
        float half = borderPaint.getStrokeWidth() / 2;
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * w + half, half, (i + 1) * w - half, h - half, borderPaint);
        }
        for (int i = 0; i < length(); i++) {
            // Dot i sits at the centre of box i, with a radius of one eighth of the box's shorter
            // side: a 100×80 box gets a radius of 10.
            canvas.drawCircle(i * w + w / 2, h / 2, Math.min(w, h) / 8, dotPaint);
        }
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}
