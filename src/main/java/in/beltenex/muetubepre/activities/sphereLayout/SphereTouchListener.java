/*
 * Turns a tap on the sphere layout into a tilt-and-settle animation. On release it takes the angle
 * from the layout centre to the touch point. A decelerating fling then tilts the sphere toward
 * that direction up to a depth of 50, and after it an elastic bounce brings the depth from 50 back
 * to 0. Both animators write the current angle and depth into one shared AnglePosition, which the
 * next fling starts from. A finger that moves past the touch slop cancels the tap.
 */
package in.beltenex.muetubepre.activities.sphereLayout;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SphereTouchListener implements View.OnTouchListener {
    private static final int DRAGGING_DEPTH = 50;
    private static final long BOUNCING_TIME = 1800L;
    private static final float FLING_BY_BOUNCING_FRACTION = 2.5f;
    private static final float FLING_BY_BOUNCING_SPEED_DELTA = 4f;
    private static final double BOUNCING_FRACTION = 0.7;
    private static final float ELASTIC_FACTOR = 0.4f;

    private SphereLayout sphereLayout;

    private ValueAnimator flingAnimator;
    private ValueAnimator bounceAnimator;
    private AnimatorSet animationSet;
    private ElasticInterpolator interpolator;
    private int touchSlop;

    private int downX;
    private int downY;
    private boolean pressed;

    private AnglePosition angles;

    public SphereTouchListener(SphereLayout layout) {
        sphereLayout = layout;
        touchSlop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
        interpolator = new ElasticInterpolator();

        angles = new AnglePosition();

        bounceAnimator = new ValueAnimator();
        bounceAnimator.setInterpolator(interpolator);
        bounceAnimator.setIntValues(DRAGGING_DEPTH, 0);
        bounceAnimator.setDuration(BOUNCING_TIME);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The bounce changes only the depth and keeps the angle the fling left.
                angles.depth = (Integer) animation.getAnimatedValue();
                sphereLayout.updatePosition(angles.angle, angles.depth);
            }
        });

        flingAnimator = new ValueAnimator();
        flingAnimator.setInterpolator(new DecelerateInterpolator());
    }

    private int angleFromTouch(int x, int y) {
        int deltaX = x - sphereLayout.getCenterX();
        int deltaY = y - sphereLayout.getCenterY() ;
        // Screen y grows downward. A touch right of the centre gives 0 and one below it gives 90,
        // within -180 to 180.
        int angle = (int) Math.toDegrees(Math.atan2(deltaY, deltaX));
        return angle;
    }

    private void startFling(int angle) {
        int radius = sphereLayout.getRadius();
        angles.angle = sphereLayout.normalizeAngle(angles.angle);
        int depth;
        int geoAngle;
        // A negative depth is a tilt toward the opposite side. It is turned into a positive depth
        // with the angle rotated 180, so angle 30 and depth -20 become angle -150 and depth 20.
        if (angles.depth >= 0) {
            depth = angles.depth;
            geoAngle = angles.angle;
        } else {
            depth = -angles.depth;
            geoAngle = angles.angle + ((angles.angle > 0) ? -180 : 180);
        }

        int beta = geoAngle - angle;
        if (beta < -180) beta += 360;
        if (beta >= 180) beta -= 360;
        // For example, radius 100, depth 30 and beta 0 give distance 50, so perpendicularAngle is
        // asin(0.5) = 30.
        int distance = (int) Math.abs(Math.sin(Math.toRadians(depth)) * Math.cos(Math.toRadians(beta)) * radius);
        int perpendicularAngle = (int) Math.toDegrees(Math.asin(distance * 1f / radius));
        // A touch more than 90 degrees away from the current tilt makes the start depth negative.
        int signBeta = beta > 90 || beta < -90 ? -1 : 1;

        perpendicularAngle *= signBeta;

        int toDepth = DRAGGING_DEPTH;
        // A start nearer to 50 flings faster. Perpendicular 30 gives fraction 0.4 and 1800 * 0.4 /
        // 2.5 / 4 = 72 ms, while -30 gives 1.6 and 288 ms.
        float fraction = (toDepth - perpendicularAngle) * 1f / toDepth;
        int flingDuration = (int) (BOUNCING_TIME * fraction / FLING_BY_BOUNCING_FRACTION / FLING_BY_BOUNCING_SPEED_DELTA);

        flingAnimator.setIntValues(perpendicularAngle, toDepth);
        flingAnimator.setDuration(flingDuration);

        // Listeners from earlier flings are removed, so only the current one runs.
        flingAnimator.removeAllUpdateListeners();
        flingAnimator.addUpdateListener(new AngleAnimationListener(depth, perpendicularAngle, geoAngle, angle));

    }

    private class AngleAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        int deltaAngle;
        int startAngle;
        int endAngle;

        AngleAnimationListener(int depth, int perpendicularAngle, int geoAngle, int angle) {
            // wrap the rotation into [-180, 180)
            deltaAngle = angle - geoAngle;
            if (deltaAngle < -180) deltaAngle += 360;
            if (deltaAngle >= 180) deltaAngle -= 360;
            int deltaDepth = Math.abs(deltaAngle);
            // For a turn between 5 and 175 degrees, the angle sweeps from the current tilt to the
            // touch angle while depth grows from the current depth. A turn that is almost none or
            // almost opposite keeps the angle fixed at the touch angle and grows depth from the
            // signed perpendicular angle.
            if (deltaDepth < 175 && deltaDepth > 5) {
                startAngle = depth;
                endAngle = geoAngle;
            } else {
                startAngle = perpendicularAngle;
                endAngle = angle;
                deltaAngle = 0;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // With deltaAngle 0 the angle stays fixed for the whole fling.
            int animAngle = (int) (endAngle + deltaAngle * fraction);
            // Depth moves linearly from its start to DRAGGING_DEPTH using the animated fraction,
            // so it follows the decelerating interpolator.
            int animDepth = (int) (startAngle + (DRAGGING_DEPTH - startAngle) * fraction);
            sphereLayout.updatePosition(animAngle, animDepth);
            angles.angle = animAngle;
            angles.depth = animDepth;
        }

    }

    // damped oscillation that settles at 1 once the input reaches BOUNCING_FRACTION
    private class ElasticInterpolator implements Interpolator {
        ElasticInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            float t = input;
            // At input 0 the sine term is sin(-π/2), giving 0. The bounce value therefore starts
            // at 50 and overshoots around 0. From 0.7 onward it is exactly 1.
            return (input >= BOUNCING_FRACTION) ? 1 : (float) (Math.pow(2, -10 * t) * Math.sin((t - ELASTIC_FACTOR / 4) * (2 * Math.PI) / ELASTIC_FACTOR) + 1);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True keeps the view receiving this gesture. A move past the slop returns false.
        boolean action = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                pressed = true;
                action = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // A running set is cancelled before flingAnimator is set up again for the new
                    // touch.
                    if (animationSet != null && animationSet.isRunning()) {
                        animationSet.cancel();
                    }

                    int angle = angleFromTouch(x, y);
                    startFling(angle);

                    animationSet = new AnimatorSet();
                    // The bounce starts only after the fling finishes, from depth 50.
                    animationSet.play(bounceAnimator).after(flingAnimator);
                    animationSet.start();
                }
                action = true;
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(event.getX() - downX);
                float deltaY = Math.abs(event.getY() - downY);

                if (deltaX >= touchSlop || deltaY >= touchSlop) {
                    // Once the finger has dragged, a later ACTION_UP starts no animation.
                    this.pressed = false;
                } else {
                    action = true;
                }
                break;
        }
        return action;
    }

    private class AnglePosition {
        private int angle;
        private int depth;
    }
}
