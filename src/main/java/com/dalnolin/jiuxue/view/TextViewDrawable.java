/*
 * Text view whose four compound drawables get sizes from XML attributes or setDrawableSize, then
 * have their bounds fixed whenever the view's size changes. onSizeChanged stores the new width and
 * height in fields, then applyBounds uses them to place each drawable present. With alignCenter
 * on, top and bottom drawables are shifted left by half the view width. With it off, left and
 * right drawables are shifted by a text-height offset. Size changes made later only take effect at
 * the next size change.
 */
package com.dalnolin.jiuxue.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.util.DensityUtil;

public class TextViewDrawable extends AppCompatTextView {

    /**
     * Sizes are in pixels, one per side. A value of 0 means the drawable's intrinsic size is used.
     */
    private int leftWidth;
    private int topWidth;
    private int rightWidth;
    private int bottomWidth;

    private int leftHeight;
    private int topHeight;
    private int rightHeight;
    private int bottomHeight;

    private boolean alignCenter = true;
    /**
     * Kept from onSizeChanged for applyBounds. It is 0 until the first size change.
     */
    private int viewWidth;
    private int viewHeight;

    private boolean reserved = false;

    public TextViewDrawable(Context context) {
        this(context, null);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TypedArray must be recycled once every attribute has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawable);

        // A size of 0 falls back to the drawable's intrinsic size in applyBounds.
        leftWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftWidth, 0);
        topWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopWidth, 0);
        rightWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightWidth, 0);
        bottomWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomWidth, 0);


        leftHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableLeftHeight, 0);
        topHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableTopHeight, 0);
        rightHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableRightHeight, 0);
        bottomHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewDrawable_drawableBottomHeight, 0);

        // Defaults to true when the XML attribute is absent.
        alignCenter = typedArray.getBoolean(R.styleable.TextViewDrawable_drawableViewCentered, true);

        typedArray.recycle();
    }

    /**
     * 所有compound drawable的size应该都是一致的
     */
    public final void setDrawableSize(int wPx, int hPx) {
        // Only stores the sizes. It also turns centering off, so call setAlignCenter(true)
        // afterwards to keep it.
        leftWidth = rightWidth = topWidth = bottomWidth = wPx;
        leftHeight = topHeight = rightHeight = bottomHeight = hPx;
        alignCenter = false;
    }


    public void setAlignCenter(boolean alignCenter) {
        this.alignCenter = alignCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // Android returns the drawables in the order left, top, right, bottom. Any entry may be
        // null.
        Drawable[] compoundDrawables = getCompoundDrawables();
        Drawable left = compoundDrawables[0];
        Drawable top = compoundDrawables[1];
        Drawable right = compoundDrawables[2];
        Drawable bottom = compoundDrawables[3];

        if (left != null) {
            applyBounds(left, 0, leftWidth, leftHeight);
        }

        if (top != null) {
            applyBounds(top, 1, topWidth, topHeight);
        }

        if (right != null) {
            applyBounds(right, 2, rightWidth, rightHeight);
        }

        if (bottom != null) {
            applyBounds(bottom, 3, bottomWidth, bottomHeight);
        }

        // setCompoundDrawables keeps the bounds set above rather than resetting them to intrinsic
        // size.
        setCompoundDrawables(left, top, right, bottom);
    }

    // position: 0 = left, 1 = top, 2 = right, 3 = bottom
    private void applyBounds(Drawable drawable, int position, int wPx, int hPx) {
        int left;
        int top;
        int right;
        int bottom;
        // This offset is added only to left and right drawables, and only when alignCenter is
        // false.
        int alignOffset = DensityUtil.dp2px(getContext(), 5);
        if (wPx == 0) {
            wPx = drawable.getIntrinsicWidth();
        }
        if (hPx == 0) {
            hPx = drawable.getIntrinsicHeight();
        }
        switch (position) {
            case 1:
            case 3:
                // Integer division applies. For example, viewWidth 200 and wPx 40 give left = -100
                // + 20 = -80 and right = -40.
                left = alignCenter ? -viewWidth / 2 + wPx / 2 : 0;
                right = wPx + left;
                top = 0;
                bottom = hPx;
                break;
            case 0:
            case 2:
                left = 0;
                right = wPx;
                // For 3 lines, a line height of 20 and alignOffset 10: top = -60/2 + 10 + 10 =
                // -10. For a single line with the same values it is +10.
                top = alignCenter ? 0 : -getLineCount() * getLineHeight() / 2 + getLineHeight() / 2 + alignOffset;
                bottom = hPx + top;

                break;
            // Shown callers only pass 0–3. Any other position gets empty bounds.
            default:
                left = 0;
                right = 0;
                top = 0;
                bottom = 0;

        }
        drawable.setBounds(left, top, right, bottom);
    }
}
