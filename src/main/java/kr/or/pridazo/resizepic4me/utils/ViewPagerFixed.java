/*
 * A ViewPager whose onInterceptTouchEvent wraps the parent's logic. When that logic throws
 * IllegalArgumentException, it logs a warning and reports the event as not intercepted, so the
 * touch goes on to the page's child view.
 */
package kr.or.pridazo.resizepic4me.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ##### PhotoView 를 확대/축소할 때 ViewPager 가 던지는 IllegalArgumentException(pointerIndex out of
 * range)을 막아 주는 ViewPager
 */
public class ViewPagerFixed extends ViewPager {
    private static final String TAG = ViewPagerFixed.class.getSimpleName();

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "onInterceptTouchEvent(): " + e.toString());
            // Returning false leaves the gesture, such as a pinch, with the child view.
            return false;
        }
    }
}
