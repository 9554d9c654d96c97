/*
 * A ViewPager that never takes touch input itself. It neither intercepts nor handles any touch
 * event, so only code can change its page. It also reports that it cannot scroll sideways, so a
 * horizontal drag can reach an enclosing pager.
 */
package tordaro.msunsoft.com.myapplication.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages are changed only from code (e.g. by its TabLayout), never by a touch
 * swipe. Horizontal drags are left to the pager that holds it.
 */
public class ControlTouchViewPager extends ViewPager {

    public ControlTouchViewPager(Context context) {
        super(context);
    }

    public ControlTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent passes every event, the first ACTION_DOWN
        // included, on to the children or back to the parent, so ViewPager's own swipe handling
        // never starts.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Lets an outer ViewPager take the swipe instead of waiting for this one.
        return false;
    }
}
