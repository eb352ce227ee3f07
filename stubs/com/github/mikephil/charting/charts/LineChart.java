// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only): LineChart. Draws the data sets'
// lines (linear, stepped or bezier), grid, axes with their formatted labels, value labels, legend and
// description; a tap highlights the nearest entry, tells the listener and draws the marker there.
// No zoom or drag: the whole x range is always shown.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private int mMaxVisibleCount = 100;
    private boolean mPinchZoom = false;
    private float mExtraBottomOffset = 0f;
    private OnChartValueSelectedListener mSelectionListener;
    private MarkerView mMarker;
    private Highlight mHighlight;

    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Rect mTextBounds = new Rect();

    public LineChart(Context context) {
        this(context, null, 0);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() { return mData; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setExtraBottomOffset(float offsetDp) { mExtraBottomOffset = offsetDp; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public MarkerView getMarker() { return mMarker; }
    public float getXChartMax() { return mXMax; }
    public float getXChartMin() { return mXMin; }

    /** Recomputes the axis ranges from the data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            if (mData.getEntryCount() > 0) {
                mXMin = mData.getXMin();
                mXMax = mData.getXMax();
                // Only the left axis computes the y range, and the right axis is drawn against it,
                // while in the library each axis keeps its own range.
                float[] range = mAxisLeft.range(mData.getYMin(), mData.getYMax());
                mYMin = range[0];
                mYMax = range[1];
            }
        }
        invalidate();
    }

    /** The whole x range is always in view, so this only redraws. */
    public void moveViewToX(float xValue) {
        invalidate();
    }

    /**
     * The axis argument is ignored and both axes share one mapping, whereas the library transforms
     * the point through the chosen axis.
     */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) return null;
        return MPPointF.getInstance(xPx(e.getX()), yPx(e.getY()));
    }

    private float xPx(float x) {
        if (mXMax == mXMin) return mContent.centerX();
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float yPx(float y) {
        if (mYMax == mYMin) return mContent.centerY();
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private static float dp(float v) {
        return v * android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    private void textStyle(AxisBase component) {
        mTextPaint.setTextSize(dp(component.getTextSize()));
        mTextPaint.setColor(component.getTextColor());
    }

    private float maxLabelWidth(YAxis axis, float[] steps) {
        textStyle(axis);
        float max = 0f;
        for (float v : steps) max = Math.max(max, mTextPaint.measureText(axis.label(v)));
        return max;
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private void calculateOffsets(float[] xSteps, float[] ySteps) {
        float left = dp(10f), right = dp(10f), top = dp(10f), bottom = dp(10f);
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            left = Math.max(left, maxLabelWidth(mAxisLeft, ySteps) + dp(mAxisLeft.getXOffset()) * 2);
        if (mAxisRight.isEnabled() && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            right = Math.max(right, maxLabelWidth(mAxisRight, ySteps) + dp(mAxisRight.getXOffset()) * 2);
        if (mXAxis.isEnabled()) {
            textStyle(mXAxis);
            float w = 0f;
            for (float v : xSteps) w = Math.max(w, mTextPaint.measureText(mXAxis.label(v)));
            float h = mTextPaint.getFontSpacing();
            double a = Math.toRadians(mXAxis.getLabelRotationAngle());
            float labelHeight = (float) (Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a)));
            float needed = labelHeight + dp(mXAxis.getYOffset());
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) bottom += needed;
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) top += needed;
        }
        if (mLegend.isEnabled()) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            bottom += mTextPaint.getFontSpacing() + dp(mLegend.getYOffset());
        }
        bottom += dp(mExtraBottomOffset);
        mContent.set(getPaddingLeft() + left, getPaddingTop() + top,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        float[] xSteps = mXAxis.steps(mXMin, mXMax);
        float[] ySteps = mAxisLeft.steps(mYMin, mYMax);
        calculateOffsets(xSteps, ySteps);
        drawGridAndAxes(canvas, xSteps, ySteps);
        for (int i = 0; i < mData.getDataSetCount(); i++) drawDataSet(canvas, mData.getDataSetByIndex(i));
        drawValues(canvas);
        drawLegendAndDescription(canvas);
        drawHighlight(canvas);
    }

    private void drawGridAndAxes(Canvas canvas, float[] xSteps, float[] ySteps) {
        // Grid and axis lines always use this colour, and the axes' grid colour setting is never
        // read, unlike the library.
        mGridPaint.setColor(0x66888888);
        mGridPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawGridLinesEnabled())
                for (float v : xSteps) canvas.drawLine(xPx(v), mContent.top, xPx(v), mContent.bottom, mGridPaint);
            textStyle(mXAxis);
            // Every position but TOP puts labels below the chart, so BOTH_SIDED labels only the
            // bottom and the inside positions draw outside, unlike the library.
            boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
            float angle = mXAxis.getLabelRotationAngle();
            for (float v : xSteps) {
                String label = mXAxis.label(v);
                if (label == null || label.isEmpty()) continue;
                float x = xPx(v);
                float y = bottom ? mContent.bottom + dp(mXAxis.getYOffset()) : mContent.top - dp(mXAxis.getYOffset());
                int save = canvas.save();
                canvas.translate(x, y);
                canvas.rotate(angle);
                mTextPaint.getTextBounds(label, 0, label.length(), mTextBounds);
                if (angle == 0f) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, 0, bottom ? mTextBounds.height() : 0, mTextPaint);
                } else {
                    // rotated labels end at the axis, reading away from it
                    mTextPaint.setTextAlign(bottom == (angle < 0) ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(label, 0, mTextBounds.height() / 2f, mTextPaint);
                }
                canvas.restoreToCount(save);
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            if (mXAxis.getAxisLineWidth() > 0f) {
                mGridPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
                float y = bottom ? mContent.bottom : mContent.top;
                canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            }
        }
        drawYAxis(canvas, mAxisLeft, ySteps, true);
        // The right axis labels the left axis's steps with its own formatter, while the library
        // gives each axis its own label values.
        drawYAxis(canvas, mAxisRight, ySteps, false);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] steps, boolean left) {
        if (!axis.isEnabled()) return;
        mGridPaint.setStrokeWidth(dp(1f));
        if (axis.isDrawGridLinesEnabled())
            for (float v : steps) canvas.drawLine(mContent.left, yPx(v), mContent.right, yPx(v), mGridPaint);
        textStyle(axis);
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        mTextPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mContent.left : mContent.right;
        float off = dp(axis.getXOffset());
        x += (left == outside) ? -off : off;
        for (float v : steps) {
            String label = axis.label(v);
            if (label == null || label.isEmpty()) continue;
            canvas.drawText(label, x, yPx(v) + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        if (axis.getAxisLineWidth() > 0f) {
            mGridPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            float lx = left ? mContent.left : mContent.right;
            canvas.drawLine(lx, mContent.top, lx, mContent.bottom, mGridPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        mPath.reset();
        Entry prev = set.getEntryForIndex(0);
        mPath.moveTo(xPx(prev.getX()), yPx(prev.getY()));
        for (int i = 1; i < count; i++) {
            Entry cur = set.getEntryForIndex(i);
            float px = xPx(prev.getX()), py = yPx(prev.getY());
            float cx = xPx(cur.getX()), cy = yPx(cur.getY());
            LineDataSet.Mode mode = set.getMode();
            // Cubic bezier is drawn as a horizontal bezier, with control points at the segment's
            // mid x, while the library's cubic mode bends through the neighbouring points by the
            // set's cubic intensity.
            if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER || mode == LineDataSet.Mode.CUBIC_BEZIER) {
                float mid = px + (cx - px) / 2f;
                mPath.cubicTo(mid, py, mid, cy, cx, cy);
            } else if (mode == LineDataSet.Mode.STEPPED) {
                mPath.lineTo(cx, py);
                mPath.lineTo(cx, cy);
            } else {
                mPath.lineTo(cx, cy);
            }
            prev = cur;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            fill.lineTo(xPx(prev.getX()), mContent.bottom);
            fill.lineTo(xPx(set.getEntryForIndex(0).getX()), mContent.bottom);
            fill.close();
            mLinePaint.setStyle(Paint.Style.FILL);
            // The fill takes the line colour, while the library uses the set's separate fill
            // colour, and the fill always reaches the content bottom rather than the line the
            // library's fill formatter gives.
            mLinePaint.setColor(set.getColor());
            mLinePaint.setAlpha(85);
            canvas.drawPath(fill, mLinePaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
        if (count == 1) {
            // a lone point has no line to draw: draw it as a dot of the line's width
            mLinePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(xPx(prev.getX()), yPx(prev.getY()), dp(set.getLineWidth()), mLinePaint);
        } else {
            canvas.drawPath(mPath, mLinePaint);
        }
        if (set.isDrawCirclesEnabled()) {
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(set.getColor());
                canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), dp(set.getCircleRadius()), mLinePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mLinePaint.setColor(Color.WHITE);
                    canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), dp(set.getCircleRadius()) / 2f, mLinePaint);
                }
            }
        }
    }

    private void drawValues(Canvas canvas) {
        if (mData.getEntryCount() >= mMaxVisibleCount) return;
        mTextPaint.setTextSize(dp(9f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) continue;
            mTextPaint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                // Value text comes from the left axis's formatter, not from the data set's value
                // formatter that the library uses.
                String text = mAxisLeft.label(e.getY());
                canvas.drawText(text, xPx(e.getX()), yPx(e.getY()) - dp(6f), mTextPaint);
            }
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegendAndDescription(Canvas canvas) {
        if (mLegend.isEnabled()) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            mTextPaint.setColor(mLegend.getTextColor());
            float x = mContent.left;
            float y = getHeight() - getPaddingBottom() - dp(mLegend.getYOffset());
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                ILineDataSet set = mData.getDataSetByIndex(i);
                float form = dp(Float.isNaN(set.getFormSize()) ? 8f : set.getFormSize());
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setColor(set.getColor());
                mLinePaint.setStrokeWidth(dp(Float.isNaN(set.getFormLineWidth()) ? 3f : set.getFormLineWidth()));
                float mid = y - mTextPaint.getTextSize() / 3f;
                // Each legend entry is drawn as a short line, whereas the library's default legend
                // form is a square.
                canvas.drawLine(x, mid, x + form, mid, mLinePaint);
                x += form + dp(4f);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y, mTextPaint);
                x += mTextPaint.measureText(label) + dp(8f);
            }
        }
        if (mDescription.isEnabled()) {
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(mDescription.getXOffset()),
                    getHeight() - getPaddingBottom() - dp(mDescription.getYOffset()), mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) return;
        float x = xPx(mHighlight.getX());
        float y = yPx(mHighlight.getY());
        mGridPaint.setColor(Color.rgb(255, 187, 115));
        mGridPaint.setStrokeWidth(dp(0.5f));
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
        canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
        if (mMarker != null) {
            Entry e = entryAt(mHighlight);
            if (e != null) {
                mMarker.refreshContent(e, mHighlight);
                mMarker.draw(canvas, x, y);
            }
        }
    }

    private Entry entryAt(Highlight h) {
        ILineDataSet set = mData == null ? null : mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (Entry e : set.getEntries()) if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        return null;
    }

    /** The entry whose point lies nearest the touch, across all data sets. */
    private Highlight nearest(float touchX, float touchY) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.getDataSetByIndex(i).getEntries()) {
                float dx = xPx(e.getX()) - touchX;
                float dy = yPx(e.getY()) - touchY;
                // Vertical distance is weighted down by dividing dy squared by 16, so a point 10
                // px across and 40 px up scores 100 + 100 = 200, the same as one about 14 px
                // straight across; the library instead picks the nearest x first and ignores taps
                // beyond its maximum highlight distance.
                float d = dx * dx + dy * dy / 16f;
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), xPx(e.getX()), yPx(e.getY()), i);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) return super.onTouchEvent(event);
        // Highlights on every finger lift, even after a drag, where the library highlights on a
        // single tap gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = nearest(event.getX(), event.getY());
            if (h == null || (mHighlight != null && mHighlight.getX() == h.getX()
                    && mHighlight.getDataSetIndex() == h.getDataSetIndex())) {
                mHighlight = null;
                if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            } else {
                mHighlight = h;
                if (mSelectionListener != null) mSelectionListener.onValueSelected(entryAt(h), h);
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
