// Stand-in for florent37 ExpansionPanel (com.github.florent37:expansionpanel, JCenter only): ExpansionLayout,
// a scroll container that opens to its content's height and closes to nothing, animated or at once,
// and tells its listeners of each change.
package com.github.florent37.expansionpanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

public class ExpansionLayout extends NestedScrollView {
    public interface Listener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean expanded = false;
    /** 0 = closed, 1 = open; the measured height is the content's height times this. */
    private float fraction = 0f;
    private ValueAnimator animator;

    public ExpansionLayout(Context context) {
        this(context, null);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads none of its XML attributes, so every layout starts closed, while the library's layout
     * can start open from its expanded attribute.
     */
    public ExpansionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle(boolean animated) {
        if (expanded) collapse(animated);
        else expand(animated);
    }

    public void expand(boolean animated) {
        if (!isEnabled() || expanded) return;
        expanded = true;
        moveTo(1f, animated);
        for (Listener l : new ArrayList<>(listeners)) l.onExpansionChanged(this, true);
    }

    public void collapse(boolean animated) {
        if (!isEnabled() || !expanded) return;
        expanded = false;
        moveTo(0f, animated);
        for (Listener l : new ArrayList<>(listeners)) l.onExpansionChanged(this, false);
    }

    private void moveTo(float target, boolean animated) {
        if (animator != null) animator.cancel();
        if (!animated) {
            fraction = target;
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            requestLayout();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int content = getPaddingTop() + getPaddingBottom();
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child.getVisibility() != GONE) content += child.getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), Math.round(content * fraction));
    }
}
