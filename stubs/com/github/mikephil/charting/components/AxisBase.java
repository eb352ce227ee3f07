// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only): AxisBase, the settings and label steps shared by both axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mValueFormatter;
    protected boolean mDrawGridLines = true;
    protected int mGridColor = 0x66888888;
    protected float mAxisLineWidth = 1f;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected boolean mCustomAxisMin = false;
    protected float mAxisMinimum = 0f;

    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public float getAxisLineWidth() { return mAxisLineWidth; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public void setLabelCount(int count) { setLabelCount(count, false); }
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }
    public int getLabelCount() { return mLabelCount; }
    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; }

    /** Label text for a value: the formatter's, else the value itself. */
    public String label(float value) {
        // Calls getFormattedValue, so a formatter that overrides only getAxisLabel is ignored
        // here, unlike the library.
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    /**
     * The values to label between min and max: labelCount steps (or exactly labelCount values when
     * forced), rounded to a "nice" interval no finer than the granularity.
     */
    public float[] steps(float min, float max) {
        int count = mLabelCount;
        float range = Math.abs(max - min);
        if (count <= 0 || range <= 0 || Float.isInfinite(range)) return new float[]{min};
        if (mForceLabels) {
            float[] out = new float[count];
            float interval = range / (count - 1);
            for (int i = 0; i < count; i++) out[i] = min + interval * i;
            return out;
        }
        double interval = range / count;
        if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double norm = interval / magnitude;
        // Snaps the interval to 1, 2, 5 or 10 times a power of ten: a range of 70 over 6 labels
        // gives 11.67, hence 20 and labels 0, 20, 40, 60, where the library keeps 12.
        if (norm > 5) interval = Math.floor(10 * magnitude);
        else if (norm > 2) interval = 5 * magnitude;
        else if (norm > 1) interval = 2 * magnitude;
        else interval = magnitude;
        if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
        double first = Math.ceil(min / interval) * interval;
        int n = 0;
        for (double f = first; f <= max + 1e-6; f += interval) n++;
        float[] out = new float[n];
        for (int i = 0; i < n; i++) out[i] = (float) (first + i * interval);
        return out;
    }
}
