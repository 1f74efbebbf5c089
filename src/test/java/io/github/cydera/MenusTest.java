/*
 * Drives the whole game through a Harness as a player would, feeding touch, scroll and key events
 * to the current input processor and stepping frames, then checks the results through private
 * fields read with Harness.field. The tests cover settings in the main menu and in a level (volume
 * sliders, key rebinding, unlocking and resetting progress), the tutorial's staged dialogs,
 * failing and completing a level, pausing, switching music, and the star-rating and
 * progress-saving rules. Helpers find Scene2D widgets by walking the stage's actor tree and scroll
 * them on screen before tapping. Saved progress is read back from the external progress.json after
 * each change, and the static audio volumes are restored to full after every test.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.Viewport;
import edu.cornell.gdiac.audio.MusicQueue;
import edu.cornell.gdiac.physics2.ObstacleSprite;
import io.github.cydera.Customer.CustomerController;
import io.github.cydera.Customer.CustomerModel;
import io.github.cydera.Garden.GardenModel;
import io.github.cydera.Garden.GardenScene;
import io.github.cydera.Items.Potion;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static io.github.cydera.Harness.field;
import static io.github.cydera.LevelController.LevelCode.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

/** Settings, tutorial, end of level, pause and music, played through GDXRoot as a player would */
class MenusTest {

    @AfterEach
    void restoreVolumes() { // the volumes are static, shared with every later test
        // The master and music volume setters take a MusicQueue argument, so a throwaway queue is
        // passed; only the static volume values they store matter here.
        MusicQueue unused = new MusicQueue(null);
        AudioController.setMasterVolume(unused, 1f);
        AudioController.setMusicVolume(unused, 1f);
        AudioController.setSfxVolume(1f);
    }

    // ---- Settings (main menu) ----

    @Test
    void playThenAnUnlockedLevelStartsItAndALockedOneIgnoresClicks() {
        Harness game = new Harness();
        MainMenuController menu = (MainMenuController) game.screen();
        // A quick click, pressed and released between two frames, counts too
        Vector2 play = Harness.<Viewport>field(menu, "viewport")
            .project(Harness.button(menu, "PLAY").getSprite().getBoundingRectangle().getCenter(new Vector2()));
        // The pointer goes to the centre of the PLAY sprite, projected from the menu viewport's
        // world coordinates to screen coordinates, and the button is then pressed and released
        // before any frame runs.
        game.move(play.x, play.y);
        game.keys.processor.touchDown(game.keys.x, game.keys.y, 0, Buttons.LEFT);
        game.keys.processor.touchUp(game.keys.x, game.keys.y, 0, Buttons.LEFT);
        // This single frame must still register the click, which switches the menu to the level
        // selector.
        game.frame();
        assertEquals("LEVEL_SELECTOR", field(menu, "currentScreen").toString());
        // Level 2 is expected to be locked at the start, so clicking it must leave no level
        // selected.
        game.click(menu, "LEVEL2");
        assertNull(menu.getLevelSelection());
        game.click(menu, "LEVEL1");
        // Loading level 1 takes several frames, so the test waits with a bound of 3000 for the
        // garden scene to appear.
        game.until(() -> game.screen() instanceof GardenScene, 3000);
        assertEquals("level1", game.level().getLevelName());
        assertEquals(ONGOING, game.level().getLevelStatus());
    }

