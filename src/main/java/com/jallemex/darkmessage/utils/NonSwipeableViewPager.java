/*
 * ViewPager that ignores every touch, so pages change only when code calls setCurrentItem, and
 * that animates those changes over a fixed 350 ms. Both constructors swap a FixedDurationScroller
 * into the pager's private scroller field by reflection; if that fails, the stack trace is printed
 * and the default scroller stays.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

// ViewPager that can't swipe
public final class NonSwipeableViewPager extends ViewPager {
    public NonSwipeableViewPager(Context context) {
        super(context );
        this.initScroller();
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    // Replaces the pager's private scroller so page changes use a fixed duration
    private final void initScroller() {
        try {
            // Reads ViewPager's private field by its exact name; if the library renames it, a
            // NoSuchFieldException is thrown and caught below.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Context context = this.getContext();
            scroller.set(this, new FixedDurationScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves touches to the child views, so buttons inside pages still
        // work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming touches means no drag ever starts a page swipe.
        return false;
    }

    public final class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the requested duration: setCurrentItem(2, true) always animates in 350 ms,
            // however far the pager moves.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
