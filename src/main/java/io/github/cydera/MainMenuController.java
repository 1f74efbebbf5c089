/*
 * Runs the game's front menus: an animated title screen, a scrolling map of level buttons, and a
 * scene2d settings overlay with volume sliders and key rebinding. Each frame, render calls update
 * and then draw. Update reads currentScreen to choose the active button pool and camera position,
 * and the buttons report presses to onButtonPressed, which switches screens, records a level
 * choice or edits the progress file. Progress is read from a JSON file in external storage, seeded
 * from a bundled template, into three parallel arrays indexed by level number minus one; these
 * arrays choose both the level textures and how the level numbers are drawn. A chosen level stays
 * in levelSelection, where the owner reads it through getLevelSelection, until resetLevelSelection
 * clears it.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.cornell.gdiac.audio.MusicQueue;
import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Controller for the main menu, level selector and settings screens.
 *
 * This class instantiates and organizes all of the button objects for the
 * menu screens and therefore must know some details about how the UI
 * is drawn.
 *
 * Each button must be created manually and in the correct order.
 */
public class MainMenuController extends ScreenAdapter implements ButtonListener {

    /**
     * Resolved through Gdx.files.external, so the saved progress lives outside the packaged assets
     * and survives between runs.
     */
    private static final String PROGRESS_FILE_NAME = "progress.json";
    /**
     * Parsed once from the bundled template; its text is written out whenever the external
     * progress file is missing, including right after a progress reset.
     */
    private final JsonValue PROGRESS_ASSET;


    private SpriteBatch batch;
    private AssetDirectoryBW assets;

    /**
     * Supplies the mouse position, wheel scroll, hover tests and the bindings map that the
     * settings screen shows and edits.
     */
    private InputController input;
    /**
     * A FitViewport of 1280 by 720 world units; viewportWorldWidth and viewportWorldHeight cache
     * that size so sx and sy can scale design coordinates into it.
     */
    private Viewport viewport;
    /** The camera defining the visual field */
    private Camera camera;
    private float viewportWorldWidth;
    private float viewportWorldHeight;

    /**
     * Mouse pos
     */
    private Vector2 mousePos;

    /**
     * Passed to the volume setters so that changes to master or music volume reach the queue that
     * is playing.
     */
    private MusicQueue music;

    /**
     * Holds play, tutorial and settings, in that order.
     */
    private Array<Button> buttonsMain;          // buttons for main screen

    /**
     * Index 0 is the map's home button and index i + 1 is the button for level i. updateProgress,
     * update and draw all rely on this layout.
     */
    private Array<Button> buttonsLevelSelector; // buttons for level selector screen
    /**
     * Buttons in this list are drawn without a name label. Every button built in createButtons and
     * drawLevelTexture is added here.
     */
    private Array<Button> noNameButtons; // buttons that wont have titles
    /**
     * The list that update and draw walk each frame; it is null on the settings screen, so menu
     * buttons neither react nor draw there.
     */
    private Array<Button> currButtonPool;

    private enum Screen {MAIN, SETTINGS, LEVEL_SELECTOR}

    private Screen currentScreen;

    /**
     * Number of level buttons on the map; levelPositions must hold at least this many rows.
     */
    private final int LVL_SELECTOR_LEVEL_MAX = 30;

    //fonts
    private BitmapFont font;
    private BitmapFont numberFont;

    //level selector UI things
    private Texture levelSelectorBackground;
    /**
     * Level button images: locked, empty, each half-star step, and completed.
     */
    private Texture levelSelectorHomeButton;
    private Texture lockedLevel;
    private Texture emptyLevel;
    private Texture halfLevel;
    private Texture oneLevel;
    private Texture oneAndHalfLevel;
    private Texture twoLevel;
    private Texture twoAndHalfLevel;
    private Texture completed;
    /**
     * Level anchors in 1920-wide design space, one row per level in order; x is measured from the
     * left and y downward from the top of the map background, and drawLevelTexture converts y to
     * the bottom-up world system.
     */
    private float[][] levelPositions = {
        {750, 425},
        {400, 790},
        {793, 1090},
        {1286, 1362},
        {1400, 1900},
        {1100, 2375},
        {550, 2702},
        {325, 3208},
        {775, 3668},
        {1275, 4090},
        {834, 4474},
        {225, 4904},
        {450, 5478},
        {1200, 5772},
        {800, 6093},
        {240, 6550},
        {841, 7000},
        {1300, 7500},
        {800, 7900},
        {750, 8380},
        {1250, 8785},
        {675, 9200},
        {160, 9700},
        {520, 10230},
        {770, 10740},
        {310, 11160},
        {900, 11600},
        {1380, 12100},
        {940, 12500},
        {770, 13000},
    };

    /**
     * Index of the last level clicked; when the selector is refreshed, the map scrolls so this
     * level is centred.
     */
    private int mostRecentlySelectedLevel = 0;

    /**
     * Parallel lists with one entry per element of the progress JSON; an index past their end
     * counts as zero stars, locked and not complete.
     */
    private Array<Float> levelStars;
    private Array<Boolean> levelUnlocked;
    private Array<Boolean> levelComplete;

    // Audio resources
    private SoundEffect mainMenuButtonSound;
    /**
     * Sound played for ordinary buttons; the slider knob click is played when a slider is
     * released.
     */
    private SoundEffect normalButton;
    private SoundEffect knobClick;


    /**
     * The current level selection.
     */
    private String levelSelection;

    //Timing of a camera transition
    private boolean isTransitioning = false;
    /**
     * The transition accumulator rises by dt / transitionDuration each frame, so at 60 frames per
     * second a 0.5 second move takes about 30 frames.
     */
    private float transitionDuration = 0.5f;
    private float InterpFactorAccumulator = 0.0f;
    private Vector2 InterpInitial = new Vector2();
    private Vector2 InterpDestination = new Vector2();

    /**
     * Twelve title frames loaded in the constructor; at 0.13 s each, one loop of the animation
     * lasts 1.56 s.
     */
    private Array<Texture> frames = new Array<>();
    private float stateTime = 0f;
    private float frameDuration = 0.13f;

    /**
     * Settings overlay stage and its skin, created the first time show runs.
     */
    private Stage stage;
    private Skin skin;

