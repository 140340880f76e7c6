/*
 * Six-cell numeric password box that draws its own frame and dots instead of the text. Filters cap
 * the input at six digits. A TextWatcher redraws on each change and reports the whole text to
 * OnTextFull when the length reaches six. onMeasure makes the height one sixth of the width so the
 * cells are square. onDraw draws the rounded frame, five dividers and one dot per entered digit.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * 支付密码输入框：6 个方格，只收数字，每输入一位画一个圆点；输满 6 位时回调 OnTextFull
 */
public class PayPwdEditText extends AppCompatEditText {

    private static final int PWD_LENGTH = 6;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Corner radius of the outer frame, 4dp.
     */
    private float mRadius;
    private OnTextFull mOnTextFull;

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(0xFFCCCCCC);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(0xFF333333);
        // The real text is made transparent and the cursor and long press are turned off, so only
        // the cells and dots drawn in onDraw are seen.
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setTextColor(Color.TRANSPARENT);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter truncates longer input, such as pasted text, to six characters, and
        // the digit filter drops anything that is not 0-9.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH), DigitsKeyListener.getInstance("0123456789")});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraw so the number of dots follows the text length.
                invalidate();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires every time the text reaches six digits, including again after a digit is
                // deleted and retyped.
                if (s.length() == PWD_LENGTH && mOnTextFull != null) {
                    mOnTextFull.onTextFull(s.toString());
                }
            }
        });
    }

    public void setOnTextFull(OnTextFull onTextFull) {
        mOnTextFull = onTextFull;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 方格为正方形
        int width = getMeasuredWidth();
        // Example: a measured width of 600 px gives a height of 100 px, so each of the six cells
        // is 100 x 100.
        setMeasuredDimension(width, width / PWD_LENGTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 不画文字和光标，只画方格和圆点
        float half = mBorderPaint.getStrokeWidth() / 2;
        float width = getWidth();
        float height = getHeight();
        // Insetting by half the stroke width keeps the whole border line inside the view bounds.
        mRect.set(half, half, width - half, height - half);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
        float cell = width / PWD_LENGTH;
        for (int i = 1; i < PWD_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, mBorderPaint);
        }
        int length = getText() == null ? 0 : getText().length();
        // Dot radius is one eighth of the smaller cell side, e.g. 100 px cells give a 12.5 px
        // radius.
        float dot = Math.min(cell, height) / 8;
        for (int i = 0; i < length; i++) {
            // Dot i is centred in cell i, e.g. cell 100 px: the first dot is at x = 50.
            canvas.drawCircle(cell * i + cell / 2, height / 2, dot, mDotPaint);
        }
    }

    public interface OnTextFull {
        void onTextFull(String text);
    }
}
