/*
 * LinearLayout whose height is always measured from the width spec.
 */
package com.km.textoverphotp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Uses the width spec for both dimensions so the layout stays square.
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width spec of exactly 400 pixels yields a 400 by 400 layout whatever height
        // the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
