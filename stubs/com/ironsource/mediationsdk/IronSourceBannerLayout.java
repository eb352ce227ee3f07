// Stand-in for ironSource (com.ironsource.sdk:mediationsdk, vendor repository only): IronSourceBannerLayout,
// a plain view of the banner's height.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;
    private boolean destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() { return size; }
    public BannerListener getBannerListener() { return bannerListener; }
    public void setBannerListener(BannerListener listener) { bannerListener = listener; }
    public boolean isDestroyed() { return destroyed; }

    void destroy() {
        destroyed = true;
        bannerListener = null;
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(size.getHeight() * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
