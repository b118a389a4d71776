// Stand-in for the ScaleViewPager library: a plain ViewPager without the page scaling.
package com.jinqiu.view.scaleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ScaleViewPager extends ViewPager {
    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
