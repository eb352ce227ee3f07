// Stand-in for Appodeal (com.appodeal.ads:sdk, vendor repository only): Appodeal. Initialising for banners
// completes at once and, as nothing is fetched, the banner then reports that it failed to load (on the
// main thread, to the callbacks set by then); show() finds nothing to show.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appodeal.ads.utils.Log;

public class Appodeal {
    public static final int NONE = 0;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int BANNER_TOP = 16;
    public static final int BANNER_VIEW = 64;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static BannerCallbacks bannerCallbacks;
    private static BannerView bannerView;
    private static int bannerViewId = View.NO_ID;
    private static boolean testing;
    private static Log.LogLevel logLevel = Log.LogLevel.none;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        if ((adTypes & (BANNER | BANNER_BOTTOM | BANNER_TOP | BANNER_VIEW)) == 0) return;
        // Here every banner initialise ends in onBannerFailedToLoad, unlike Appodeal, which starts
        // loading the given ad types and can report onBannerLoaded.
        main.post(() -> {
            if (bannerCallbacks != null) bannerCallbacks.onBannerFailedToLoad();
        });
    }

    public static BannerView getBannerView(Activity activity) {
        bannerView = new BannerView(activity);
        return bannerView;
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    /** Nothing has loaded, so there is never a banner to show. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        View view = bannerViewId != View.NO_ID && activity != null ? activity.findViewById(bannerViewId) : bannerView;
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void setTesting(boolean testing) {
        Appodeal.testing = testing;
    }

    public static void setLogLevel(Log.LogLevel level) {
        logLevel = level;
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }
}
