/*
 * Stand-in for the missing edu.cornell.gdiac.physics2.WheelObstacle class. It hands the real work
 * to libGDX's Box2D bindings.
 */
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;

/** A circular obstacle. */
public class WheelObstacle extends Obstacle {
    private final float radius;
    /** The largest gap, in physics units, between the circle and its debug outline */
    private float tolerance = 0.05f;

    /** Creates a circle of the given radius, centred at (x, y). */
    public WheelObstacle(float x, float y, float radius) {
        super(x, y);
        this.radius = radius;
    }

    /** Sets the precision of the debug outline, in physics units. */
    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    @Override
    protected Shape createShape() {
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        return shape;
    }

    @Override
    float[] outline() {
        // Each side of an n-gon strays at most radius * (1 - cos(PI / n)) from the circle.
        float step = (float) Math.acos(1 - Math.min(tolerance / radius, 1f));
        int sides = Math.max(8, MathUtils.ceil(MathUtils.PI / step));
        float[] points = new float[2 * sides];
        for (int i = 0; i < sides; i++) {
            float angle = MathUtils.PI2 * i / sides;
            points[2 * i] = radius * MathUtils.cos(angle);
            points[2 * i + 1] = radius * MathUtils.sin(angle);
        }
        return points;
    }
}
