package io.github.cydera;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import io.github.cydera.Garden.GardenScene;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;


/**
 * Runs the real game on libGDX's headless backend: a do-nothing GL, a 1280x720 screen at 60 frames
 * a second, and keys and mouse events fed to whatever input processor the game has set.
 */
class Harness {
    /**
     * One frame at 60 frames a second.
     */
    static final float DT = 1 / 60f;
    /**
     * The headless application and the Gdx globals are set up once per JVM, and later Harness
     * objects reuse them.
     */
    private static boolean booted;

    final GDXRoot root = new GDXRoot();
    final Keys keys = new Keys();

    /** Keyboard and pointer state seen through Gdx.input */
    static class Keys extends MockInput {
        final Set<Integer> held = new HashSet<>();
        /**
         * justPressed holds keys for one frame only, and frame clears it.
         */
        final Set<Integer> justPressed = new HashSet<>();
        InputProcessor processor;
        int x, y;
        @Override public boolean isKeyPressed(int key) { return held.contains(key); }
        @Override public boolean isKeyJustPressed(int key) { return justPressed.contains(key); }
        /**
         * The game sets its processor here, and tests send events straight to it.
         */
        @Override public void setInputProcessor(InputProcessor p) { processor = p; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
    }

    static synchronized void boot() {
        if (booted) return;
        booted = true;
        new HeadlessApplication(new ApplicationAdapter() {});
        // A do-nothing GL (a Mockito mock records every call, too slow for thousands of frames)
        // whose shaders compile and link and whose buffers get an id.
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
            (proxy, m, a) -> switch (m.getName()) {
                // Nonzero ids make the created shaders, programs and buffers count as valid.
                case "glCreateShader", "glCreateProgram", "glGenBuffer" -> 1;
                case "glGetShaderiv", "glGetProgramiv" -> {
                    int pname = (Integer) a[1];
                    // Writing 1 makes compile and link report success; other queries leave the
                    // buffer as it is.
                    if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ((IntBuffer) a[2]).put(0, 1);
                    yield null;
                }
                // Proxy identity, so the GL object works as a map key and in comparisons.
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == a[0];
                // Logs and strings come back empty instead of null.
                case "toString", "glGetShaderInfoLog", "glGetProgramInfoLog", "glGetString" -> "";
                default -> m.getReturnType() == int.class ? 0
                    : m.getReturnType() == boolean.class ? false
                    : m.getReturnType() == float.class ? 0f : null;
            });
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 1280; }
            @Override public int getHeight() { return 720; }
            @Override public int getBackBufferWidth() { return 1280; }
            @Override public int getBackBufferHeight() { return 720; }
            // A fixed frame time makes game time advance exactly DT per frame, whatever the wall
            // clock does.
            @Override public float getDeltaTime() { return DT; }
        };
    }

    /** Starts the game and runs it until the main menu shows */
    Harness() {
        boot();
        // Set on every Harness, since each one owns its own key and pointer state.
        Gdx.input = keys;
        // Deleting saved progress makes every Harness start from a fresh save.
        Gdx.files.external("progress.json").delete();
        root.create();
        until(() -> root.getScreen() != null, 2000);
    }

    void frame() {
        root.render();
        // Clearing after render makes a press last exactly one frame.
        keys.justPressed.clear();
    }

    void frames(int n) { for (int i = 0; i < n; i++) frame(); }

    /**
     * Seconds are rounded to whole frames: 0.25 s is 15 frames and 1.9 s is 114.
     */
    void seconds(float s) { frames(Math.round(s / DT)); }

    /** Runs frames until the condition holds; fails after max frames */
    void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) frame();
        // The condition is checked again after the loop, so one met on the last frame still
        // passes.
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached in " + max + " frames");
    }

    /** One key press, seen as just pressed for one frame */
    void press(int key) {
        keys.justPressed.add(key);
        keys.held.add(key);
        frame();
        keys.held.remove(key);
        // The second frame lets the game see the key released.
        frame();
    }

    void hold(int key, float s) {
        keys.held.add(key);
        // The key also counts as just pressed on the first frame.
        keys.justPressed.add(key);
        seconds(s);
        keys.held.remove(key);
    }

    /** Moves the pointer to world point (x, y) of the 1280x720 screen */
    void move(float x, float y) {
        keys.x = Math.round(x);
        // Screen y runs down from the top, so world y 420 is screen y 300.
        keys.y = Math.round(720 - y);
        keys.processor.mouseMoved(keys.x, keys.y);
    }

    void click(float x, float y) { click(x, y, Input.Buttons.LEFT); }

    /** Clicks the middle of the named game Button held in one of the controller's button arrays */
    void click(Object controller, String name) {
        click(button(controller, name), (Viewport) field(controller, "viewport"));
    }

    /** Clicks the middle of a game Button drawn in the given viewport */
    void click(Button b, Viewport viewport) {
        // Button sprites are in the viewport's world space, so they are projected to screen pixels
        // first.
        Vector2 p = viewport.project(b.getSprite().getBoundingRectangle().getCenter(new Vector2()));
        click(p.x, p.y);
    }

    static Button button(Object controller, String name) {
        // Searches every Array field of the class and its superclasses and returns the first
        // button whose name matches.
        for (Class<?> c = controller.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != Array.class) continue;
                for (Object o : (Array<?>) field(controller, f.getName())) {
                    if (o instanceof Button b && b.getName().equals(name)) return b;
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Picks level n in the level selector, scrolling the map to it, and runs until its garden
     * shows; a level past the first is unlocked first, as Settings' Unlock All Levels does.
     */
    LevelController start(int n) {
        MainMenuController menu = (MainMenuController) screen();
        // Without this, only level 1 can be picked on a fresh save.
        if (n > 1) menu.onButtonPressed("UNLOCK_ALL");
        click(menu, "PLAY");
        Button level = button(menu, "LEVEL" + n);
        Viewport view = field(menu, "viewport");
        // Scrolls one notch a frame, for up to 200 frames, until the button lies between y 100 and
        // 620 of the 720-pixel screen.
        for (int i = 0; i < 200; i++) {
            Vector2 at = view.project(level.getSprite().getBoundingRectangle().getCenter(new Vector2()));
            if (at.y > 100 && at.y < 620) break;
            // The scroll direction depends on which side of that band the button is on.
            keys.processor.scrolled(0, at.y < 100 ? 1 : -1);
            frame();
        }
        click(level, view);
        until(() -> screen() instanceof GardenScene, 3000);
        return level();
    }

    /** Starts level n and clicks Understood on its instruction image, if it shows one */
    LevelController play(int n) {
        start(n);
        GardenScene garden = level().getGardenScene();
        frame(); // the button is laid out while the image is drawn
        if (!garden.getStarted()) click((Button) field(garden, "understoodButton"), garden.getViewport());
        return level();
    }

    LevelController level() { return field(root, "levelController"); }

    void click(float x, float y, int button) {
        move(x, y);
        // Press and release fall on separate frames, so the game sees both.
        keys.processor.touchDown(keys.x, keys.y, 0, button);
        frame();
        keys.processor.touchUp(keys.x, keys.y, 0, button);
        frame();
    }

    /** Drags with the left button from one world point to another over a few frames */
    void drag(float x0, float y0, float x1, float y1) {
        move(x0, y0);
        keys.processor.touchDown(keys.x, keys.y, 0, Input.Buttons.LEFT);
        frame();
        // Five equal steps: from x 0 to 100, the pointer passes 20, 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) {
            keys.x = Math.round(x0 + (x1 - x0) * i / 5);
            keys.y = Math.round(720 - (y0 + (y1 - y0) * i / 5));
            keys.processor.touchDragged(keys.x, keys.y, 0);
            frame();
        }
        // The button is released at the last drag point.
        keys.processor.touchUp(keys.x, keys.y, 0, Input.Buttons.LEFT);
        frame();
    }

    Screen screen() { return root.getScreen(); }

    /** Reads a private field, for assertions on what the game holds */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // Walks up the class chain, so the first declaration found wins over any with the same
        // name higher up.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Opens private fields to reflection.
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