    /**
     * Scales an x coordinate from 1920-space to viewportWorldWidth (sx) and a y coordinate
     * from 1080-space to viewportWorldHeight (sy)
     */
    private float sx(float x) {
        // For example, with a 1280 wide world, a design x of 960 gives 960 / 1920 * 1280 = 640.
        return x / 1920f * viewportWorldWidth;
    }

    /**
     * With a 720 high world, a design y of 540 gives 540 / 1080 * 720 = 360.
     */
    private float sy(float y) {
        return y / 1080f * viewportWorldHeight;
    }

    // Settings
    private boolean isShowSettings = false;
    /**
     * Set when SETTINGS is pressed so that update rebuilds the stage once on the next frame; this
     * picks up the current volumes and bindings.
     */
    private boolean isJustShowSettings = false;
    /**
     * The input processor in use before the settings stage took over; HOME_S restores it.
     */
    private InputProcessor prevProcessor;
    private ImageButton homeSButton;

    // KEYBINDS MENU
    private String listeningFor = null;
    /**
     * Maps each action name to its key button so its text can be restored or refreshed; the
     * LinkedHashMap keeps the rows in the order they were inserted.
     */
    private LinkedHashMap<String, TextButton> bindingButtons = new LinkedHashMap<>();

    // FOR KEYBINDS MENU
    private BitmapFont uiFont;

    // background graphics
    private Texture settingsBG;

    //////////////
    // RENDERING / CONSTRUCTOR
    //////////////
    public MainMenuController(SpriteBatch batch, AssetDirectoryBW assets, InputController input, MusicQueue music) {

        // The order below matters: the viewport and world size must exist before sx and sy are
        // used, and the progress arrays must be loaded before createButtons reads them in
        // drawLevelTexture.
        this.batch = batch;
        this.assets = assets;
        this.input = input;

        camera = new OrthographicCamera();
        viewport = new FitViewport(1280, 720, camera);
        viewportWorldWidth = viewport.getWorldWidth();
        viewportWorldHeight = viewport.getWorldHeight();
        // Passing true centres the camera at half the world size, and createButtons places the
        // main buttons relative to that position.
        viewport.update(viewport.getScreenWidth(), viewport.getScreenHeight(), true);

        this.mousePos = new Vector2();

        //load audio and textures
        mainMenuButtonSound = assets.getEntry("mainMenuButton", SoundEffect.class);
        normalButton = assets.getEntry("normalButton", SoundEffect.class);
        knobClick = assets.getEntry("knobClick", SoundEffect.class);
        settingsBG = assets.getEntry("settingsBG", Texture.class);

        levelSelectorBackground = assets.getEntry("levelBackground", Texture.class);
        levelSelectorHomeButton = assets.getEntry("levelHome", Texture.class);

        lockedLevel = assets.getEntry("locked", Texture.class);
        emptyLevel = assets.getEntry("empty", Texture.class);
        halfLevel = assets.getEntry("half", Texture.class);
        oneLevel = assets.getEntry("one", Texture.class);
        oneAndHalfLevel = assets.getEntry("oneAndHalf", Texture.class);
        twoLevel = assets.getEntry("two", Texture.class);
        twoAndHalfLevel = assets.getEntry("twoAndHalf", Texture.class);
        completed = assets.getEntry("completed", Texture.class);

        this.music = music;
        JsonReader jsonReader = new JsonReader();
        // Read from internal assets, so the template is never modified; only the external copy
        // changes.
        PROGRESS_ASSET = jsonReader.parse(Gdx.files.internal("savedGames/progressTemplate.JSON"));
        levelStars = new Array<>();
        levelUnlocked = new Array<>();
        levelComplete = new Array<>();
        // buttonsLevelSelector is still null at this point, so this call only loads the arrays and
        // skips re-texturing.
        updateProgress();

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Caveat-Bold.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.color = Color.BLACK;
        parameter.borderWidth = 0;
        parameter.size = 24;
        // A FreeType generator is only needed while fonts are being produced, so it is disposed
        // immediately; the generated BitmapFont remains usable.
        font = generator.generateFont(parameter);
        generator.dispose();

        //font for numerals
        FreeTypeFontGenerator numberGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/CaveatBrush-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter numberParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        numberParameter.size = 58;
        numberParameter.color = Color.BLACK;
        numberParameter.borderWidth = 0;
        numberParameter.magFilter = Texture.TextureFilter.Linear;
        numberParameter.minFilter = Texture.TextureFilter.Linear;
        // Large numeral font for level numbers, with linear filtering because the numbers are
        // scaled with the view.
        numberFont = numberGenerator.generateFont(numberParameter);
        numberGenerator.dispose();

        // UI ELEMENTS
        FreeTypeFontGenerator generator2 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter uiParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
        uiParam.size = 28;
        uiParam.color = Color.WHITE;
        uiParam.borderColor = Color.BLACK;
        uiParam.borderWidth = 3;
        uiParam.minFilter = Texture.TextureFilter.Linear;
        uiParam.magFilter = Texture.TextureFilter.Linear;
        // White text with a black outline for the settings overlay; show installs it as the skin's
        // default label and button font.
        uiFont = generator2.generateFont(uiParam);
        generator2.dispose();

        //Buttons
        currentScreen = Screen.MAIN;
        currButtonPool = null;
        buttonsMain = new Array<>();
        buttonsLevelSelector = new Array<>();
        noNameButtons = new Array<>();
        // Needs the three lists created just above, because it appends to them.
        createButtons();

        // animated background frames
        for (int i = 1; i <= 12; i++) frames.add(assets.get("images/title/mainScreen" + i + ".png", Texture.class));
    }

