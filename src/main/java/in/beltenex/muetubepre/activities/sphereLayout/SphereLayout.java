package in.beltenex.muetubepre.activities.sphereLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose children sit on the face of a sphere: {@link #updatePosition} tilts them by
 * {@code depth} degrees toward the direction {@code angle} (degrees from the centre, screen y
 * growing downward), as {@link SphereTouchListener} turns taps into flings and bounces.
 */
public class SphereLayout extends FrameLayout {

    /** Gives the sphere its face, the view added to it when it is made. */
    public interface Callback {
        View createFace(SphereLayout sphere);
    }

    private int angle;
    private int depth;

    public SphereLayout(Context context) {
        this(context, null);
    }

    public SphereLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The face is added once, when the layout is made, and fills it.
        addView(new SphereLayoutCallback().createFace(this),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getCenterX() {
        return getWidth() / 2;
    }

    public int getCenterY() {
        return getHeight() / 2;
    }

    public int getRadius() {
        // The radius of the inscribed circle: 1080 by 1920 gives 540.
        return Math.min(getWidth(), getHeight()) / 2;
    }

    /** The same direction in -180 (inclusive) to 180 (exclusive) degrees. */
    public int normalizeAngle(int angle) {
        // Java's % keeps the sign, so -190 stays -190 and becomes 170; 540 gives 180, which
        // becomes -180.
        int a = angle % 360;
        if (a < -180) a += 360;
        if (a >= 180) a -= 360;
        return a;
    }

    public void updatePosition(int angle, int depth) {
        this.angle = normalizeAngle(angle);
        this.depth = depth;
        // For example, angle 90 (straight down) with depth 30 gives rotationX -30 and rotationY
        // about 0.
        double direction = Math.toRadians(this.angle);
        // The face turns about the axis perpendicular to the direction: a tilt to the right turns
        // it about y, a tilt downward about x.
        float rotationY = (float) (depth * Math.cos(direction));
        float rotationX = (float) (-depth * Math.sin(direction));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The pivot is the layout's centre in the child's own coordinates, so all children
            // turn about the same point.
            child.setPivotX(getCenterX() - child.getLeft());
            child.setPivotY(getCenterY() - child.getTop());
            child.setRotationX(rotationX);
            child.setRotationY(rotationY);
        }
    }

    public int getAngle() {
        return angle;
    }

    public int getDepth() {
        return depth;
    }
}