    @Test
    void volumeSlidersSetTheMusicVolumeAndKeepTheirValuesWhenSettingsReopen() {
        Harness game = new Harness();
        MainMenuController menu = openMenuSettings(game);
        // Sliders come back as master, music and SFX, and each tap lands at the given fraction of
        // the slider's width, so the value should end up near that fraction.
        tap(game, sliders(menu).get(0), 0.5f);
        tap(game, sliders(menu).get(1), 0.8f);
        tap(game, sliders(menu).get(2), 0.6f);
        float master = sliders(menu).get(0).getValue(), music = sliders(menu).get(1).getValue();
        float sfx = sliders(menu).get(2).getValue();
        // The 0.05 tolerance covers the slider's step size and the integer pixel rounding in tap.
        assertEquals(0.5f, master, 0.05f);
        assertEquals(0.8f, music, 0.05f);
        assertEquals(0.6f, sfx, 0.05f);
        // The music queue's own volume is master times music, so 0.5 and 0.8 give 0.4.
        assertEquals(master * music, (float) field(field(game.root, "music"), "volume"), 1e-4f);

        // Leaving by the home button and reopening settings must show the same three values, to
        // within float noise.
        tap(game, field(menu, "homeSButton"), 0.5f);
        game.click(menu, "SETTINGS");
        assertEquals(master, sliders(menu).get(0).getValue(), 1e-4f);
        assertEquals(music, sliders(menu).get(1).getValue(), 1e-4f);
        assertEquals(sfx, sliders(menu).get(2).getValue(), 1e-4f);
    }

    @Test
    void everyBindingButtonRebindsItsControlAndResetRestoresTheDefaults() {
        Harness game = new Harness();
        MainMenuController menu = openMenuSettings(game);
        InputController input = field(game.root, "input");
        Map<String, TextButton> buttons = field(menu, "bindingButtons");
        // Each control gets its own key, F1, F2 and onward, so a binding written to the wrong
        // field or label would fail the check.
        int key = Keys.F1;
        for (Map.Entry<String, String> control : CONTROLS.entrySet()) {
            // Tapping a binding button starts a capture, shown by the "..." label, and the next
            // typed key becomes both the binding and the button's label.
            tap(game, buttons.get(control.getKey()), 0.5f);
            assertEquals("...", buttons.get(control.getKey()).getText().toString());
            type(game, key);
            assertEquals(key, (int) field(input, control.getValue()), control.getKey());
            assertEquals(Keys.toString(key++), buttons.get(control.getKey()).getText().toString());
        }
        // Reset is checked on two defaults, Space for Pollinate and W for Up, and on Pollinate's
        // label.
        tap(game, textButton(menu, "Reset Keybindings"), 0.5f);
        assertEquals(Keys.SPACE, input.keyPollinate);
        assertEquals(Keys.W, input.keyUp);
        assertEquals("Space", buttons.get("Pollinate").getText().toString());
    }

    @Test
    void escCancelsARebindAndTheBackButtonClosesSettings() {
        Harness game = new Harness();
        MainMenuController menu = openMenuSettings(game);
        InputController input = field(game.root, "input");
        TextButton sprint = bindingButton(menu, "Sprint");
        // Escape during a capture cancels it, so the Q typed afterwards must not bind, and Sprint
        // keeps its default of left Shift.
        tap(game, sprint, 0.5f);
        type(game, Keys.ESCAPE);
        type(game, Keys.Q);
        assertEquals(Keys.SHIFT_LEFT, input.keySprint);
        assertEquals("L-Shift", sprint.getText().toString());

        // Closing settings must move input from the settings stage back to the InputController.
        tap(game, field(menu, "homeSButton"), 0.5f);
        assertEquals("MAIN", field(menu, "currentScreen").toString());
        assertSame(input, game.keys.processor);
    }

    @Test
    void unlockAllUnlocksEveryLevelAndResetProgressRestoresTheTemplate() {
        Harness game = new Harness();
        MainMenuController menu = openMenuSettings(game);
        // Unlock All marks every level in progress.json as unlocked at once.
        tap(game, textButton(menu, "Unlock All Levels"), 0.5f);
        for (JsonValue level : progress()) assertTrue(level.getBoolean("unlocked"));

        tap(game, textButton(menu, "Reset Progress"), 0.5f);
        // After Reset Progress, progress.json must equal the internal template, compared as parsed
        // JSON text.
        JsonValue template = new JsonReader().parse(Gdx.files.internal("savedGames/progressTemplate.JSON"));
        assertEquals(template.toString(), progress().toString());
    }