    /**
     * Draws the level number on the button according to unlock and completion state, and position
     */
    private void drawLevelNumber(int index, Sprite levelSprite) {
        // Centres the number horizontally and places it 35% up the sprite. Completed levels raise
        // it by 58 to sit on the taller artwork, and locked levels shift it 5 left and 25 up. For
        // example, a sprite at x 100 with width 80 and a layout 20 wide gives numberX = 100 + 40 -
        // 10 = 130.
        float offset = 0;
        boolean unlocked = index < levelUnlocked.size && levelUnlocked.get(index);
        boolean completeStatus = index < levelComplete.size && levelComplete.get(index);

        if (unlocked && completeStatus) {
            offset = 58;
        }
        String text = String.valueOf(index + 1);
        GlyphLayout layout = new GlyphLayout(numberFont, text);

        float numberX = levelSprite.getX() + levelSprite.getWidth() * 0.5f - layout.width / 2;
        float numberY = levelSprite.getY() + levelSprite.getHeight() * 0.35f + layout.height / 2;
        if (unlocked) {
            numberFont.draw(batch, layout, numberX, numberY + offset);
        } else {
            numberFont.draw(batch, layout, numberX - 5, numberY + 25);
        }
    }

    /**
     * The map background is stretched to the full world width with its aspect ratio kept; for
     * example, a texture ten times taller than it is wide gives 1280 * 10 = 12800 world units.
     */
    private float getLevelBackgroundHeight() {
        return viewportWorldWidth * ((float) levelSelectorBackground.getHeight() / levelSelectorBackground.getWidth());
    }

    // is scroll driven instead of player drive
    private float levelScrollY = 0f;
    /**
     * Each scroll unit moves the view 100 world units, and the offset is clamped between 0 and
     * background height minus view height. For example, a 12800 tall map allows offsets from 0 to
     * 12080. The home button is moved with the camera each frame so it stays in the top-left
     * corner.
     */
    private void updateLevelSelectorCamera() {
        float scrollAmount = input.consumeScrollY();
        levelScrollY -= scrollAmount * 100f;

        // permanently limit camera from exceeding background
        levelScrollY = MathUtils.clamp(levelScrollY, 0f, Math.max(0f, getLevelBackgroundHeight() - viewportWorldHeight));

        camera.position.set(viewportWorldWidth / 2f, viewportWorldHeight / 2f + levelScrollY, 0f);
        camera.update();

        Sprite homeLSSprite = buttonsLevelSelector.get(0).getSprite();
        // Pins the home sprite 18 design units in from the view's left and top edges, which is 12
        // world units each way at 1280 by 720.
        homeLSSprite.setPosition(
            camera.position.x - viewportWorldWidth / 2f + sx(18f),
            camera.position.y + viewportWorldHeight / 2f - homeLSSprite.getHeight() - sy(18f)
        );
    }

    //When the user just updated their progress and returns to the level selector screen,
    //it'll refresh to show after the screeen comes back and not like in old progress
    private boolean needsProgressRefresh = false;

    /**
     * All reads and writes of progress go through this handle, so the file name is set only in
     * PROGRESS_FILE_NAME.
     */
    private FileHandle getProgressFile() {
        return Gdx.files.external(PROGRESS_FILE_NAME);
    }

    /**
     * Writes the template only when no file exists, so saved progress is never overwritten here.
     */
    private void ensureProgressExists() {
        FileHandle external = getProgressFile();
        if (external.exists()) return;
        external.writeString(PROGRESS_ASSET.toString(), false);
    }

    /**
     * Expects a JSON array of objects whose stars, unlocked and complete keys default to 0, false
     * and false when absent. If reading or parsing throws, the lists fall back to 30 levels with
     * only the first unlocked. Once level buttons exist (more than the home button at index 0),
     * each one is re-textured to match the new state.
     */
    private void updateProgress() {
        ensureProgressExists();
        try {
            JsonReader reader = new JsonReader();
            JsonValue progressRoot = reader.parse(getProgressFile());
            JsonValue level;

            levelStars.clear();
            levelUnlocked.clear();
            levelComplete.clear();

            for (int i = 0; i < progressRoot.size; i++) {
                level = progressRoot.get(i);
                levelStars.add(level.getFloat("stars", 0f));
                levelUnlocked.add(level.getBoolean("unlocked", false));
                levelComplete.add(level.getBoolean("complete", false));
            }
        } catch (Exception e) {
            levelStars.clear();
            levelUnlocked.clear();
            levelComplete.clear();
            for (int i = 0; i < LVL_SELECTOR_LEVEL_MAX; i++) {
                levelStars.add(0f);
                levelUnlocked.add(i == 0);  // Only first level unlocked
                levelComplete.add(false);
            }
        }

        // refresh the textures of the levels
        if (buttonsLevelSelector == null || buttonsLevelSelector.size <= 1) return;

        for (int i = 0; i < LVL_SELECTOR_LEVEL_MAX; i++) {

            // The offset of one skips the home button at index 0.
            int buttonIndex = i + 1;
            if (buttonIndex >= buttonsLevelSelector.size) break;

            Button levelButton = buttonsLevelSelector.get(buttonIndex);
            Sprite sprite = levelButton.getSprite();
            drawLevelTexture(i, sprite);
        }
    }
    /**
     * Sets every existing unlocked key to true, rewrites the whole file, and then reloads it so
     * the sprites change at once. Entries without an unlocked key are left unchanged. Any failure
     * is logged and nothing in memory changes.
     */
    private void unlockAllLevels() {
        try {
            JsonReader reader = new JsonReader();
            FileHandle file = getProgressFile();
            JsonValue progressRoot = reader.parse(file);

            for (int i = 0; i < progressRoot.size; i++) {
                JsonValue level = progressRoot.get(i);
                JsonValue unlocked = level.get("unlocked");
                if (unlocked != null) unlocked.set(true); // sets unlocked to true for all levels
            }
            file.writeString(progressRoot.toString(), false); // False because this isn't json appending, its full-file replacement

            updateProgress(); // Refresh all level data and sprites!!
            Gdx.app.log("UnlockAllLevels", "All levels unlocked successfully");
        } catch (Exception e) {
            Gdx.app.error("UnlockAllLevels", "Error unlocking all levels", e);
        }
    }
    /**
     * Chooses the texture in this order: locked, then completed, then an exact star count. Any
     * other star value, such as 0 or 3, keeps the empty texture. With a null sprite it creates a
     * new button named LEVEL plus the level number and appends it, so calls must run in index
     * order to keep level i at index i + 1. Otherwise it updates the given sprite in place.
     */
    private void drawLevelTexture(int index, Sprite sprite) {
        Texture levelTexture = emptyLevel;
        boolean unlocked = index < levelUnlocked.size && levelUnlocked.get(index);
        boolean completeStatus = index < levelComplete.size && levelComplete.get(index);
        float stars = index < levelStars.size ? levelStars.get(index) : 0f;
        float offset = 0;

        if (!unlocked) {
            levelTexture = lockedLevel;
        } else if (completeStatus) {
            levelTexture = completed;
            // Completed levels use a taller texture, so the anchor is raised by 150 world units.
            // drawLevelNumber shifts the label by 58 to match.
            offset = 150;
        } else {
            // Exact float comparison works for these values because halves are stored exactly in
            // binary floating point.
            if (stars == 0.5f) { levelTexture = halfLevel; }
            if (stars == 1.0f) { levelTexture = oneLevel; }
            if (stars == 1.5f) { levelTexture = oneAndHalfLevel; }
            if (stars == 2.0f) { levelTexture = twoLevel; }
            if (stars == 2.5f) { levelTexture = twoAndHalfLevel; }
        }

        // For level 1 at 1280 by 720, x = sx(750) = 500 and yFromTop = sy(425) ≈ 283.3. The y
        // coordinate is then flipped against the background height so the sprite's top edge sits
        // at that depth.
        float x = sx(levelPositions[index][0]);
        float yFromTop = sy(levelPositions[index][1]) - offset;

        if (sprite == null) {
            Sprite levelSprite = new Sprite(levelTexture);
            levelSprite.setSize(sx(levelTexture.getWidth()), sy(levelTexture.getHeight()));
            levelSprite.setPosition(x, getLevelBackgroundHeight() - yFromTop - levelSprite.getHeight());
            Button levelButton = new Button(levelSprite, "LEVEL" + (index + 1), viewport, input, this);
            buttonsLevelSelector.add(levelButton);
            noNameButtons.add(levelButton);
        } else {
            sprite.setTexture(levelTexture);
            sprite.setRegion(levelTexture);
            sprite.setSize(sx(levelTexture.getWidth()), sy(levelTexture.getHeight()));
            sprite.setPosition(x, getLevelBackgroundHeight() - yFromTop - sprite.getHeight());
        }
    }

