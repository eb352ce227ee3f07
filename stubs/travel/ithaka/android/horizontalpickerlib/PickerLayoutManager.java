// Stand-in for HorizontalPicker (travel.ithaka.android:horizontalpickerlib, JCenter only): PickerLayoutManager,
// a LinearLayoutManager that shrinks (and fades) items the farther they are from the centre and, when
// scrolling stops, reports the item nearest the centre.
package travel.ithaka.android.horizontalpickerlib;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {
    public interface onScrollStopListener {
        void selectedView(View view);
    }

    private float scaleDownBy = 0.66f;
    private float scaleDownDistance = 0.9f;
    private boolean changeAlpha = true;
    private onScrollStopListener onScrollStopListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleDownView();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (getOrientation() == HORIZONTAL) scaleDownView();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (getOrientation() == VERTICAL) scaleDownView();
        return scrolled;
    }

    private float childMid(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
    }

    private float mid() {
        return (getOrientation() == HORIZONTAL ? getWidth() : getHeight()) / 2f;
    }

    /** Scale 1 at the centre, 1 - scaleDownBy from scaleDownDistance (of half the size) outwards. */
    private void scaleDownView() {
        float mid = mid();
        float unitScaleDownDist = Math.max(1f, scaleDownDistance * mid);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float d = Math.min(unitScaleDownDist, Math.abs(mid - childMid(child)));
            float scale = 1f - scaleDownBy * d / unitScaleDownDist;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (changeAlpha) child.setAlpha(scale);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || onScrollStopListener == null) return;
        float mid = mid();
        View selected = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float d = Math.abs(mid - childMid(child));
            if (d < best) {
                best = d;
                selected = child;
            }
        }
        if (selected != null) onScrollStopListener.selectedView(selected);
    }

    public void setScaleDownBy(float scaleDownBy) { this.scaleDownBy = scaleDownBy; }
    public void setScaleDownDistance(float scaleDownDistance) { this.scaleDownDistance = scaleDownDistance; }
    public void setChangeAlpha(boolean changeAlpha) { this.changeAlpha = changeAlpha; }
    public void setOnScrollStopListener(onScrollStopListener listener) { this.onScrollStopListener = listener; }
}
