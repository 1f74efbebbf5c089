/*
 * Gathers mouse and keyboard state for the game. It registers itself as the input processor, so
 * mouse events set flags as they arrive, while readKeyboard polls the keys once at the start of
 * each frame. Callers query the getters during the frame, and consumeOneshot must run at the
 * frame's end to clear the click, release and hotbar flags. Scroll amounts build up until
 * consumeScrollY takes them. resetKeybinds restores the key fields and the bindings map together.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.LinkedHashMap;

public class InputController extends InputAdapter {
    // FIELDS
    /** Movement direction of the avatar */
    private float horizontal;
    /** Movement direction of the avatar */
    private float vertical;
    private boolean isPressingSprint;

    private boolean isPressedPlanting;
    private boolean isPressedPollinate;

    private boolean isPressedShovel;
    private boolean isClickingRight;
    /**
     * Set on left press and kept true until consumeOneshot, so every reader in that frame sees the
     * same click.
     */
    private boolean justClickedLeft;
    private boolean isDragging;
    private boolean justReleasedLeft; // drag-related
    private int lastMouseX;
    private int lastMouseY;
    private boolean isDebugJustPressed;
    private boolean isPressedInv;
    private int justHotbarIndex;
    private boolean isPauseJustPressed;
    /**
     * Sum of all scroll deltas since the last consumeScrollY; for example, two wheel notches of 1
     * each add up to 2.
     */
    private float scrollY;

    /** Display names of the remappable controls and their keys */
    public LinkedHashMap<String, Integer> bindings;

    /** KEYREMAP CONTROLS */
    public int keyUp = Input.Keys.W;
    public int keyDown = Input.Keys.S;
    public int keyLeft = Input.Keys.A;
    public int keyRight = Input.Keys.D;
    public int keyPlant = Input.Keys.SPACE;
    /**
     * Shares SPACE with keyPlant, so one press sets both the planting and pollinating flags.
     */
    public int keyPollinate = Input.Keys.SPACE;
    public int keyShovel = Input.Keys.E;
    public int keySprint = Input.Keys.SHIFT_LEFT;
    public int keyDebug = Input.Keys.Z;
    public int keyGardInv = Input.Keys.TAB;
    public int keySlot1 = Input.Keys.NUM_1;
    public int keySlot2 = Input.Keys.NUM_2;
    public int keySlot3 = Input.Keys.NUM_3;
    public int keySlot4 = Input.Keys.NUM_4;
    public int keySlot5 = Input.Keys.NUM_5;
    public int keySlot6 = Input.Keys.NUM_6;

    /**
     * Builds the display list in insertion order, which LinkedHashMap keeps. It has no Debug
     * entry, and its values are separate from the key fields that readKeyboard actually polls.
     */
    private LinkedHashMap<String, Integer> initBindings(){
        LinkedHashMap<String, Integer> bindings = new LinkedHashMap<>();
        bindings.put("Up", Input.Keys.W);
        bindings.put("Down", Input.Keys.S);
        bindings.put("Left", Input.Keys.A);
        bindings.put("Right", Input.Keys.D);
        bindings.put("Plant", Input.Keys.SPACE);
        bindings.put("Pollinate", Input.Keys.SPACE);
        bindings.put("Shovel", Input.Keys.E);
        bindings.put("Sprint", Input.Keys.SHIFT_LEFT);
        bindings.put("Garden Inventory", Input.Keys.TAB);
        bindings.put("Slot 1", Input.Keys.NUM_1);
        bindings.put("Slot 2", Input.Keys.NUM_2);
        bindings.put("Slot 3", Input.Keys.NUM_3);
        bindings.put("Slot 4", Input.Keys.NUM_4);
        bindings.put("Slot 5", Input.Keys.NUM_5);
        bindings.put("Slot 6", Input.Keys.NUM_6);
        return bindings;
    }

    /** Creates a new InputController */
    public InputController() {
        bindings = initBindings();

        lastMouseX = Gdx.input.getX();
        lastMouseY = Gdx.input.getY();
        // Replaces whatever input processor was registered, so only the newest InputController
        // receives mouse events.
        Gdx.input.setInputProcessor(this);

        isPressingSprint = false;
        isPressedPlanting = false;
        isPressedPollinate = false;
        isPressedShovel = false;
        isDebugJustPressed = false;
        isPressedInv = false;
        // -1 means no hotbar slot was chosen this frame.
        justHotbarIndex = -1;
        isPauseJustPressed = false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        this.lastMouseX = screenX;
        this.lastMouseY = screenY;
        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The position is not stored here; clicks use the last position recorded by mouseMoved or
        // touchDragged.
        if(button == Input.Buttons.LEFT) justClickedLeft = true;
        if(button == Input.Buttons.RIGHT) isClickingRight = true;
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        this.isDragging = true;
        // Drags keep getX and getY current by reading the position back through updateMousePos.
        updateMousePos();
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The click flag stays set until consumeOneshot, so a click released within the same
        // frame is still seen.
        if(button == Input.Buttons.LEFT) {
            justReleasedLeft = true;
        }
        if(button == Input.Buttons.RIGHT) isClickingRight = false;
        // Releasing any button ends dragging.
        isDragging = false;
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        scrollY += amountY;
        return true;
    }

    /**
     * Call once per frame, after all readers; a hotbar key seen by readKeyboard stays reported
     * only until this resets it to -1.
     */
    public void consumeOneshot() {
        justClickedLeft = false;
        justReleasedLeft = false;
        justHotbarIndex = -1;
    }

    /**
     * Returns and clears the accumulated scroll, so a second call in the same frame yields 0.
     */
    public float consumeScrollY() {
        float v = scrollY;
        scrollY = 0f;
        return v;
    }

    public void updateMousePos() {
        this.lastMouseX = Gdx.input.getX();
        this.lastMouseY = Gdx.input.getY();
    }
    /* ATTRIBUTE ACCESS METHODS */
    /** Return the movement direction (horizontal component) */
    public float getHorizontal() { return horizontal; }
    /** Return the movement direction (vertical component) */
    public float getVertical() {return vertical; }

    /**
     * Reads the keyboard state for the player at the start of a frame
     */
    public void readKeyboard(){

        // Decide up, down, left right
        horizontal = 0.0f;
        // Opposite keys cancel: holding W and S gives 0. Diagonals are not normalized, so W plus D
        // gives (1, 1).
        vertical = 0.0f;

        if (Gdx.input.isKeyPressed(keyUp)) vertical += 1.0f;
        if (Gdx.input.isKeyPressed(keyDown)) vertical -= 1.0f;
        if (Gdx.input.isKeyPressed(keyLeft)) horizontal -= 1.0f;
        if (Gdx.input.isKeyPressed(keyRight)) horizontal += 1.0f;

        // Just-pressed flags are true only on the frame the key goes down; sprint and inventory
        // use isKeyPressed and stay true while held.
        isPressedPlanting = Gdx.input.isKeyJustPressed(keyPlant);
        isPressedPollinate = Gdx.input.isKeyJustPressed(keyPollinate);
        isPressedShovel = Gdx.input.isKeyJustPressed(keyShovel);
        isPressingSprint = Gdx.input.isKeyPressed(keySprint);
        isDebugJustPressed = Gdx.input.isKeyJustPressed(keyDebug);
        isPressedInv = Gdx.input.isKeyPressed(keyGardInv);
        // Lower slots win when several are pressed at once: 1 and 3 together give index 0. The
        // index is only set here, never cleared, which is left to consumeOneshot.
        if (Gdx.input.isKeyJustPressed(keySlot1)) justHotbarIndex = 0;
        else if (Gdx.input.isKeyJustPressed(keySlot2)) justHotbarIndex = 1;
        else if (Gdx.input.isKeyJustPressed(keySlot3)) justHotbarIndex = 2;
        else if (Gdx.input.isKeyJustPressed(keySlot4)) justHotbarIndex = 3;
        else if (Gdx.input.isKeyJustPressed(keySlot5)) justHotbarIndex = 4;
        else if (Gdx.input.isKeyJustPressed(keySlot6)) justHotbarIndex = 5;
        // Escape is fixed here and cannot be changed through the key fields.
        isPauseJustPressed = Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE);
    }

    public int getX() { return lastMouseX; }
    public int getY() { return lastMouseY; }
    public boolean getIsPressingSprint() { return isPressingSprint; }
    public boolean isPressedPlanting() { return isPressedPlanting; }
    public boolean isPressedPollinate() { return isPressedPollinate; }
    public boolean isPressedShovel() { return isPressedShovel; }
    public boolean isDragging() { return isDragging; }
    public boolean isJustClickedLeft() { return justClickedLeft; }
    public boolean isJustReleasedLeft() { return justReleasedLeft; }
    public boolean isClickingRight() { return isClickingRight; }
    public boolean isDebugJustPressed() { return isDebugJustPressed; }
    public boolean isPressedInv() { return isPressedInv; }
    public int getJustHotbarIndex() { return justHotbarIndex; }
    public boolean isPauseJustPressed() { return isPauseJustPressed; }

    /**
     * Rebuilds the bindings map rather than editing it, so any outside reference to the old map
     * keeps its old contents.
     */
    public void resetKeybinds() {
        bindings = initBindings();
        keyUp = Input.Keys.W;
        keyDown = Input.Keys.S;
        keyLeft = Input.Keys.A;
        keyRight = Input.Keys.D;
        keyPlant = Input.Keys.SPACE;
        keyPollinate = Input.Keys.SPACE;
        keyShovel = Input.Keys.E;
        keySprint = Input.Keys.SHIFT_LEFT;
        keyDebug = Input.Keys.Z;
        keyGardInv = Input.Keys.TAB;
        keySlot1 = Input.Keys.NUM_1;
        keySlot2 = Input.Keys.NUM_2;
        keySlot3 = Input.Keys.NUM_3;
        keySlot4 = Input.Keys.NUM_4;
        keySlot5 = Input.Keys.NUM_5;
        keySlot6 = Input.Keys.NUM_6;
    }

    // hover
    public boolean hover(float x, float y, Sprite sprite){
        // A null sprite never counts as hovered; x and y must already be in the sprite's
        // coordinate space, as Button ensures by unprojecting.
        return sprite != null && sprite.getBoundingRectangle().contains(x, y);
    }
}
