/*
 * Paging is driven by a Runnable that posts itself again on the view's own message queue.
 * startAutoScroll sets the flag and posts the Runnable, and stopAutoScroll clears both. Attaching
 * and detaching resume or drop the pending post according to the flag. Touch events reach
 * ViewPager only while paging is enabled.
 */
package sh.diqi.fadaojia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval milliseconds while auto-scroll is on.
 * Swiping can be turned off with setPagingEnabled.
 */
public class AutoScrollViewPager extends ViewPager {
    private long mInterval = 3000;
    private boolean mAutoScroll;
    private boolean mPagingEnabled = true;

    /**
     * Wraps from the last page to the first: with 4 pages, page 3 goes to (3 + 1) % 4 = 0. The
     * Runnable posts itself again even when there is no adapter or only one page, so the timer
     * keeps running until it is removed.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing any pending post first keeps repeated calls from stacking several timers.
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScrollTask);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while paging is disabled leaves the touch to the children and the parent
        // instead of paging.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag survives a detach, so a pager that was scrolling starts again with a full
        // interval when it is reattached.
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer while off screen; it resumes if the pager is attached again.
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
