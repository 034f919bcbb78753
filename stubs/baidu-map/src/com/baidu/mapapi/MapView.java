/*
 * Stand-in for the Baidu map SDK's MapView (stubs/baidu-map). It draws no map tiles: it shows a
 * plain background, keeps the centre its controller is given, and lays the views added at a map
 * point out with their bottom centre at the middle of the view, where the centred point lies.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final MapController mController = new MapController();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xD8));
    }

    public MapController getController() {
        return mController;
    }

    public GeoPoint getMapCenter() {
        return mController.mCenter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = (r - l) / 2;
        int y = (b - t) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    /** Moves the map. */
    public class MapController {
        private GeoPoint mCenter;

        public void setCenter(GeoPoint point) {
            mCenter = point;
            requestLayout();
        }
    }

    /** Places a child view at a map point, aligned to it as given. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 81;

        public GeoPoint point;
        public int align;

        public LayoutParams(int width, int height, GeoPoint point, int align) {
            super(width, height);
            this.point = point;
            this.align = align;
        }
    }
}