    // ---- Settings (in a level) ----

    @Test
    void rebindingPollinateInALevelsSettingsChangesItsKeyAndEscClosesSettings() {
        Harness game = new Harness();
        LevelController level = game.start(1);
        InputController input = field(game.root, "input");
        // In a level, settings open from the pause menu, so this helper pauses with Escape first.
        openLevelSettings(game, level);
        tap(game, bindingButton(level, "Pollinate"), 0.5f);
        type(game, Keys.P);
        assertEquals(Keys.P, input.keyPollinate);

        // Escape closes settings but keeps the level paused, and input returns to the
        // InputController.
        game.press(Keys.ESCAPE);
        assertFalse((boolean) field(level, "isShowSettings"));
        assertSame(input, game.keys.processor);
        assertEquals(PAUSED, level.getLevelStatus());
    }

    @Test
    void leavingLevelSettingsWhileARebindWaitsEndsTheCapture() {
        Harness game = new Harness();
        LevelController level = game.start(1);
        InputController input = field(game.root, "input");
        openLevelSettings(game, level);
        tap(game, bindingButton(level, "Pollinate"), 0.5f);
        // Leaving settings by the home button while the Pollinate capture still waits must end
        // that capture.
        tap(game, field(level, "homeSButton"), 0.5f);

        game.click(level, "SETTINGS");
        // After reopening settings, a typed Q must not bind, so Pollinate keeps Space.
        type(game, Keys.Q);
        assertEquals(Keys.SPACE, input.keyPollinate);
        assertEquals("Space", bindingButton(level, "Pollinate").getText().toString());
    }

    // ---- Tutorial ----

    @Test
    void tutorialDialogsProceedADirtBedAppearsAtStage5AndPlantingAdvancesStage7() {
        Harness game = new Harness();
        game.click((MainMenuController) game.screen(), "TUTORIAL");
        game.until(() -> game.screen() instanceof GardenScene, 3000);
        LevelController level = game.level();
        GardenScene garden = level.getGardenScene();
        assertEquals("tutorial", level.getLevelName());
        // Bed (9, 5) is the tile the tutorial fills with dirt, so it is checked before and after
        // stage 5.
        GardenModel beds = field(garden, "gardenModel");

        game.until(() -> level.getLevelStatus() == TUTORIAL_MODE, 120);  // stage 0 after 1 s
        game.click(level, "PROCEED");
        assertEquals(ONGOING, level.getLevelStatus());
        game.until(() -> level.getLevelStatus() == TUTORIAL_MODE, 700);  // stages 1-2 at 11 s
        game.click(level, "PROCEED");
        // Stages 1 and 2 come together, so one PROCEED still leaves the tutorial holding the
        // level.
        assertEquals(TUTORIAL_MODE, level.getLevelStatus());
        game.click(level, "PROCEED");
        game.until(() -> level.getLevelStatus() == TUTORIAL_MODE, 200);  // stages 3-6 at 13 s
        game.click(level, "PROCEED");
        // Dismissing stage 3 shows stage 4, which has no bed yet; the next PROCEED reaches stage 5
        // and places it.
        assertNull(beds.getBedAt(9, 5));
        game.click(level, "PROCEED");
        assertEquals(5, (int) field(level, "currTutorialStage"));
        assertNotNull(beds.getBedAt(9, 5));
        // Two more PROCEEDs dismiss stages 5 and 6 and hand play back to ONGOING.
        game.click(level, "PROCEED");
        game.click(level, "PROCEED");

        game.seconds(1);  // stage 7 waits for a seed to be planted
        assertEquals(ONGOING, level.getLevelStatus());
        // Slot 1 is selected so that Space plants from it once the player stands at the bed.
        game.press(Keys.NUM_1);
        // The player walks toward (9, 5) until the garden reports a highlighted bed to plant in.
        walkUntil(game, garden, 9, 5, () -> field(garden, "highlightedBed") != null);
        game.press(Keys.SPACE);
        // Planting ends the wait, and stage 7 must open within a bound of 5.
        game.until(() -> level.getLevelStatus() == TUTORIAL_MODE, 5);
        assertEquals(7, (int) field(level, "currTutorialStage"));
    }

