// Stand-in for florent37 ShapeOfView (com.github.florent37:shapeofview, JCenter only): CircleView, a frame
// whose children are clipped to the largest centred circle, with a border ring in its border colour.
package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircleView extends FrameLayout {
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor = Color.WHITE;
    /** 2 dp until set, so the border colour shows. */
    private float borderWidthPx;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Defaults to a 2 dp ring, where the library's circle draws no border until a width is
        // set; the border attributes are not read here either.
        borderWidthPx = 2f * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidthPx > 0f) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidthPx);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    Math.min(getWidth(), getHeight()) / 2f - borderWidthPx / 2f, borderPaint);
        }
    }
}
