/*
 * Gates both of ViewPager's touch entry points on one flag. While it is off, the pager neither
 * takes touches from its children nor handles its own, so swipes do not move pages.
 */
package com.jaldarix.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off at runtime; setCurrentItem still changes pages.
 */
public class DisableViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public DisableViewPager(Context context) {
        super(context);
    }

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits: while disabled, the super call is skipped, so the pager sees no part of
        // the drag.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