    // ---- End of level ----

    @Test
    void threeCustomersLeavingFailsTheLevelSavesNothingAndRetryReloadsIt() {
        Harness game = new Harness();
        // Level 2 is unlocked through the menu first, so game.start(2) can enter it.
        tap(game, textButton(openMenuSettings(game), "Unlock All Levels"), 0.5f);
        tap(game, field(game.screen(), "homeSButton"), 0.5f);
        LevelController level = game.start(2);
        // Progress is captured before losing, to show that a loss writes nothing.
        String saved = progress().toString();

        // 250 simulated seconds let enough customers leave to reach the strike limit; the next
        // frame lets the level notice it.
        customersWait(field(level, "customerController"), 250);
        game.frame();
        assertEquals(LOST_CUSTOMERS, level.getLevelStatus());
        assertEquals(saved, progress().toString());

        game.click(level, "RETRY_END");
        // Retry must build a new LevelController for the same level, with its strikes cleared.
        game.until(() -> game.level() != level && "level2".equals(game.level().getLevelName()), 5);
        assertEquals(ONGOING, game.level().getLevelStatus());
        assertInstanceOf(GardenScene.class, game.screen());
        assertFalse(((CustomerController) field(game.level(), "customerController")).hasReachedMaxStrikes());
    }

    @Test
    void servingEveryCustomerAfterPausingOnceCompletesAndSavesTheLevelAndExitReturnsToTheMenu() {
        Harness game = new Harness();
        LevelController level = game.start(1);
        // A pause and an unpause come first, so completion is checked after a round trip through
        // PAUSED.
        game.press(Keys.ESCAPE);
        game.press(Keys.ESCAPE);
        assertEquals(ONGOING, level.getLevelStatus());

        CustomerController customers = field(level, "customerController");
        // 50 simulated seconds bring the customers in before they are served.
        customersWait(customers, 50);
        serveEveryoneWell(customers);
        customersWait(customers, 30);  // the two feedback boxes slide in and out
        game.frame();
        assertEquals(LEVEL_COMPLETED, level.getLevelStatus());
        // Perfect service gives three stars, which marks level 1 complete and unlocks level 2 in
        // progress.json.
        assertEquals(3f, progress().get(0).getFloat("stars"));
        assertTrue(progress().get(0).getBoolean("complete"));
        assertTrue(progress().get(1).getBoolean("unlocked"));

        game.click(level, "EXIT_END");
        game.until(() -> game.screen() instanceof MainMenuController, 5);
    }

    // ---- Pause ----

    @Test
    void escPausesAndFreezesTheGardenAndEscOrResumeContinues() {
        Harness game = new Harness();
        LevelController level = game.play(1);
        CustomerController customers = field(level, "customerController");
        assertTrue(level.getGardenScene().getStarted());

        game.press(Keys.ESCAPE);
        assertEquals(PAUSED, level.getLevelStatus());
        // While paused, the customers' clock must stay still over a full second of frames.
        float paused = customers.getTotalTime();
        game.seconds(1);
        assertEquals(paused, customers.getTotalTime());

        game.press(Keys.ESCAPE);
        assertEquals(ONGOING, level.getLevelStatus());
        // Pausing again and leaving through the RESUME button must also restart the clock.
        game.press(Keys.ESCAPE);
        game.click(level, "RESUME");
        assertEquals(ONGOING, level.getLevelStatus());
        assertTrue(customers.getTotalTime() > paused);
    }

    // ---- Sound and music ----

