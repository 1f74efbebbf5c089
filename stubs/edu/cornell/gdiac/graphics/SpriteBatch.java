/*
 * Stand-in for the missing edu.cornell.gdiac.graphics.SpriteBatch class. It hands the real work
 * to libGDX's own SpriteBatch.
 */
package edu.cornell.gdiac.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A libGDX sprite batch with two differences the game relies on: a null texture draws a solid
 * rectangle in the batch colour, and the rotation pivot of the rotating draw calls is given in
 * world coordinates rather than relative to the draw corner.
 */
public class SpriteBatch extends com.badlogic.gdx.graphics.g2d.SpriteBatch {
    /** A 1x1 white texture used for solid rectangles, made on first use */
    private Texture blank;

    /**
     * Returns the texture to draw, or the 1x1 white texture if it is null.
     */
    private Texture orBlank(Texture texture) {
        if (texture != null) {
            return texture;
        }
        if (blank == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(1, 1, 1, 1);
            pixmap.fill();
            blank = new Texture(pixmap);
            pixmap.dispose();
        }
        return blank;
    }

    /**
     * Draws the texture stretched to the given rectangle; a null texture fills it with the batch
     * colour.
     */
    @Override
    public void draw(Texture texture, float x, float y, float width, float height) {
        super.draw(orBlank(texture), x, y, width, height);
    }

    /**
     * Draws a rotated and scaled part of the texture. The pivot (originX, originY) is in world
     * coordinates. A null texture fills the rectangle with the batch colour.
     */
    @Override
    public void draw(Texture texture, float x, float y, float originX, float originY,
                     float width, float height, float scaleX, float scaleY, float rotation,
                     int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        super.draw(orBlank(texture), x, y, originX - x, originY - y, width, height, scaleX, scaleY,
            rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
    }

    /**
     * Draws a rotated and scaled region. The pivot (originX, originY) is in world coordinates.
     */
    @Override
    public void draw(TextureRegion region, float x, float y, float originX, float originY,
                     float width, float height, float scaleX, float scaleY, float rotation) {
        super.draw(region, x, y, originX - x, originY - y, width, height, scaleX, scaleY, rotation);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (blank != null) {
            blank.dispose();
        }
    }
}
