/*
 * Stand-in for the missing edu.cornell.gdiac.physics2.Obstacle class. It hands the real work to
 * libGDX's Box2D bindings.
 */
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A Box2D body with a single fixture. Its settings are gathered before
 * {@link #activatePhysics} creates the body; lengths are in physics units.
 */
public abstract class Obstacle {
    /** The body settings, used until the body exists */
    private final BodyDef bodyDef = new BodyDef();
    /** The fixture settings */
    private final FixtureDef fixtureDef = new FixtureDef();
    /** The body, or null while inactive */
    private Body body;
    /** Pixels per physics unit, for drawing */
    float physicsUnits = 1;

    /** Returned by getPosition */
    private final Vector2 position = new Vector2();
    /** Returned by getLinearVelocity */
    private final Vector2 velocity = new Vector2();

    /**
     * Creates an obstacle centred at the given position.
     */
    protected Obstacle(float x, float y) {
        bodyDef.position.set(x, y);
        fixtureDef.density = 1;
    }

    /** Returns a new shape for the fixture, centred on the body. */
    protected abstract Shape createShape();

    /**
     * Returns the outline of the shape as x, y pairs around the body centre, in physics units.
     */
    abstract float[] outline();

    public void setBodyType(BodyDef.BodyType type) {
        bodyDef.type = type;
    }

    public void setSensor(boolean sensor) {
        fixtureDef.isSensor = sensor;
    }

    /** Sets the angle in radians. */
    public void setAngle(float angle) {
        bodyDef.angle = angle;
    }

    public void setRestitution(float restitution) {
        fixtureDef.restitution = restitution;
    }

    /** Sets the number of pixels per physics unit; it only affects drawing. */
    public void setPhysicsUnits(float units) {
        physicsUnits = units;
    }

    /** Creates the body and its fixture in the world. */
    public void activatePhysics(World world) {
        body = world.createBody(bodyDef);
        Shape shape = createShape();
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        fixtureDef.shape = null;
        shape.dispose();
    }

    /** Destroys the body. */
    public void deactivatePhysics(World world) {
        bodyDef.position.set(body.getPosition());
        bodyDef.angle = body.getAngle();
        world.destroyBody(body);
        body = null;
    }

    public Body getBody() {
        return body;
    }

    public float getX() {
        return getPosition().x;
    }

    public float getY() {
        return getPosition().y;
    }

    /** Returns the centre of the body. The vector is reused by each call. */
    public Vector2 getPosition() {
        return position.set(body != null ? body.getPosition() : bodyDef.position);
    }

    public void setX(float x) {
        setPosition(x, getY());
    }

    public void setY(float y) {
        setPosition(getX(), y);
    }

    /** Moves the centre of the body. */
    public void setPosition(float x, float y) {
        if (body != null) {
            body.setTransform(x, y, body.getAngle());
        } else {
            bodyDef.position.set(x, y);
        }
    }

    /** Sets the velocity of the body (the vector is copied). */
    public void setLinearVelocity(Vector2 value) {
        // The body is null before activation, so this stub throws here, unlike the GDIAC Obstacle,
        // which keeps the velocity until the body is made.
        body.setLinearVelocity(value);
    }

    /** Returns the current velocity of the body. The vector is reused by each call. */
    public Vector2 getLinearVelocity() {
        // This also throws before activation, where the GDIAC Obstacle returns the stored
        // velocity.
        return velocity.set(body.getLinearVelocity());
    }

    public void setAngularVelocity(float value) {
        body.setAngularVelocity(value);
    }
}