    @Test
    void aLevelPlaysTheLevelTrackAndExitFromPauseReturnsToTheMenuTrack() {
        Harness game = new Harness();
        MusicQueue music = field(game.root, "music");
        // Track 0 of the root's music queue plays in the menu and track 1 in a level.
        assertEquals(0, (int) field(music, "current"));
        assertTrue((boolean) field(music, "playing"));

        LevelController level = game.start(1);
        assertEquals(1, (int) field(music, "current"));
        assertTrue((boolean) field(music, "playing"));
        // Pausing stops the music, and leaving through EXIT on the pause menu must restart track
        // 0.
        game.press(Keys.ESCAPE);
        assertFalse((boolean) field(music, "playing"));

        game.click(level, "EXIT");
        game.until(() -> game.screen() instanceof MainMenuController, 5);
        assertEquals(0, (int) field(music, "current"));
        assertTrue((boolean) field(music, "playing"));
    }

    @Test
    void theSfxSliderSetsTheVolumeOfMenuButtonSounds() throws Exception {
        Harness game = new Harness();
        MainMenuController menu = openMenuSettings(game);
        // Tapping the SFX slider at its left end sets the SFX volume to 0.
        tap(game, sliders(menu).get(2), 0f);
        tap(game, field(menu, "homeSButton"), 0.5f);
        // The real sound inside the menu's button sound is swapped for a mock through reflection,
        // so the volume passed to play can be checked.
        Sound sound = mock(Sound.class);
        Field inner = field(menu, "mainMenuButtonSound").getClass().getDeclaredField("sound");
        inner.setAccessible(true);
        inner.set(field(menu, "mainMenuButtonSound"), sound);

        game.click(menu, "PLAY");
        // The button sound must play at the SFX volume, which is 0 here.
        verify(sound).play(0f);
    }

    // ---- Rules ----

    @Test
    void ratingThresholds() {
        LevelController level = new Harness().level();
        // 20 customers: each G is worth 0.05 of the average, each O 0.025, each N nothing
        assertEquals(3f, rating(level, 17, 0));     // 0.85
        assertEquals(2.5f, rating(level, 16, 1));   // 0.825
        assertEquals(2.5f, rating(level, 15, 0));   // 0.75
        assertEquals(2f, rating(level, 14, 1));     // 0.725
        assertEquals(2f, rating(level, 13, 1));     // 0.675
        assertEquals(1.5f, rating(level, 12, 1));   // 0.625
        assertEquals(1.5f, rating(level, 0, 20));   // 0.5
        assertEquals(1f, rating(level, 0, 19));     // 0.475
        assertEquals(1f, rating(level, 6, 0));      // 0.3
        assertEquals(0.5f, rating(level, 5, 1));    // 0.275
        assertEquals(0.5f, rating(level, 0, 0));    // 0
    }

    @Test
    void progressKeepsTheBestStarsCompletesAtThreeUnlocksTheNextAndALossWritesNothing() {
        Harness game = new Harness();
        LevelController level = game.start(1);
        String before = progress().toString();
        // A loss must leave the saved text exactly as it was.
        level.updateProgress(LOST_CUSTOMERS, 0);
        assertEquals(before, progress().toString());

        // Two stars unlock level 2 without completing level 1, and level 3 stays locked.
        level.updateProgress(LEVEL_COMPLETED, 2f);
        assertEquals(2f, progress().get(0).getFloat("stars"));
        assertFalse(progress().get(0).getBoolean("complete"));
        assertTrue(progress().get(1).getBoolean("unlocked"));
        assertFalse(progress().get(2).getBoolean("unlocked"));
        // A lower later score keeps the best so far, 2 rather than 1.5.
        level.updateProgress(LEVEL_COMPLETED, 1.5f);
        assertEquals(2f, progress().get(0).getFloat("stars"));
        // Three stars complete the level, and a later one-star run keeps both the 3 stars and the
        // complete flag.
        level.updateProgress(LEVEL_COMPLETED, 3f);
        assertTrue(progress().get(0).getBoolean("complete"));
        level.updateProgress(LEVEL_COMPLETED, 1f);
        assertEquals(3f, progress().get(0).getFloat("stars"));
        assertTrue(progress().get(0).getBoolean("complete"));
    }

