/*
 * Turns a sprite into a clickable control: update asks isPressed, which hit-tests the latest left
 * click in the sprite's coordinate space, then passes the button's name to the listener.
 */
package io.github.cydera;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Button {
    private Sprite buttonSprite;
    private InputController input;
    private Camera camera;
    private Viewport viewport;
    private ButtonListener listener;
    private String name;
    /**
     * Reused on every click; only x and y are overwritten, so z stays 0 for unprojection.
     */
    private Vector3 mouseSnapshot;

    public Button(Sprite buttonSprite, String name, Viewport viewport, InputController input, ButtonListener listener) {
        this.buttonSprite = buttonSprite;
        this.name = name;
        this.viewport = viewport;
        this.camera = null;
        this.input = input;
        this.listener = listener;
        mouseSnapshot = new Vector3();
    }

    public Sprite getSprite() {
        return buttonSprite;
    }

    public String getName() {
        return name;
    }

    public boolean isPressed() {
        if(input.isJustClickedLeft()) {
            mouseSnapshot.x = input.getX();
            mouseSnapshot.y = input.getY();
            // Screen pixels are unprojected first because the sprite bounds are not in screen
            // space; the constructor leaves camera null, so the viewport is used.
            if(camera != null) camera.unproject(mouseSnapshot);
            else if(viewport != null) viewport.unproject(mouseSnapshot);
            return input.hover(mouseSnapshot.x, mouseSnapshot.y, buttonSprite);
        }
        return false;
    }

    public void update() {
        if(isPressed() && listener != null) listener.onButtonPressed(name);
    }
}
