package in.beltenex.muetubepre.activities.sphereLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout drawn as the face of a sphere: its children sit on the face, and updatePosition tilts
 * the face by depth degrees toward angle (degrees from the centre, screen y down), as
 * SphereTouchListener drives it after a tap.
 */
public class SphereLayout extends FrameLayout {

    /** Told nothing yet; marks a listener of the layout. */
    public interface Callback {
    }

    public SphereLayout(Context context) {
        super(context);
    }

    public SphereLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCenterX() {
        return getWidth() / 2;
    }

    public int getCenterY() {
        return getHeight() / 2;
    }

    public int getRadius() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2);
    }

    /** The same angle wrapped into [-180, 180). */
    public int normalizeAngle(int angle) {
        int a = ((angle + 180) % 360 + 360) % 360;
        return a - 180;
    }

    /** Tilts the face depth degrees toward angle: the tapped side sinks, the opposite side rises. */
    public void updatePosition(int angle, int depth) {
        double rad = Math.toRadians(angle);
        setRotationY((float) (-depth * Math.cos(rad)));
        setRotationX((float) (depth * Math.sin(rad)));
    }
}