    // ---- helpers ----

    /** Settings control names and the InputController field each one rebinds */
    private static final Map<String, String> CONTROLS = Map.ofEntries(
        Map.entry("Up", "keyUp"), Map.entry("Down", "keyDown"), Map.entry("Left", "keyLeft"),
        Map.entry("Right", "keyRight"), Map.entry("Plant", "keyPlant"), Map.entry("Pollinate", "keyPollinate"),
        Map.entry("Shovel", "keyShovel"), Map.entry("Sprint", "keySprint"), Map.entry("Garden Inventory", "keyGardInv"),
        Map.entry("Slot 1", "keySlot1"), Map.entry("Slot 2", "keySlot2"), Map.entry("Slot 3", "keySlot3"),
        Map.entry("Slot 4", "keySlot4"), Map.entry("Slot 5", "keySlot5"), Map.entry("Slot 6", "keySlot6"));

    /**
     * Opens settings from the main menu and checks that the menu's stage now receives input.
     */
    private static MainMenuController openMenuSettings(Harness game) {
        MainMenuController menu = (MainMenuController) game.screen();
        game.click(menu, "SETTINGS");
        assertSame(field(menu, "stage"), game.keys.processor);
        return menu;
    }

    /**
     * Pauses with Escape, opens settings from the pause menu, and checks that the level's stage
     * now receives input.
     */
    private static void openLevelSettings(Harness game, LevelController level) {
        game.press(Keys.ESCAPE);
        game.click(level, "SETTINGS");
        assertSame(field(level, "stage"), game.keys.processor);
    }

