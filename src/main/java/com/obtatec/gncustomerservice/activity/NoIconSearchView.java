/*
 * SearchView that keeps the platform's magnifier icon hidden: each constructor looks the icon's id
 * up by name in the system resources, and the icon is set to GONE before every measure, layout and
 * draw pass.
 */
package com.obtatec.gncustomerservice.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SearchView;

public class NoIconSearchView extends SearchView {

    private int mSearchIconId;

    public NoIconSearchView(Context context, AttributeSet attr) {
        super(context, attr);
        initSearchIconId(context);
    }

    public NoIconSearchView(Context context) {
        super(context);
        initSearchIconId(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Hidden before the superclass lays out, so the icon takes no space in this pass.
        findViewById(mSearchIconId).setVisibility(GONE);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        findViewById(mSearchIconId).setVisibility(GONE);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Done before measuring so the hidden icon is left out of the measured size.
        findViewById(mSearchIconId).setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Looks the id up by name at run time; getIdentifier returns 0 when no such resource exists.
     */
    void initSearchIconId(Context context) {
        // replaces com.android.internal.R.id.search_mag_icon
        mSearchIconId = Resources.getSystem().getIdentifier("search_mag_icon", "id", "android");
    }

}
