/*
 * Fades and shrinks ViewPager pages as they leave the centre. At offset 0.5 a page is scaled to
 * 0.925 with alpha 0.5.
 */
package com.cylaza.volumeup.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadeScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.abs(position);
        // Pages a full width or more away are only hidden, and their scale stays at its last
        // value.
        if (offset >= 1) {
            page.setAlpha(0f);
        } else {
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - offset);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1 - offset);
        }
    }
}
