// Stand-in for LoopingViewPager (com.asksira.android:loopingviewpager, JitPack only): LoopingViewPager, a
// ViewPager that, with a LoopingPagerAdapter, starts on the first real item and jumps from the added
// copies back to the real pages so it wraps around; it can also turn pages by itself every interval.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {
    protected boolean isInfinite = false;
    protected boolean isAutoScroll = false;
    protected int interval = 5000;
    protected int previousPosition = 0;
    protected int currentPagePosition = 0;
    private boolean isAutoScrollResumed = false;
    private final Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter == null || !isAutoScroll || adapter.getCount() < 2) return;
            if (!isInfinite && adapter.getCount() - 1 == currentPagePosition) {
                currentPagePosition = 0;
            } else {
                currentPagePosition++;
            }
            setCurrentItem(currentPagePosition, true);
        }
    };

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to ViewPager. The library's own XML attributes (isInfinite,
     * autoScroll, scrollInterval) are not read here, so wrapping follows only the adapter and
     * auto-scroll stays off until resumeAutoScroll is called.
     */
    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                previousPosition = currentPagePosition;
                currentPagePosition = position;
                if (isAutoScrollResumed) {
                    autoScrollHandler.removeCallbacks(autoScrollRunnable);
                    autoScrollHandler.postDelayed(autoScrollRunnable, interval);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || !isInfinite || getAdapter() == null) return;
                int itemCount = getAdapter().getCount();
                if (itemCount < 2) return;
                int index = getCurrentItem();
                if (index == 0) {
                    setCurrentItem(itemCount - 2, false);
                } else if (index == itemCount - 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        isInfinite = adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isInfinite();
        reset();
    }

    /** Back to the first real item (1 when wrapping), without animation. */
    public void reset() {
        PagerAdapter adapter = getAdapter();
        boolean wraps = isInfinite && adapter != null && adapter.getCount() > 2;
        currentPagePosition = wraps ? 1 : 0;
        setCurrentItem(currentPagePosition, false);
    }

    public void setInterval(int interval) {
        this.interval = interval;
        resetAutoScroll();
    }

    public void resumeAutoScroll() {
        isAutoScroll = true;
        isAutoScrollResumed = true;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, interval);
    }

    public void pauseAutoScroll() {
        isAutoScrollResumed = false;
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    private void resetAutoScroll() {
        pauseAutoScroll();
        if (isAutoScroll) resumeAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }
}