    /** Scrolls a settings widget into view with the mouse wheel, then clicks it at a fraction of its width */
    private static void tap(Harness game, Actor actor, float atWidth) {
        // Up to 40 scroll steps, each followed by 10 frames to settle, until the middle of the
        // widget's left edge lies strictly between y 10 and 710 in stage coordinates.
        for (int i = 0; i < 40; i++) {
            float y = actor.localToStageCoordinates(new Vector2(0, actor.getHeight() / 2)).y;
            if (y > 10 && y < 710) break;
            // The sign depends on which side of the band the widget is on: +1 when it is below 10,
            // -1 when it is above 710.
            game.keys.processor.scrolled(0, y < 10 ? 1 : -1);
            game.frames(10);
        }
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * atWidth, actor.getHeight() / 2));
        // The point is turned from stage into screen coordinates, with y flipped, because the
        // input processor takes screen pixels.
        actor.getStage().stageToScreenCoordinates(p);
        game.keys.processor.touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT);
        // A frame between press and release lets the game see the press before the release.
        game.frame();
        game.keys.processor.touchUp((int) p.x, (int) p.y, 0, Buttons.LEFT);
        game.frame();
    }

    /** A key typed while settings are open: a key event for the stage, and the key seen by the game */
    private static void type(Harness game, int key) {
        // Both halves go straight to the current input processor, which is the settings stage
        // while settings are open, around the harness press.
        game.keys.processor.keyDown(key);
        game.press(key);
        game.keys.processor.keyUp(key);
    }

    /**
     * Binding buttons are keyed by their control label, as in CONTROLS, so an unknown label gives
     * null.
     */
    private static TextButton bindingButton(Object controller, String control) {
        Map<String, TextButton> buttons = field(controller, "bindingButtons");
        return buttons.get(control);
    }

    /**
     * Sliders are returned in the depth-first order of the stage's actor tree, and the tests rely
     * on that order.
     */
    private static List<Slider> sliders(Object controller) {
        List<Slider> found = new ArrayList<>();
        collect(((Stage) field(controller, "stage")).getRoot(), Slider.class, found);
        return found;  // master, music, sfx
    }

    /**
     * Returns the first TextButton, depth-first, whose label equals the text, or throws
     * NoSuchElementException if there is none.
     */
    private static TextButton textButton(Object controller, String text) {
        List<TextButton> found = new ArrayList<>();
        collect(((Stage) field(controller, "stage")).getRoot(), TextButton.class, found);
        return found.stream().filter(b -> b.getText().toString().equals(text)).findFirst().orElseThrow();
    }

    /**
     * Adds the actor if it is of the type, then recurses into the children of any Group, so found
     * keeps tree order.
     */
    private static <T> void collect(Actor actor, Class<T> type, List<T> found) {
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group group) for (Actor child : group.getChildren()) collect(child, type, found);
    }

    /** Holds W/A/S/D to steer Alchie toward garden tile (x, y) until done */
    private static void walkUntil(Harness game, GardenScene garden, int x, int y, BooleanSupplier done) {
        // The target is offset by (30, 30) from the tile's world point, and cpy leaves the vector
        // returned by translateGridToWorld untouched.
        Vector2 target = garden.translateGridToWorld(x, y).cpy().add(30, 30);
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            var body = ((ObstacleSprite) field(garden, "playerHitboxSprite")).getObstacle();
            // The body's position is multiplied by 64 to match the target's units, so a body at x
            // = 3 compares as 192.
            float dx = target.x - body.getX() * 64, dy = target.y - body.getY() * 64;
            // Keys are reset every frame so only the directions still needed stay down; within 8
            // units on an axis, no key is held for that axis, and the loop ends after 600 frames.
            game.keys.held.clear();
            if (Math.abs(dx) > 8) game.keys.held.add(dx > 0 ? Keys.D : Keys.A);
            if (Math.abs(dy) > 8) game.keys.held.add(dy > 0 ? Keys.W : Keys.S);
            game.frame();
        }
        // Releasing the keys stops later frames from walking on.
        game.keys.held.clear();
        assertTrue(done.getAsBoolean(), "did not get there");
    }

    /** Lets the customers' clock run, one second at a time */
    private static void customersWait(CustomerController customers, int seconds) {
        // Each call advances one second, so 250 calls make 250 seconds; no frame runs, so the
        // level reacts only at the next frame.
        for (int i = 0; i < seconds; i++) customers.update(1f, 0, 0);
    }

    /** Delivers to every waiting customer a potion in exactly the ranges they asked for */
    private static void serveEveryoneWell(CustomerController customers) {
        // Indexed by the attribute a customer asks for, so 1 gives 1, 2 gives 6 and 3 gives 9.
        int[] valueInRange = {0, 1, 6, 9};
        while (!customers.noCustomers()) {
            CustomerModel c = customers.getActiveCustomers().get(customers.getCurrentCustomerIndex());
            int[] a = new int[3];
            // Attributes 1 to 3 fill the potion's three values, and Math.max sends negative
            // attributes to index 0.
            for (int i = 0; i < 3; i++) a[i] = valueInRange[Math.max(0, c.getAttribute(i + 1))];
            customers.setPotionToDeliver(new Potion("potion", a[0], a[1], a[2], null));
            customers.deliverOrder();
        }
    }

    private static float rating(LevelController level, int good, int okay) {
        Array<String> feedback = new Array<>();
        // Good G letters come first, then okay O letters, then N for the rest, so (16, 1) gives 16
        // G, 1 O and 3 N out of 20.
        for (int i = 0; i < 20; i++) feedback.add(i < good ? "G" : i < good + okay ? "O" : "N");
        return level.calculateRating(0, feedback, 20);
    }

    private static JsonValue progress() {
        // Progress is parsed fresh on every call, so each check sees what was last written to the
        // file.
        return new JsonReader().parse(Gdx.files.external("progress.json"));
    }
}
