// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only): MPPointF, a point in pixels.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    /** The library pools these points; here a point is simply left to the garbage collector. */
    public static void recycleInstance(MPPointF instance) {
    }
}
