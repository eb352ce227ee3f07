// Stand-in for sephiroth RangeSeekBar (it.sephiroth.android.library.rangeseekbar, JCenter only): a bar with
// two thumbs, start and end, between min and max (android:min / android:max, 0..100 by default); dragging
// the nearer thumb moves it and reports the range to the listener.
package it.sephiroth.android.library.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface OnRangeSeekBarChangeListener {
        void onProgressChanged(RangeSeekBar seekBar, int progressStart, int progressEnd, boolean fromUser);

        void onStartTrackingTouch(RangeSeekBar seekBar);

        void onStopTrackingTouch(RangeSeekBar seekBar);
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private int accentColor = Color.rgb(0, 133, 119);
    private int min;
    private int max;
    private int progressStart;
    private int progressEnd;
    private int dragging = -1; // 0 start thumb, 1 end thumb
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10f * density;
        trackHeight = 3f * density;
        min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100);
        if (max <= min) max = min + 1;
        progressStart = min;
        progressEnd = max;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            accentColor = value.data;
        }
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgressStart() { return progressStart; }
    public int getProgressEnd() { return progressEnd; }

    /** Sets both thumbs (kept within min..max, start not past end) and reports it, not from the user. */
    public void setProgress(int start, int end) {
        update(start, end, false);
    }

    private void update(int start, int end, boolean fromUser) {
        start = Math.max(min, Math.min(max, start));
        end = Math.max(min, Math.min(max, end));
        if (start > end) {
            if (dragging == 1) end = start;
            else start = end;
        }
        progressStart = start;
        progressEnd = end;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, start, end, fromUser);
    }

    private float left() { return getPaddingLeft() + thumbRadius; }
    private float right() { return getWidth() - getPaddingRight() - thumbRadius; }

    private float toX(int value) {
        return left() + (right() - left()) * (value - min) / (float) (max - min);
    }

    private int toValue(float x) {
        float f = (x - left()) / Math.max(1f, right() - left());
        return Math.round(min + Math.max(0f, Math.min(1f, f)) * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left(), cy - trackHeight / 2, right(), cy + trackHeight / 2, paint);
        paint.setColor(accentColor);
        float startX = toX(progressStart);
        float endX = toX(progressEnd);
        canvas.drawRect(startX, cy - trackHeight / 2, endX, cy + trackHeight / 2, paint);
        canvas.drawCircle(startX, cy, thumbRadius * (dragging == 0 ? 1f : 0.8f), paint);
        canvas.drawCircle(endX, cy, thumbRadius * (dragging == 1 ? 1f : 0.8f), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - toX(progressStart));
                float toEnd = Math.abs(x - toX(progressEnd));
                // on equal distance the thumb on the side of the touch moves
                dragging = toStart < toEnd || (toStart == toEnd && x < toX(progressStart)) ? 0 : 1;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point moves the thumb at once
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) update(toValue(x), progressEnd, true);
                else if (dragging == 1) update(progressStart, toValue(x), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != -1) {
                    dragging = -1;
                    invalidate();
                    if (listener != null) listener.onStopTrackingTouch(this);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
