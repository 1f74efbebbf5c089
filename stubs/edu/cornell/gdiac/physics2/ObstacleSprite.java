/*
 * Stand-in for the missing edu.cornell.gdiac.physics2.ObstacleSprite class. It hands the real
 * work to libGDX's Box2D bindings and sprite batch.
 */
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Transform;

import edu.cornell.gdiac.graphics.SpriteBatch;

/** An obstacle that can draw its outline for debugging. */
public class ObstacleSprite {
    /** Thickness of the debug lines, in pixels */
    private static final float LINE = 2;

    private final Obstacle obstacle;
    private final Vector2 start = new Vector2();
    private final Vector2 end = new Vector2();

    public ObstacleSprite(Obstacle obstacle) {
        this.obstacle = obstacle;
    }

    public Obstacle getObstacle() {
        return obstacle;
    }

    /**
     * Draws the outline of the active body in pixels, in yellow. The batch must be drawing.
     */
    public void drawDebug(SpriteBatch batch) {
        Body body = obstacle.getBody();
        if (body == null) {
            return;
        }
        Transform transform = body.getTransform();
        float scale = obstacle.physicsUnits;
        float[] points = obstacle.outline();

        float color = batch.getPackedColor();
        batch.setColor(Color.YELLOW);
        for (int i = 0; i < points.length; i += 2) {
            int j = (i + 2) % points.length;
            transform.mul(start.set(points[i], points[i + 1])).scl(scale);
            transform.mul(end.set(points[j], points[j + 1])).scl(scale);
            float length = end.sub(start).len();
            float angle = MathUtils.atan2(end.y, end.x) * MathUtils.radiansToDegrees;
            // A null texture draws a solid bar, turned about its starting point.
            batch.draw((Texture) null, start.x, start.y - LINE / 2, start.x, start.y,
                length, LINE, 1, 1, angle, 0, 0, 1, 1, false, false);
        }
        batch.setPackedColor(color);
    }
}
