/*
 * Stand-in for the missing edu.cornell.gdiac.physics2.BoxObstacle class. It hands the real work
 * to libGDX's Box2D bindings.
 */
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

/** A rectangular obstacle. */
public class BoxObstacle extends Obstacle {
    private float width;
    private float height;

    /** Creates a box of the given full width and height, centred at the origin. */
    public BoxObstacle(float width, float height) {
        this(0, 0, width, height);
    }

    /** Creates a box of the given full width and height, centred at (x, y). */
    public BoxObstacle(float x, float y, float width, float height) {
        super(x, y);
        this.width = width;
        this.height = height;
    }

    /** Sets the full width and height; call it before activation. */
    public void setDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Shape createShape() {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 2, height / 2);
        return shape;
    }

    @Override
    float[] outline() {
        float w = width / 2;
        float h = height / 2;
        return new float[] { -w, -h, w, -h, w, h, -w, h };
    }
}
