/*
 * A GridView for use inside a ScrollView: it measures to the full height of its content, so every
 * row shows and the surrounding ScrollView does the scrolling.
 */
package com.obtatec.gncustomerservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ChooseCityGridView extends GridView {

    public ChooseCityGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
