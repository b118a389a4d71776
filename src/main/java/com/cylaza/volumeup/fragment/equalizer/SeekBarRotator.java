/*
 * Swaps width and height when measuring and laying out its first child, so the group takes the
 * footprint the child has once turned.
 */
package com.cylaza.volumeup.fragment.equalizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Suitable for use with vertical seekbars. Its single child is rotated by -90 degrees.
 *
 */
public class SeekBarRotator extends ViewGroup {

    public SeekBarRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);//only the first child is handled
        if (child.getVisibility() != GONE) {
            // Specs are passed crosswise: a child measuring 300 wide and 40 tall makes the group
            // 40 wide and 300 tall.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(child.getMeasuredHeightAndState(), child.getMeasuredWidthAndState());
        } else {
            // A gone child leaves the group at zero size unless a spec is exact.
            setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 0), resolveSizeAndState(0, heightMeasureSpec, 0));
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            // The pivot is the top-left corner, which layout places at the group's bottom-left.
            child.setPivotX(0);
            child.setPivotY(0);
            child.setRotation(-90f);
            int h = b - t;
            // For a 40x300 group the child is laid out at (0,300,300,340), and turning it there
            // makes it cover x 0–40, y 0–300.
            child.layout(0, h, h, r-l + h);
        }
    }
}