    /**
     * Populate the button array with buttons
     */
    public void createButtons() {
        // main
        int placeholderButtonWidth = 250;
        // Main buttons sit 310 left of the camera centre. With 70 * 0.65 = 45.5 and a 120 drop,
        // their centres are 74.5, 165.5 and 256.5 below centre; with the camera at y 360 that
        // gives 285.5, 194.5 and 103.5.
        int placeholderButtonHeight = 70;
        Pixmap pixmap = new Pixmap(placeholderButtonWidth, placeholderButtonHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(1, 1, 1, 1);
        pixmap.fillRectangle(0, 0, placeholderButtonWidth, placeholderButtonHeight);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.drawRectangle(0, 0, placeholderButtonWidth, placeholderButtonHeight);
        Texture defaultTexture = new Texture(pixmap);
        pixmap.dispose();
        defaultTexture.dispose();

        // MM buttons
        Texture playButtonTexture = assets.getEntry("playButton", Texture.class);
        Texture tutorialButtonTexture = assets.getEntry("tutorialButton", Texture.class);
        Texture settingsButtonTexture = assets.getEntry("settingButton", Texture.class);

        Sprite playButtonSprite = new Sprite(playButtonTexture, playButtonTexture.getWidth(), playButtonTexture.getHeight());
        Sprite tutorialButtonSprite = new Sprite(tutorialButtonTexture, tutorialButtonTexture.getWidth(), tutorialButtonTexture.getHeight());
        Sprite settingsButtonSprite = new Sprite(settingsButtonTexture, settingsButtonTexture.getWidth(), settingsButtonTexture.getHeight());

        float buttonOffset = 120;
        playButtonSprite.setCenter(camera.position.x - 310, camera.position.y + placeholderButtonHeight * 0.65f - buttonOffset);
        tutorialButtonSprite.setCenter(camera.position.x - 310, camera.position.y - placeholderButtonHeight * 0.65f - buttonOffset);
        settingsButtonSprite.setCenter(camera.position.x - 310, camera.position.y - (3 * placeholderButtonHeight * 0.65f) - buttonOffset);

        // Create the buttons
        Button playButton = new Button(playButtonSprite, "PLAY", viewport, input, this);
        Button tutorialButton = new Button(tutorialButtonSprite, "TUTORIAL", viewport, input, this);
        Button settingsButton = new Button(settingsButtonSprite, "SETTINGS", viewport, input, this);

        buttonsMain.add(playButton);
        buttonsMain.add(tutorialButton);
        buttonsMain.add(settingsButton);
        noNameButtons.add(playButton);
        noNameButtons.add(tutorialButton);
        noNameButtons.add(settingsButton);

        //level selector
        Sprite homeLSSprite = new Sprite(levelSelectorHomeButton);
        // The home button is drawn at half its design-scaled size.
        homeLSSprite.setSize(sx(levelSelectorHomeButton.getWidth()) * 0.5f, sy(levelSelectorHomeButton.getHeight()) * 0.5f);
        homeLSSprite.setPosition(
            camera.position.x - viewportWorldWidth / 2f + sx(18f),
            camera.position.y + viewportWorldHeight / 2f - homeLSSprite.getHeight() - sy(18f)
        );
        // Added before any level button so it takes index 0 of buttonsLevelSelector.
        Button homeLSButton = new Button(homeLSSprite,"HOME_LS",viewport, input, this);
        buttonsLevelSelector.add(homeLSButton);
        noNameButtons.add(homeLSButton);

        // Builds the 30 level buttons in order, filling indices 1 through 30.
        for (int i = 0; i < LVL_SELECTOR_LEVEL_MAX; ++i) { drawLevelTexture(i, null); }
    }

    /**
     * Returns the level selection chosen by the main menu
     *
     * @return the ID of the level we wish to play.
     */

    public String getLevelSelection() {
        // When a selection is pending, the camera and the shared batch projection are reset to the
        // unscrolled view, so whatever draws next does not inherit the map's scroll offset.
        if (levelSelection != null) {
            // Reset camera before returning
            camera.position.set(viewportWorldWidth / 2f, viewportWorldHeight / 2f, camera.position.z);
            camera.update();
            batch.setProjectionMatrix(camera.combined);
        }
        return levelSelection;
    }

    //Resets level selection
    public void resetLevelSelection() {
        // Clears the pending selection so update resumes normal screen handling.
        levelSelection = null;
    }

    /**
     * Handles a press of the named button
     * @param name the name of the pressed button
     */
    @Override
    public void onButtonPressed(String name) {
        // Level names carry the number after a five-character prefix; for example, LEVEL12 parses
        // to 12, index 11, and selection level12. A locked level returns silently, with no sound
        // and no selection.
        if (name.startsWith("LEVEL")) {
            int levelNum = Integer.parseInt(name.substring(5));
            int index = levelNum - 1;
            boolean unlocked = index < levelUnlocked.size && levelUnlocked.get(index);

            if (!unlocked) return;

            mostRecentlySelectedLevel = index;
            AudioController.playSound(mainMenuButtonSound, 0.3f);
            levelSelection = "level" + levelNum;
            // When the menu is shown again on the selector, the flag makes it reload progress and
            // scroll to the chosen level.
            needsProgressRefresh = true;
            return;
        }

        switch (name) {
            case "PLAY" -> {
                AudioController.playSound(mainMenuButtonSound, 0.5f);
                Gdx.app.log("MENU", "Pressed PLAY");
                // Reloads progress from disk before the map is shown, so results saved since the
                // last visit appear.
                updateProgress();
                needsProgressRefresh = true;
                currentScreen = Screen.LEVEL_SELECTOR;
            }
            case "SETTINGS" -> {
                AudioController.playSound(mainMenuButtonSound, 0.5f);
                Gdx.app.log("MENU", "Pressed SETTINGS");
                currentScreen = Screen.SETTINGS;
                // setup
                isShowSettings = true;
                isJustShowSettings = true;
                // Saves the current processor and routes input to the stage. Sending it the
                // current mouse position makes hover highlights correct on the first frame.
                prevProcessor = Gdx.input.getInputProcessor();
                Gdx.input.setInputProcessor(stage);
                // refresh mouse pos for input
                input.updateMousePos();
                stage.mouseMoved(input.getX(), input.getY());
            }
            case "TUTORIAL" -> {
                AudioController.playSound(mainMenuButtonSound, 0.5f);
                levelSelection = "tutorial";
            }
            case "HOME_S" -> {
                AudioController.playSound(normalButton, 0.5f);
                currentScreen = Screen.MAIN;
                isShowSettings = false;
                Gdx.input.setInputProcessor(prevProcessor);
                // refresh mouse pos for input
                input.updateMousePos();
            }
            case "RESET_KEYBINDS" -> {
                AudioController.playSound(normalButton, 0.5f);
                // After the bindings are reset, each key button's text is reloaded from the
                // bindings map so the labels match.
                input.resetKeybinds();
                for (Map.Entry<String, TextButton> keyButton : bindingButtons.entrySet()) {
                    keyButton.getValue().setText(Input.Keys.toString(input.bindings.get(keyButton.getKey())));
                }
            }
            case "UNLOCK_ALL" -> {
                AudioController.playSound(normalButton, 0.5f);
                unlockAllLevels();
            }
            // Deletes the file and writes the template again. The in-memory lists keep their
            // values until the next updateProgress, for example when PLAY is pressed.
            case "RESET_PROGRESS" -> {
                AudioController.playSound(normalButton, 0.5f);
                FileHandle file = getProgressFile();
                if (file.exists()) {
                    file.delete();
                    ensureProgressExists();
                    Gdx.app.log("ResetProgress", "Progress file reset successfully");
                } else {
                    Gdx.app.log("ResetProgress", "Progress file does not exist");
                }
            }
            // Flags a refresh so the next time the selector is shown, it re-reads progress and
            // scrolls to the last chosen level.
            case "HOME_LS" -> {
                AudioController.playSound(normalButton, 0.5f);
                needsProgressRefresh = true;
                currentScreen = Screen.MAIN;
            }
            default -> {
                //do nothign
            }
        }
    }

    /**
     * Each frame: unproject the mouse, then run a camera transition if one is active (skipping
     * everything else), otherwise pick the screen's buttons and camera. Buttons update after the
     * camera is placed, and a stage rebuild pending from SETTINGS runs last.
     */
    public void update(float dt) {
        //For animated frames (main screen)
        stateTime += dt;

        mousePos.x = input.getX();
        mousePos.y = input.getY();
        // The unprojection uses the camera as the previous frame left it, turning window pixels
        // into world coordinates for the hover tests in draw.
        viewport.unproject(mousePos);

        if (isTransitioning) {
            InterpFactorAccumulator += dt / transitionDuration;
            if (InterpFactorAccumulator >= 1) { InterpFactorAccumulator = 1; }

            // Eases x with pow3 from InterpInitial to InterpDestination while y stays at the view
            // centre; rounding keeps the camera on whole world units.
            camera.position.set(Interpolation.pow3.apply(InterpInitial.x, InterpDestination.x, InterpFactorAccumulator), viewportWorldHeight / 2f, 0);
            camera.position.x = Math.round(camera.position.x);
            camera.position.y = Math.round(camera.position.y);
            camera.update();

            // The accumulator is clamped to exactly 1 above, so this equality check ends the
            // transition on its last frame and resets it for the next one.
            if (InterpFactorAccumulator == 1) {
                InterpFactorAccumulator = 0;
                isTransitioning = false;
            }
            return;
        } else if (levelSelection == null) {
            switch (currentScreen) {
                case MAIN -> {
                    currButtonPool = buttonsMain;
                    camera.position.set(viewportWorldWidth / 2f, viewportWorldHeight / 2f, 0);
                    camera.update();
                }
                case LEVEL_SELECTOR -> {
                    currButtonPool = buttonsLevelSelector;

                    if (needsProgressRefresh) {
                        updateProgress();

                        // Index + 1 skips the home button to reach the sprite of the last chosen
                        // level.
                        Sprite selectedSprite = buttonsLevelSelector.get(mostRecentlySelectedLevel + 1).getSprite();

                        // Aims to centre that sprite vertically, then clamps to the map's scroll
                        // range. For example, a sprite centred at y 1000 gives targetY = 1000 -
                        // 360 = 640.
                        float targetY = selectedSprite.getY() + selectedSprite.getHeight() / 2f - viewportWorldHeight / 2f;
                        levelScrollY = MathUtils.clamp(targetY, 0f, Math.max(0f, getLevelBackgroundHeight() - viewportWorldHeight));
                        needsProgressRefresh = false;
                    }

                    // Runs after any refresh so the new levelScrollY is applied this frame,
                    // together with the scroll input.
                    updateLevelSelectorCamera();
                }
                case SETTINGS -> {
                    currButtonPool = null;
                    camera.position.set(viewportWorldWidth / 2f, viewportWorldHeight / 2f, 0);
                    camera.update();
                }
                default -> {
                }
            }
        } else {
            // While a level is selected, the view is held unscrolled and the current button pool
            // keeps updating.
            camera.position.set(viewportWorldWidth / 2f, viewportWorldHeight / 2f, camera.position.z);
            camera.update();
        }

        if (currButtonPool != null) {
            for (Button button : currButtonPool) {
                button.update();
            }
        }

        // literally only refreshing the stage once
        if(isJustShowSettings) {
            isJustShowSettings = false;
            // Settings stage rebuild
            if (stage != null) {
                stage.clear();
                bindingButtons.clear(); // reset keybinds
                buildUI();
            }
        }
    }

    /**
     * Draws the current menu screen.
     */
    public void draw() {
        // One begin and end pair wraps the background, buttons, numbers and text; the settings
        // overlay is drawn afterwards in render.
        viewport.apply();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        if (currentScreen.equals(Screen.MAIN)) {
            // Picks the frame from elapsed time; for example, stateTime 2.0 gives 2.0 / 0.13 ≈
            // 15.4, which truncates to 15, and 15 % 12 selects frame 3.
            int frameIndex = (int) (stateTime / frameDuration) % frames.size;
            batch.draw(frames.get(frameIndex), 0, 0, viewportWorldWidth, viewportWorldHeight);
        } else if (currentScreen.equals(Screen.LEVEL_SELECTOR)) {
            float backgroundHeight = getLevelBackgroundHeight();
            // The whole map is drawn from the world origin; the scrolled camera decides which part
            // is visible.
            batch.draw(levelSelectorBackground, 0, 0, viewportWorldWidth, backgroundHeight);

            Color oldColor = batch.getColor().cpy(); // COPY not ref
            batch.setColor(1f, 1f, 1f, 0.5f);
            batch.setColor(oldColor);
        } else if (currentScreen.equals(Screen.SETTINGS)) {
            batch.setColor(Color.WHITE);
        }

        //buttons
        if (currButtonPool != null) {
            for (Button button : currButtonPool) {
                // The home button is skipped here and drawn after the loop, so it appears on top
                // of any level sprite behind it.
                if (button.getName().equals("HOME_LS")) { continue; }

                Sprite buttonSprite = button.getSprite();
                boolean hovered = input.hover(mousePos.x, mousePos.y, buttonSprite);
                boolean isLockedLevel = false;
                if (button.getName().startsWith("LEVEL")) {
                    // Locked levels and levels with no progress entry are not darkened on hover.
                    int index = Integer.parseInt(button.getName().substring(5)) - 1;
                    isLockedLevel = index >= levelUnlocked.size || !levelUnlocked.get(index);
                }

                // Engagement on button hover
                if (hovered && !isLockedLevel) {
                    buttonSprite.setColor(0.5f, 0.5f, 0.5f, 1f);
                }

                buttonSprite.draw(batch);
                // Sprite tint persists between frames, so it is put back to white after drawing.
                buttonSprite.setColor(Color.WHITE);

                // draw name labels only for buttons that have titles
                if (!noNameButtons.contains(button, true)) {
                    font.draw(batch, button.getName(),
                        buttonSprite.getX(),
                        buttonSprite.getY() + buttonSprite.getHeight() * 0.6f,
                        buttonSprite.getWidth(),
                        1,
                        true
                    );
                }
            }

            if (currentScreen.equals(Screen.LEVEL_SELECTOR)) {
                // Index 0 is always the home button, drawn last so it stays on top.
                Button homeButton = buttonsLevelSelector.get(0);
                Sprite homeSprite = homeButton.getSprite();
                boolean hovered = input.hover(mousePos.x, mousePos.y, homeSprite);

                if (hovered) {
                    homeSprite.setColor(0.5f, 0.5f, 0.5f, 1f);
                }

                homeSprite.draw(batch);
                homeSprite.setColor(Color.WHITE);
            }
        }

        if (currentScreen.equals(Screen.LEVEL_SELECTOR)) {
            for (int i = 0; i < LVL_SELECTOR_LEVEL_MAX; i++) {
                // Assumes every level button exists, at indices 1 through 30.
                Sprite levelSprite = buttonsLevelSelector.get(i+1).getSprite();
                drawLevelNumber(i, levelSprite);
            }
        }

        // text overlays
        GlyphLayout layout = new GlyphLayout();

        switch (currentScreen) {
            case MAIN -> {
                font.draw(batch, layout,
                    viewportWorldWidth / 2f - layout.width / 2f,
                    viewportWorldHeight / 2f - layout.height / 2f + 200f
                );
            }
            case SETTINGS -> {
                // Centred horizontally, 200 units above the vertical centre of the view.
                layout.setText(font, "SETTINGS");
                font.draw(batch, layout,
                    viewportWorldWidth / 2f - layout.width / 2f,
                    viewportWorldHeight / 2f - layout.height / 2f + 200f
                );
            }
        }

        batch.end();
    }

    @Override
    public void render(float dt) {
        // Update runs before draw so both use this frame's camera and button pool.
        update(dt);
        draw();
        // draw over top
        if (isShowSettings) {
            // Needs its own begin and end because draw has already ended the batch; the background
            // covers the menu and the stage draws on top through its own viewport.
            batch.begin();
            batch.draw(settingsBG, 0, 0, viewportWorldWidth, viewportWorldHeight);
            batch.end();
            stage.act(dt);
            stage.draw();
        }
    }

    /**
     * Builds the stage and skin only once, replacing the skin's default fonts with uiFont. Every
     * call resizes the stage viewport to the current window.
     */
    @Override
    public void show() {
        // Settings stage setup
        if (stage == null) {
            stage = new Stage(new FitViewport(1280, 720));
            skin = new Skin(Gdx.files.internal("ui/uiskin.json"));
            skin.add("default-font", uiFont, BitmapFont.class);
            skin.get(Label.LabelStyle.class).font = uiFont;
            skin.get(TextButton.TextButtonStyle.class).font = uiFont;
            buildUI();
        }
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    // Slider with its own draw that keeps the knob and fills within the track
    private static class MySlider extends Slider {
        /**
         * Rendering is customised in draw; construction is the same as for a standard Slider.
         */
        public MySlider(float min, float max, float stepSize, boolean vertical, Skin skin) {
            super(min, max, stepSize, vertical, skin);
        }

        /**
         * Shrinks the track by the background's side padding and keeps the knob inside it. For
         * example, width 300, no padding, knob 20 and percent 0.5 give total 280 and beforeWidth
         * 140. The filled part spans 160, and the unfilled part starts at x + 150 and spans 150,
         * ending exactly at the right edge.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            Slider.SliderStyle style = getStyle();
            Drawable knob = style.knob;
            Drawable currentKnob = getKnobDrawable();
            Drawable bg = getBackgroundDrawable();
            Drawable knobBefore = getKnobBeforeDrawable();
            Drawable knobAfter = getKnobAfterDrawable();
            com.badlogic.gdx.graphics.Color color = getColor();
            float x = getX(), y = getY();
            float width = getWidth(), height = getHeight();
            float knobWidth = knob == null ? 0 : knob.getMinWidth();
            float percent = getVisualPercent();

            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

            float bgLeftWidth = 0, bgRightWidth = 0;
            if (bg != null) {
                // Floor and ceil snap the vertically centred track to whole pixels so it does not
                // blur.
                bg.draw(batch, x, (float) Math.floor(y + (height - bg.getMinHeight()) * 0.5f), width, (float) Math.ceil(bg.getMinHeight()));
                bgLeftWidth = bg.getLeftWidth();
                bgRightWidth = bg.getRightWidth();
                width -= (bgLeftWidth + bgRightWidth);
            }

            float total = width - knobWidth;
            float beforeWidth = MathUtils.clamp(total * percent, 0, total);
            float knobHalf = knobWidth * 0.5f;

            if (knobBefore != null) {
                knobBefore.draw(batch, x + bgLeftWidth, (float) Math.floor(y + (height - knobBefore.getMinHeight()) * 0.5f), Math.max(0, beforeWidth + knobWidth), (float) Math.ceil(knobBefore.getMinHeight()));
            }
            if (knobAfter != null) {
                knobAfter.draw(batch, x + bgLeftWidth + beforeWidth + knobHalf, (float) Math.floor(y + (height - knobAfter.getMinHeight()) * 0.5f), total - beforeWidth + knobHalf, (float) Math.ceil(knobAfter.getMinHeight()));
            }

            if (currentKnob != null) {
                float w = currentKnob.getMinWidth();
                float h = currentKnob.getMinHeight();
                currentKnob.draw(batch, x + bgLeftWidth + beforeWidth + (knobWidth - w) * 0.5f, (float) Math.floor(y + (height - h) * 0.5f), (float) Math.ceil(w), (float) Math.ceil(h));
            }
        }
    }

    // Build settings UI
    private void buildUI() {
        // Three columns per row (name, slider, value) inside a table that scrolls vertically. It
        // must be called on a stage with no earlier content, which is why update clears the stage
        // and bindingButtons first.
        Table content = new Table();
        content.top().padTop(200).padBottom(200);

        // title
        Label title = new Label("Settings", skin);
        content.add(title).colspan(3).padBottom(40).row();

        final Label masterValueLabel = new Label(Math.round(AudioController.getMasterVolume() * 100) + "%", skin);
       final  Label musicValueLabel = new Label(Math.round(AudioController.getMusicVolume() * 100) + "%", skin);
       final  Label sfxValueLabel = new Label(Math.round(AudioController.getSfxVolume() * 100) + "%", skin);

        // Sliders run from 0 to 1 in 0.01 steps, so the label shows whole percentages, for example
        // 0.37 as 37%.
        final MySlider masterSlider = new MySlider(0f, 1f, 0.01f, false, skin);
        masterSlider.setValue(AudioController.getMasterVolume());
        masterSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The music queue is passed so a playing track changes volume immediately.
                AudioController.setMasterVolume(music, masterSlider.getValue());
                masterValueLabel.setText(Math.round(masterSlider.getValue() * 100) + "%");
            }
        });
        masterSlider.addListener(new InputListener() {
            // Returning true from touchDown claims the touch, which is what makes scene2d send
            // touchUp here, so the click plays once on release.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) { AudioController.playSound(knobClick, 0.2f); }
        });

        final MySlider musicSlider = new MySlider(0f, 1f, 0.01f, false, skin);
        musicSlider.setValue(AudioController.getMusicVolume());
        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                AudioController.setMusicVolume(music, musicSlider.getValue());
                musicValueLabel.setText(Math.round(musicSlider.getValue() * 100) + "%");
            }
        });
        musicSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) { AudioController.playSound(knobClick, 0.2f); }
        });

        final MySlider sfxSlider = new MySlider(0f, 1f, 0.01f, false, skin);

        sfxSlider.setValue(AudioController.getSfxVolume());
        sfxSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                AudioController.setSfxVolume(sfxSlider.getValue());
                sfxValueLabel.setText(Math.round(sfxSlider.getValue() * 100) + "%");
            }
        });
        sfxSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { return true; }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) { AudioController.playSound(knobClick, 0.2f); }
        });

        // sliders volume
        content.add(new Label("Master Volume:", skin)).left().padRight(20).padBottom(20);
        content.add(masterSlider).width(300).padBottom(20);
        content.add(masterValueLabel).width(60).left().padLeft(15).padBottom(20).row();

        content.add(new Label("Music Volume:", skin)).left().padRight(20).padBottom(20);
        content.add(musicSlider).width(300).padBottom(20);
        content.add(musicValueLabel).width(60).left().padLeft(15).padBottom(20).row();

        content.add(new Label("SFX Volume:", skin)).left().padRight(20).padBottom(20);
        content.add(sfxSlider).width(300).padBottom(20);
        content.add(sfxValueLabel).width(60).left().padLeft(15).padBottom(20).row();

        // KEYBINDINGS
        Table keybindTable = new Table();
        keybindTable.center();
        // Adds one row per entry of the bindings map, in that map's iteration order.
        for (Map.Entry<String, Integer> entry : input.bindings.entrySet()) {
            final String action = entry.getKey();
            final TextButton btn = new TextButton(Input.Keys.toString(entry.getValue()), skin);

            bindingButtons.put(action, btn);
            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioController.playSound(normalButton, 0.5f);
                    // Arms capture: the stage's keyDown listener treats the next key press as the
                    // new binding for this action.
                    listeningFor = action;
                    btn.setText("...");
                }
            });

            // keybind settings row
            keybindTable.add(new Label(action + ":", skin)).left().padRight(20).padBottom(15);
            keybindTable.add(btn).width(150).padBottom(15).row();
        }

        content.add(keybindTable).colspan(2).padTop(40).row();

        // reset keybinds
        final TextButton resetKeybindsButton = new TextButton("Reset Keybindings", skin);
        resetKeybindsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onButtonPressed("RESET_KEYBINDS");
            }
        });
        content.add(resetKeybindsButton).colspan(4).padTop(40).fillX().row();

        final TextButton unlockAllButton = new TextButton("Unlock All Levels", skin);
        unlockAllButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("unlockAllButton", "clicked");
                onButtonPressed("UNLOCK_ALL");
            }
        });

       content.add(unlockAllButton).colspan(3).padTop(40).fillX().row();
        final TextButton resetProgressButton = new TextButton("Reset Progress", skin);
        resetProgressButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("resetProgressButton", "clicked");
                onButtonPressed("RESET_PROGRESS");
            }
        });
        content.add(resetProgressButton).colspan(4).padTop(40).fillX().row();

        // Scrollable container
        final ScrollPane scrollPane = new ScrollPane(content, skin);
        // Scrolling is vertical only, and flick scrolling is off, so dragging a slider never
        // scrolls the pane.
        scrollPane.getStyle().background = null;
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollbarsOnTop(false);
        scrollPane.setFlickScroll(false);

        final Table root = new Table();
        root.setFillParent(true);
        root.top();
        root.add(scrollPane).expandX().fillX().expandY().fillY();

        stage.addActor(root);
        // Giving the pane scroll focus lets the mouse wheel scroll the settings without clicking
        // on them first.
        stage.setScrollFocus(scrollPane);

        // Home button
        Texture homeSTex = assets.getEntry("backButton", Texture.class);
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = new TextureRegionDrawable(new TextureRegion(homeSTex));
        // The over image is a grey-tinted copy, matching the 0.5 darkening used for menu buttons
        // on hover.
        style.imageOver = new TextureRegionDrawable(new TextureRegion(homeSTex)).tint(new Color(0.5f, 0.5f, 0.5f, 1f));

        homeSButton = new ImageButton(style);
        homeSButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A capture that is still armed is cancelled and its button text restored, so the
                // prompt does not stay on screen after leaving.
                if (listeningFor != null) {
                    // Revert prompt button if user left during binding
                    Integer current = input.bindings.get(listeningFor);
                    bindingButtons.get(listeningFor).setText(Input.Keys.toString(current));
                    listeningFor = null;
                }
                onButtonPressed("HOME_S");
            }
        });

        // Scale the back button down
        homeSButton.setSize(homeSTex.getWidth() / 2.8f, homeSTex.getHeight() / 2.8f);
        // Places the button 20 units in from the top-left corner of the 1280 by 720 stage.
        homeSButton.setPosition(20, 720 - homeSButton.getHeight() - 20);

        stage.addActor(homeSButton);

        // Keybinding listener
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Returns false when nothing is armed, so other listeners still receive the key.
                if (listeningFor == null) return false;

                // Escape
                if (keycode == Input.Keys.ESCAPE) {
                    Integer current = input.bindings.get(listeningFor);
                    bindingButtons.get(listeningFor).setText(Input.Keys.toString(current));
                } else {
                    // display key text
                    bindingButtons.get(listeningFor).setText(Input.Keys.toString(keycode));
                    // Set keybind
                    switch (listeningFor) {
                        // Copies the key into the matching InputController field; an action not
                        // listed here updates only the bindings map.
                        case "Up" -> input.keyUp = keycode;
                        case "Down" -> input.keyDown = keycode;
                        case "Left" -> input.keyLeft = keycode;
                        case "Right" -> input.keyRight = keycode;
                        case "Plant" -> input.keyPlant = keycode;
                        case "Pollinate" -> input.keyPollinate = keycode;
                        case "Shovel" -> input.keyShovel = keycode;
                        case "Sprint" -> input.keySprint = keycode;
                        case "Garden Inventory" -> input.keyGardInv = keycode;
                        case "Slot 1" -> input.keySlot1 = keycode;
                        case "Slot 2" -> input.keySlot2 = keycode;
                        case "Slot 3" -> input.keySlot3 = keycode;
                        case "Slot 4" -> input.keySlot4 = keycode;
                        case "Slot 5" -> input.keySlot5 = keycode;
                        case "Slot 6" -> input.keySlot6 = keycode;
                    }
                    input.bindings.put(listeningFor, keycode);
                }

                // Clears the capture after both cancel and assign, so each click rebinds at most
                // one key.
                listeningFor = null;
                return true;
            }
        });
    }

    @Override
    public void resize(int width, int height) {
        // The menu viewport is not recentred because update positions the camera every frame; the
        // stage viewport is recentred to keep its fixed layout.
        viewport.update(width, height, false);
        if (stage != null) {
            stage.getViewport().update(width, height, true);
        }
    }

    @Override
    public void dispose() {
        if (font != null) {
            font.dispose();
        }
        if (numberFont != null) {
            numberFont.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }
        if (stage != null) {
            stage.dispose();
        }
    }
}
