// Stand-in for Turn (com.cdflynn.android.library.turn, JCenter only): TurnLayoutManager, a
// LinearLayoutManager that bends its items along the edge of a circle of the given radius whose rim
// peeks peekDistance pixels into the list from the start or end side, turning each item with the arc
// when rotate is set.
package com.cdflynn.android.library.turn;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TurnLayoutManager extends LinearLayoutManager {
    public static final class Gravity {
        public static final int START = 0;
        public static final int END = 1;

        private Gravity() {
        }
    }

    private final int gravity;
    private final int radius;
    private final int peekDistance;
    private final boolean rotate;

    public TurnLayoutManager(Context context, int gravity, int orientation, int radius, int peekDistance, boolean rotate) {
        super(context, orientation, false);
        this.gravity = gravity;
        this.radius = radius;
        this.peekDistance = peekDistance;
        this.rotate = rotate;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        setChildOffsets();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int by = super.scrollVerticallyBy(dy, recycler, state);
        setChildOffsets();
        return by;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int by = super.scrollHorizontallyBy(dx, recycler, state);
        setChildOffsets();
        return by;
    }

    /**
     * Moves each child across the scroll direction so its centre lies on the circle: the circle's
     * centre sits radius - peekDistance beyond the start (or end) edge, halfway along the list.
     */
    private void setChildOffsets() {
        boolean vertical = getOrientation() == VERTICAL;
        boolean end = gravity != Gravity.START;
        float along = (vertical ? getHeight() : getWidth()) / 2f;
        float across = vertical ? getWidth() : getHeight();
        float circleCentre = end ? across + radius - peekDistance : peekDistance - radius;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childAlong = vertical ? (child.getTop() + child.getBottom()) / 2f : (child.getLeft() + child.getRight()) / 2f;
            float childAcross = vertical ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float d = Math.min(Math.abs(childAlong - along), radius);
            float rim = (float) Math.sqrt((double) radius * radius - (double) d * d);
            float target = end ? circleCentre - rim : circleCentre + rim;
            float shift = target - childAcross;
            if (vertical) child.setTranslationX(shift);
            else child.setTranslationY(shift);
            float angle = radius == 0 ? 0f : (float) Math.toDegrees(Math.asin((childAlong - along) / Math.max(radius, Math.abs(childAlong - along))));
            float turn = rotate ? (vertical == end ? -angle : angle) : 0f;
            child.setRotation(turn);
        }
    }
}
