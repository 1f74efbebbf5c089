/*
 * Runs the garden screen. Each frame render calls update, then draw. update steps a zero-gravity
 * Box2D world, drives the player's wheel hitbox from input, and handles the hotbar, planting,
 * tools, customers, plant growth, weather, wind, flames and particles. draw paints the background,
 * then beds and rocks row by row, the player, projectiles, indicators and the HUD. highlightedBed
 * is chosen in draw and read by the next update's planting, tool and harvest code. Contacts are
 * told apart by fixture user data: a Player, a GardenBed, a String tag, or an Object[] whose first
 * element is a tag.
 */
package io.github.cydera.Garden;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;
import edu.cornell.gdiac.physics2.ObstacleSprite;
import edu.cornell.gdiac.physics2.WheelObstacle;

import io.github.cydera.AssetDirectoryBW;
import io.github.cydera.AudioController;
import io.github.cydera.Button;
import io.github.cydera.ButtonListener;
import io.github.cydera.Customer.CustomerController;
import io.github.cydera.Customer.CustomerModel;
import io.github.cydera.InputController;
import io.github.cydera.Inventory.InventoryController;
import io.github.cydera.Inventory.InventorySlot;
import io.github.cydera.Items.Fruit;
import io.github.cydera.Items.Item;
import io.github.cydera.Items.Seed;
import io.github.cydera.Player;

/**
 * Main Scene Controller class for the Garden Scene.
 * <p>
 * Has all necessary methods for player to manipulate the {@code GardenModel} mainly through
 * {@code InventoryController}, {@code CustomerController} and {@code GardenModel}. Handles weather logic
 * and rendering of said logic.
 * <p>
 */
public class GardenScene extends ScreenAdapter implements ContactListener, ButtonListener {
    // Handles the instruction overlay and customer notification buttons
    @Override
    public void onButtonPressed(String buttonName) {
        // Two buttons route here. "UNDERSTOOD" comes from the instruction overlay's button, polled
        // in update while the level has not started. "NOTIFICATION" comes from closeButton, polled
        // in updateNotifications. Closing the notification does not slide it away. It jumps the
        // panel straight to its off-screen start 16 px past the right edge, clears the arrival
        // flag and the display timer, and recentres the close button with the same formula the
        // constructor and updateNotifications use.
        switch (buttonName) {
            case "UNDERSTOOD":
                AudioController.playSound(normalButton, 0.5f);
                levelInstructionTex = null;
                started = true;
                break;
            case "NOTIFICATION":
                AudioController.playSound(normalButton, 0.5f);
                notifTimer = 0;
                customerController.setJustArrived(false);
                cusNotificationX = viewWorldWidth + 16;
                this.closeButton.getSprite().setCenter(
                    cusNotificationX + cusNotificationTex.getWidth()/2f - closeNotificationTex.getWidth()/2f,
            cusNotificationY + cusNotificationTex.getHeight()/2f - closeNotificationTex.getHeight()/1.3f);
                break;
            default:
                // Handle unknown button
                break;
        }
    }


    /**
     * Both weatherStatus (the weather acting right now) and levelWeather (the one kind this level
     * schedules) hold these values. For weatherStatus, NONE means the quiet time between weather
     * spells. For levelWeather, NONE or null means the level has no weather.
     */
    public enum WeatherModifier {
        NONE,
        RAIN,
        WIND_LEFT, // Sending obstacles leftwards
        WIND_RIGHT, // Sending obstacles rightwards
        DROUGHT,
        FREEZE
    }


    /**
     * Constants
     *
     */
    private static float PHYSICS_SCALE = 64f;

    /**
     * Copied from input.isPressedInv() on every started frame. It gates both hovering over the
     * inventory slots and drawing the inventory panel.
     */
    private boolean showInv = false;

    /**
     * Filled with the raw input position on every update, then unprojected through the viewport
     * into the 1280x720 world space that all hit tests use.
     */
    private Vector2 mousePos;

    /**
     * Margins in world pixels between the screen edge and the planting grid. Tile size comes from
     * what is left. With a grid 14 tiles wide and 7 high, (1280 − 247.5) / 14 and (720 − 203.75) /
     * 7 both give 73.75 px, a square tile.
     */
    private float leftBorderWidth = 123.75f;
    private float rightBorderWidth = 123.75f;
    private float topBorderWidth = 101.875f;
    private float bottomBorderWidth = 101.875f;

    /**
     * isPlayerNearBed grows each bed's rectangle by this many pixels on every side before testing
     * the player's hitbox centre against it.
     */
    private float bedHighlightRadius = 55f;


    /**
     * All rendering components, DO <b>NOT</b> include rendering of tile objects, and player here.
     *
     */
    private SpriteBatch batch; // Main renderer

    /**
     * A FitViewport with a fixed 1280x720 world, so viewWorldWidth and viewWorldHeight stay the
     * same after a resize.
     */
    private Viewport viewport; // Root viewport

    private AssetDirectoryBW assets;

    /**
     * When false, update keeps the player parked at the initial position, skips customer updates
     * and ignores hotbar keys and clicks.
     */
    private boolean isCurrentScene;

    /** Main Scene models, controllers, handled here
     *
     */

    private GardenModel gardenModel;

    /**
     * Chosen again on every draw call: the frozen background when levelWeather is FREEZE,
     * otherwise the normal one.
     */
    private Texture background;

    private Texture mailbox;

    private Texture totalCustomerImg;

    /**
     * Computed once in the constructor from the border widths and the model's grid size. Bed
     * bodies, hitbox sizes and draw sizes are all scaled from these two values.
     */
    private float gardenTileWidth;

    private float gardenTileHeight;

    /**
     * Cached from the viewport at construction.
     */
    private float viewWorldWidth;
    private float viewWorldHeight;

    private Player player;

    /**
     * A 64x64 circle of 25% black, generated in the constructor. dispose frees it.
     */
    private Sprite shadow;


    /**
     * All InputControllers
     */
    private InputController input;

    /** Customer Parameters */
    private CustomerController customerController;

    /** Inventory handler.
     *
     */
    private InventoryController inventory;

    /**
     * Physics components
     *
     */
    private ObstacleSprite leftBound;
    /**
     * Static walls made by createBounds. Their thicknesses are set there, apart from the border
     * widths that size the tiles.
     */
    private ObstacleSprite rightBound;
    private ObstacleSprite topBound;
    private ObstacleSprite bottomBound;
    /**
     * A static sensor whose fixture user data is "doorSensor". When the player touches it,
     * beginContact sets switchScene.
     */
    private ObstacleSprite doorSensor;
    /**
     * Set by the door contact. The owner polls it with getSwitchScene and clears it with
     * completeSwitchScene.
     */
    private boolean switchScene = false;

    /**
     * Maps bed id to physics sprite. Used for the debug outline and to find and deactivate a magic
     * bed's body once it is harvested.
     */
    private ObjectMap<Integer, ObstacleSprite> gardenBedSprites;
    /**
     * Maps rock id to physics sprite.
     */
    private ObjectMap<Integer, ObstacleSprite> rockSprites;
    /**
     * Holds every bed and rock sprite. draw walks it row by row, and applyFreezeToBeds walks it to
     * freeze beds. A harvested magic bed is taken out of it, so it stops being drawn.
     */
    private ObjectMap<ObstacleSprite, GardenTileObject> gardenTileObjectSprites;
    /**
     * The dynamic wheel body is the real player position. The Player sprite is moved to follow it:
     * one tile left of the body centre and half a tile below.
     */
    private ObstacleSprite playerHitboxSprite;
    /**
     * A sensor box placed just above the player body. Only its contacts with wind obstacles
     * matter; they send the player into the slipping state.
     */
    private ObstacleSprite playerWindHitboxSprite;
    private boolean debugging;
    /**
     * Scratch vectors. translateGridToWorld fills temp1 and returns it, so each caller must read
     * the result before calling it again.
     */
    private Vector2 temp1 = new Vector2();
    private Vector2 temp2 = new Vector2();

    /**
     * Created with zero gravity and sleeping allowed, and its contact listener is this scene. It
     * is stepped only in update, once the level has started.
     */
    private World physicsWorld;

    /** JSONS, levelSetup, constants etc. */
    private JsonValue gardenSetup;
    /**
     * Per-family plant timings, read from constants.get(familyName).get("plant") as growTime,
     * flowerStage, ripenStage and witherTime.
     */
    private JsonValue constants;

    /** Fonts */
    private BitmapFont font;
    private BitmapFont fontBold;
    private BitmapFont invFont;
    private BitmapFont customerFont;
    /**
     * A 1x1 opaque white texture made in the constructor and freed in dispose.
     */
    private Texture whitePixel;

    private BitmapFont growthIndicatorFont;
    /**
     * Rebuilt for each indicator drawn in drawIndicators. It holds the last indicator's screen
     * rectangle.
     */
    private Rectangle indicatorBounds;


    /**
     * Kept up to date by beginContact and endContact. Matching is by identity, and a bed is never
     * added twice.
     */
    private Array<GardenBed> contactedBeds = new Array<>(); // Beds that player contacted
    /**
     * Reset and chosen again on each draw as the bed whose closest tile is nearest the player,
     * among beds within reach. Planting, tools and harvesting in the next update act only on this
     * bed.
     */
    private GardenBed highlightedBed = null;

    /**
     * Weather parameters
     * */
    private WeatherModifier weatherStatus;

    /**
     * The moving texture for the active weather. setWeatherStatus gives it Repeat wrapping, so
     * drawWeatherOverlay can tile it by passing u/v values above 1.
     */
    private Texture weatherOverlay;

    private Vector2 weatherOverlayPos = new Vector2();

    /**
     * Alpha for weatherFadeOverlay, kept within 0 to 1 by setWeatherFade. It applies only while
     * weatherStatus is NONE.
     */
    private float weatherFade;

    private Texture weatherFadeOverlay;

    /**
     * Chooses the fade overlay, the marker colour, the frozen background and ice tint, and the
     * direction of the wind push. weatherStatus only says whether that weather is active right
     * now.
     */
    private WeatherModifier levelWeather; // THIS CONTAINS THE ACTUAL WEATHER TO HAPPEN THIS SCENE

    // Overlay movement
    private float lerpDuration = .5f;
    /**
     * Goes from 0 to 1 across one overlay sweep, then updateWeatherOverlay sets it back to 0 so
     * the sweep repeats. setWeatherStatus changes the endpoints but leaves this value as it is.
     */
    private float lerpFactorAccumulator = 0f;
    private Vector2 lerpInitialPos = new Vector2();
    private Vector2 lerpDestinationPos = new Vector2();
    // Plant Moving
    private float plantMoveTime = 1f;
    /**
     * Weather spell and gap lengths in seconds. setWeatherPositions turns them into segment widths
     * on the waves bar.
     */
    private float weatherDuration;
    private float weatherCooldownDuration;
    private float weatherBarX;
    private float weatherBarWidth;
    private float weatherBarSpeed;
    /**
     * Left x of each weather segment on the waves bar. updateWavesIndicator moves them left and
     * recycles them.
     */
    private Array<Float> weatherBarPositions = new Array<>();
    private float plantMoveAccumulator = 0f;
    private float plantMoveOffset = 1f;

    // Waves tracker
    private Texture barTex;
    private Texture barInterval;
    private Texture weatherDurationTex;
    /**
     * Where a segment goes if every segment has been recycled away. It is moved forward by one
     * cycle each time a segment is recycled.
     */
    private float nextWeatherBarX;
    private float cycleWidth;
    private Texture incomingCustomer;
    private Texture incomingCustomer2;
    private Texture incomingCustomer3;
    private Texture incomingCustomer4;
    private Texture incomingCustomer5;
    private Array<CustomerModel> activeCustomerList;
    private Array<CustomerModel> pendingCustomerList;
    /**
     * The latest arrival time among the customers pending at construction. The waves bar width
     * stands for this much time, so every marker and segment speed is barWidth / maxArrival.
     */
    private float maxArrival = 0;

    /** Music */
    private Array<SoundEffect> soundEffectArray = new Array<>();
    private SoundEffect obtainingItem;
    private SoundEffect plant1;
    private SoundEffect shovel1;
    private SoundEffect normalButton;

    private SoundEffect hotBarSelection;

    /** Tutorial param */
    private int currTutorialStage = 0;
    private boolean isTutorial = false;
    private boolean advanceTutorialStage = false;

    /** Overlay */
    private Texture levelInstructionTex = null;
    private boolean started = false;
    private Texture overlay;

    private int levelNum;

    /**
     * Set by setLevelInstructionTex from the instruction texture's size. drawInstructions builds
     * the button sprite from them every frame.
     */
    private float understoodButtonX = 0; // Instruction overlay
    private float understoodButtonY = 0; // Instruction overlay
    private float understoodButtonWidth = 0; // Instruction overlay
    private float understoodButtonHeight = 0; // Instruction overlay
    private Button understoodButton; // Instruction overlay


    // Customer Notifications
    private float cusNotificationX;
    private float cusNotificationEndX;
    private float cusNotificationY;
    private Texture cusNotificationTex;
    private Texture closeNotificationTex;
    private Button closeButton;
    private float notifTimer = 0;

    // Pollination Particles
    private Array<float[]> pollenParticles = new Array<>(); // [x, y, vx, vy, age, lifetime]
    private Texture pollenTexture;

    // Magic bed particles
    private Array<float[]> magicParticles = new Array<>(); // [x, y, vx, vy, age, lifetime, angle, spinSpeed]
    private Texture magicParticleTexture;
    private float magicSpawnTimer = 0;
    /**
     * The spawn timer resets to 0 rather than carrying the overshoot, so bursts are never closer
     * together than this.
     */
    private float magicSpawnRate = 0.3f; // Spawn particles every X seconds


    // Wind
    private Array<ObstacleSprite> windObstacles = new Array<>();

    // FlameThrower
    private Array<ObstacleSprite> flameObjects = new Array<>();
    /**
     * A flame body is destroyed once its age reaches flameMaxAge. With flameCooldown at 0.05 s,
     * holding the trigger keeps at most about 20 flames alive.
     */
    private final float flameMaxAge = 1f;
    private final float flameCooldown = 0.05f;
    /**
     * update grows this by dt up to flameCooldown. Each spawn takes one flameCooldown off, so
     * there is at most one flame per frame.
     */
    private float flameTimeTracker = 0f;
    private Texture flameBeamSheet;
    /**
     * Thirteen equal frames of the flame sheet at 0.1 s each, looping every 1.3 s.
     */
    private Animation<TextureRegion> flameBeamAnimation;


    /** Logic trackers */
    private float currWeatherTimeTracker;


    /**
     * Resize properties
     */

    /** Whether a resize is queued that consumeResize has not yet handled */
    private boolean isJustResized;
    /**
     * The values of the last requested resize.
     */
    private int newWidth, newHeight;

    /**
     * Return just soundEffectArray.
     * @return soundEffectArray.
     */

    public Array<SoundEffect> getSoundEffectArray() {
        return soundEffectArray;
    }

    /**
     * Constructs a new GardenScene.
     */
    public GardenScene(SpriteBatch batch, InputController input, AssetDirectoryBW assets, Player player, CustomerController customerController, JsonValue gardenSetup, JsonValue constants) {
        // Order matters. Beds and rocks go into the model, player is assigned, and the sprite maps
        // are created, all before createSprites, which reads them and uses player.getX/getY for
        // the hitbox start. Bar markers need maxArrival, which is found in a first pass over
        // pending customers.
        this.batch = batch;
        this.viewport = new FitViewport(1280, 720);
        this.mousePos = new Vector2();
        this.assets = assets;
        this.gardenSetup = gardenSetup;
        this.constants = constants;
        // The Vector2 is gravity, zero for a top-down garden. The true flag lets Box2D put resting
        // bodies to sleep.
        this.physicsWorld = new World(new Vector2(0, 0), true);
        physicsWorld.setContactListener(this);
        // Setup model
        this.gardenModel = new GardenModel(14, 7);
        viewWorldWidth = this.viewport.getWorldWidth();
        viewWorldHeight = this.viewport.getWorldHeight();
        // Same formula as translateGridToWorld, cached for drawing and physics sizes.
        gardenTileWidth = (viewWorldWidth - leftBorderWidth - rightBorderWidth) / this.gardenModel.getGardenGridWidth();
        gardenTileHeight = (viewWorldHeight - topBorderWidth - bottomBorderWidth) / this.gardenModel.getGardenGridHeight();

        // Called while player and levelWeather are still null. The null checks in setWeatherStatus
        // let this first call only clear the overlays and reset the weather timer.
        weatherStatus = WeatherModifier.NONE;
        setWeatherStatus(weatherStatus);


        /**
         * Music
         */

        obtainingItem = assets.getEntry("obtainingItem", SoundEffect.class);
        plant1 = assets.getEntry("plant1",SoundEffect.class);
        shovel1 = assets.getEntry("shovel1",SoundEffect.class);
        hotBarSelection = assets.getEntry("hotBarSelection",SoundEffect.class);
        normalButton = assets.getEntry("normalButton",SoundEffect.class);


        // Place beds from the level setup
        for(JsonValue bedJson : gardenSetup.get("beds")) {
            JsonValue location = bedJson.get("gridLocation");
            int[] gridLocation = location.asIntArray();
            int x = gridLocation[0];
            int y = gridLocation[1];
            this.gardenModel.placeGardenBed(new GardenBed(bedJson.getInt("id"),
                    GardenTileObject.Direction.UP,
                    1,
                    1,
                    bedJson.getString("bedType")),
                x , y);
        }

        // Rocks are optional, and each one fills a single tile at its gridLocation.
        if (gardenSetup.get("rocks") != null) {
            for (JsonValue rockJson : gardenSetup.get("rocks")) {
                JsonValue location = rockJson.get("gridLocation");
                int[] gridLocation = location.asIntArray();
                int x = gridLocation[0];
                int y = gridLocation[1];
                this.gardenModel.placeGardenTileObject(new Rock(rockJson.getInt("id")), x, y);
            }
        }

        // Created before createSprites puts each bed and rock body into them.
        gardenBedSprites = new ObjectMap<>();
        rockSprites = new ObjectMap<>();
        gardenTileObjectSprites = new ObjectMap<>();

        // Setup inputs and controllers
        this.input = input;
        this.player = player;

        this.customerController = customerController;
        // Inventory
        this.inventory = player.getInventory();
        // Customer logic and visuals

        activeCustomerList = customerController.getActiveCustomers();
        pendingCustomerList = customerController.getPendingCustomers();


        barTex = assets.getEntry("wavesStatusBar", Texture.class);
        barInterval = assets.getEntry("wavesInterval", Texture.class);
        weatherDurationTex = assets.getEntry("weatherDurationBar", Texture.class);
        incomingCustomer = assets.getEntry("customerMarker", Texture.class);
        incomingCustomer2 = assets.getEntry("customerMarker2", Texture.class);
        incomingCustomer3 = assets.getEntry("customerMarker3", Texture.class);
        incomingCustomer4 = assets.getEntry("customerMarker4", Texture.class);
        incomingCustomer5 = assets.getEntry("customerMarker5", Texture.class);
        // The bar is anchored to the right: its left end sits barWidth + 110 px in from the right
        // edge. updateWavesIndicator clamps markers at this start, and setWeatherPositions uses
        // the same formula.
        float barWidth = barInterval.getWidth()/1.5f;
        float barStartX = viewWorldWidth - barWidth - 110;

        // maxArrival needs the whole list before any marker is placed, hence two loops.
        for (CustomerModel customer : pendingCustomerList) {
            maxArrival = Math.max(maxArrival, customer.getArrival());
        }

        for (CustomerModel customer : pendingCustomerList) {
            // Markers are placed by how far along the bar their arrival time falls. Their speed is
            // barWidth / maxArrival (normalizedX / arrival), the same for all, so each marker
            // reaches the bar start exactly at its arrival. For example, with a 300 px bar and
            // maxArrival 120, arrival 60 starts 150 px in and moves 2.5 px/s.
            float normalizedX = (customer.getArrival() / maxArrival) * barWidth;
            customer.setCustomerIndicatorX(barStartX + normalizedX);
            customer.setIndicatorSpeed(barWidth / maxArrival);
        }


        // Builds the walls, bed and rock bodies and the player hitboxes. The sprite is then sized
        // to 2x2 tiles, and the hitbox-to-sprite offsets elsewhere assume that size.
        createSprites();
        this.player.setSize(gardenTileWidth*2, gardenTileHeight*2);

        mailbox = assets.getEntry("mailbox", Texture.class);
        totalCustomerImg = assets.getEntry("totalCustomerImg", Texture.class);

        // The regular-weight font made here at size 20 is short-lived. It is disposed and replaced
        // below with a white, black-bordered font from the bold generator.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/EpundaSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 20;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.color = Color.BLACK;

        font = generator.generateFont(parameter);
        generator.dispose();

        generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/EpundaSans-Bold.ttf"));
        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 24;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.color = Color.BLACK;

        // fontBold is black at size 24. It draws the level number in the HUD.
        fontBold = generator.generateFont(parameter);

        // The same parameter object is changed step by step, so each later font keeps the earlier
        // settings unless they are overwritten: white with a 3 px border for font, size 18 and
        // border 2 for invFont, then size 14 black for customerFont.
        parameter.color = Color.WHITE;
        parameter.borderColor = Color.BLACK;
        parameter.borderWidth = 3;
        // The first font is freed before the field is reassigned, so its glyph texture does not
        // stay allocated.
        font.dispose();
        font = generator.generateFont(parameter);

        parameter.size = 18;
        parameter.borderWidth = 2;
        invFont = generator.generateFont(parameter);

        parameter.size = 14;
        parameter.color = Color.BLACK;
        parameter.borderWidth = 1;
        parameter.borderColor = Color.CLEAR;
        customerFont = generator.generateFont(parameter);
        generator.dispose();

        // A 64x64 texture with a radius-32 circle centred at (32, 32), which fills the square edge
        // to edge. setBounds in draw later stretches it into a flat ellipse.
        Pixmap shadowPix = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        shadowPix.setColor(0, 0, 0, 0.25f); // black with 25% opacity
        shadowPix.fillCircle(32, 32, 32);    // centered inside
        shadow = new Sprite(new Texture(shadowPix));
        shadowPix.dispose();

        // Setup a 1x1 white pixel texture for backgrounds
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(1, 1, 1, 1);
        pixmap.fill();
        whitePixel = new Texture(pixmap);
        pixmap.dispose();

        // Setup Growth indicator font
        FreeTypeFontGenerator growthGenerator = new FreeTypeFontGenerator(
            Gdx.files.internal("fonts/CaveatBrush-Regular.ttf")
        );
        // A separate generator and parameter set for the countdown text over growing plants: size
        // 22, black, no border.
        FreeTypeFontGenerator.FreeTypeFontParameter growthParam = new FreeTypeFontGenerator.FreeTypeFontParameter();

        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;
        growthParam.magFilter = Texture.TextureFilter.Linear;
        growthParam.minFilter = Texture.TextureFilter.Linear;
        growthParam.size = 22;
        growthParam.color = Color.BLACK;
        growthParam.borderColor = new Color(0.2f, 0.15f, 0.08f, 1f); // dark wood brown
        growthParam.borderWidth = 0;

        growthIndicatorFont = growthGenerator.generateFont(growthParam);
        growthGenerator.dispose();

        // Create door sensor
        BoxObstacle door = new BoxObstacle(1087.f / PHYSICS_SCALE, 654.f / PHYSICS_SCALE, 75.f / PHYSICS_SCALE, 10.f / PHYSICS_SCALE);
        door.setSensor(true);
        door.setBodyType(BodyDef.BodyType.StaticBody);
        door.setPhysicsUnits(PHYSICS_SCALE);
        doorSensor = new ObstacleSprite(door);
        doorSensor.getObstacle().activatePhysics(physicsWorld);
        doorSensor.getObstacle().getBody().getFixtureList().first().setUserData("doorSensor");

        // Setup Instruction Fades
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, .5f);
        pixmap.fill();
        overlay = new Texture(pixmap);
        pixmap.dispose();

        // Setup customer notification
        cusNotificationTex = assets.getEntry("customerNotification", Texture.class);
        float offset = 16;
        cusNotificationX = viewWorldWidth + offset;
        float width = cusNotificationTex.getWidth()/2f;
        float height = cusNotificationTex.getHeight()/2f;
        cusNotificationEndX = viewWorldWidth - width - offset;
        cusNotificationY = viewWorldHeight- height - offset;

        closeNotificationTex = assets.getEntry("closeNotification", Texture.class);
        // The close button's centre is worked out from the full texture sizes of both images. The
        // button is then drawn at half its texture size. The name "NOTIFICATION" sends its presses
        // to onButtonPressed.
        Sprite closeSprite = new Sprite(closeNotificationTex);
        closeSprite.setCenter(
            cusNotificationX + cusNotificationTex.getWidth()/2f - closeNotificationTex.getWidth()/2f,
        cusNotificationY + cusNotificationTex.getHeight()/2f - closeNotificationTex.getHeight()/1.3f);
        closeSprite.setSize(closeNotificationTex.getWidth() / 2f, closeNotificationTex.getHeight() / 2f);
        closeButton = new Button(closeSprite, "NOTIFICATION", viewport, input, this);
        pollenTexture = assets.getEntry("pollenParticle", Texture.class);
        magicParticleTexture = assets.getEntry("magicParticle", Texture.class);

        // Setup flame beam
        this.flameBeamSheet = assets.getEntry("flameBeam", Texture.class);
        int FRAME_COLS = 13;
        int FRAME_ROWS = 1;
        // Split the sprite sheet into individual frames
        TextureRegion[][] tmp = TextureRegion.split(flameBeamSheet,
            flameBeamSheet.getWidth() / FRAME_COLS,
            flameBeamSheet.getHeight() / FRAME_ROWS);

        // Flatten the 2D array into a 1D array
        TextureRegion[] frames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        int index = 0;
        for (int i = 0; i < FRAME_ROWS; i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                frames[index++] = tmp[i][j];
            }
        }

        flameBeamAnimation = new Animation<>(0.1f, frames);
        flameBeamAnimation.setPlayMode(Animation.PlayMode.LOOP);

    }

    /**
     * Passing null hides the overlay and leaves the button fields as they were. In both cases the
     * player sprite is snapped to the hitbox. The button rectangle is worked out from the
     * instruction image at 1/1.2 scale: a 960x600 image gives insWidth 800, so the button's x is
     * 930 and its y is (720 − 500) / 2 + 80 = 190.
     */
    public void setLevelInstructionTex(Texture levelInstructionTex) {
        this.levelInstructionTex = levelInstructionTex;
        if (levelInstructionTex != null) {
            Texture understoodTex = assets.getEntry("understoodButton", Texture.class);
            float insWidth = levelInstructionTex.getWidth() / 1.2f;
            float insHeight = levelInstructionTex.getHeight() / 1.2f;
            understoodButtonWidth = understoodTex.getWidth() / 1.5f;
            understoodButtonHeight = understoodTex.getHeight() / 1.5f;
            understoodButtonX = insWidth + 130;
            understoodButtonY = (viewWorldHeight - insHeight) / 2 + 80;
        }
        // Move player to proper location
        player.setPosition(playerHitboxSprite.getObstacle().getX() * PHYSICS_SCALE - gardenTileWidth*1,
                            playerHitboxSprite.getObstacle().getY() * PHYSICS_SCALE - gardenTileHeight/2);
    }


    public void setLevelNum(int levelNum) { this.levelNum = levelNum; }

    public boolean getStarted() { return this.started; }
    public void setStarted(boolean started) { this.started = started; }

    /**
     * Set this before setWeatherStatus(NONE) or before drawing. Otherwise there is no fade
     * overlay, and drawWavesIndicator's switch on it gets a null.
     */
    public void setLevelWeather(WeatherModifier weather) { levelWeather = weather; }

    public void setIsCurrentScene (boolean b) {this.isCurrentScene = b;}
    public void setCurrTutorialStage(int currTutorialStage) { this.currTutorialStage = currTutorialStage;}
    public void setIsTutorial(boolean isTutorial) { this.isTutorial = isTutorial;}
    public boolean getAdvanceTutorialStage() {return advanceTutorialStage;}
    /**
     * The owner must reset this to false after acting on it. Scene code only ever sets it to true.
     */
    public void setAdvanceTutorialStage(boolean advanceTutorialStage) {
        this.advanceTutorialStage = advanceTutorialStage;
    }

    public Viewport getViewport() {return this.viewport;}

    public WeatherModifier getWeatherStatus() {
        return this.weatherStatus;
    }

    /**
     * This method sets the weather status of the scene to the given weather modifier.
     * It also sets the weather overlay accordingly and the player's slippable state.
     *
     * @param weather the WeatherModifier to set as the current weather status
     */
    public void setWeatherStatus(WeatherModifier weather) {
        this.weatherStatus = weather;
        if (weatherStatus == WeatherModifier.NONE) {
            currWeatherTimeTracker = 0;
        }
        switch(weatherStatus) {
            case NONE:
                this.weatherOverlay = null;
                weatherFadeOverlay = null;
                // Between spells the fade overlay is chosen from the level's weather, so the
                // coming weather can be faded in through setWeatherFade. Wind levels get no fade.
                if (levelWeather != null) {
                    switch (levelWeather) {
                        case RAIN:
                            weatherFadeOverlay = assets.getEntry("weatherRainFade", Texture.class);
                            break;
                        case FREEZE:
                            weatherFadeOverlay = assets.getEntry("freezeFilter", Texture.class);
                            break;
                        case DROUGHT:
                            weatherFadeOverlay = assets.getEntry("droughtFilter", Texture.class);
                            break;
                        case NONE:
                            weatherFadeOverlay = null;
                            break;
                        default:
                            weatherFadeOverlay = null;
                            break;
                    }
                }
                // Rain turns slipping on and NONE turns it off. Freeze, drought and wind leave the
                // player's current setting alone.
                if (player != null)
                    player.setSlippable(false);
                break;
            case FREEZE:
                this.weatherOverlay = assets.getEntry("freezeFilter", Texture.class);
                weatherFadeOverlay = null;
                lerpInitialPos.x = 0;
                lerpInitialPos.y = 0;
                lerpDestinationPos.x = 0;
                lerpDestinationPos.y = 0;
                break;
            case DROUGHT:
                this.weatherOverlay = assets.getEntry("droughtFilter", Texture.class);
                weatherFadeOverlay = null;
                lerpInitialPos.x = 0;
                lerpInitialPos.y = 0;
                lerpDestinationPos.x = 0;
                lerpDestinationPos.y = 0;
                break;
            case RAIN:
                this.weatherOverlay = assets.getEntry("rainFilter", Texture.class);
                weatherFadeOverlay = null;
                lerpInitialPos.x = 0;
                lerpInitialPos.y = 0;
                lerpDestinationPos.x = -500;
                lerpDestinationPos.y = -viewWorldHeight;
                if (player != null)
                    player.setSlippable(true);
                break;
            case WIND_LEFT:
                this.weatherOverlay = assets.getEntry("windFilter", Texture.class);
                weatherFadeOverlay = null;
                // Wind left goes from the right edge to −128000 px over 100 s, about 1292.8 px/s
                // leftwards. Wind right runs the same path backwards.
                lerpInitialPos.x = viewWorldWidth;
                lerpInitialPos.y = 0;
                lerpDestinationPos.x = -viewWorldWidth * 100;
                lerpDestinationPos.y = 0;
                break;
            case WIND_RIGHT:
                this.weatherOverlay = assets.getEntry("windFilter", Texture.class);
                weatherFadeOverlay = null;
                lerpInitialPos.x = -viewWorldWidth * 100;
                lerpInitialPos.y = 0;
                lerpDestinationPos.x = viewWorldWidth;
                lerpDestinationPos.y = 0;
                break;
        }

        // Repeat wrapping is what makes the u/v values of 2 or 100 in drawWeatherOverlay tile the
        // image rather than stretch it.
        if (this.weatherOverlay != null) {
            this.weatherOverlay.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }
    }

    /**
     * Out-of-range alphas are clamped: −0.2 becomes 0 and 1.5 becomes 1.
     */
    public void setWeatherFade(float alpha) {
        if (alpha < 0f) alpha = 0f;
        else if (alpha > 1f) alpha = 1f;
        weatherFade = alpha;
    }
    public void setWeatherDuration(float weatherDuration) { this.weatherDuration = weatherDuration; }
    public void setWeatherCooldownDuration(float weatherCooldownDuration) {this.weatherCooldownDuration = weatherCooldownDuration;}
    /**
     * Call after setWeatherDuration, setWeatherCooldownDuration and the construction that sets
     * maxArrival. For example, with barWidth 300, maxArrival 120, duration 20 and cooldown 40:
     * segments are 50 px wide and move 2.5 px/s, the gap is 100 px and a cycle is 150 px. The five
     * segments start at barStartX + 100, 250, 400, 550 and 700, and the spare start is + 850.
     */
    public void setWeatherPositions() {
        float barWidth = barInterval.getWidth()/1.5f;
        float barStartX = viewWorldWidth - barWidth - 110;

        weatherBarPositions.clear();
        weatherBarWidth = weatherDuration / maxArrival * barWidth;
        weatherBarSpeed = barWidth / maxArrival;

        float cooldownOffset = weatherCooldownDuration / maxArrival * barWidth;
        float cycleWidth = weatherBarWidth + cooldownOffset;

        for (int i = 0; i < 5; i++) {
            weatherBarPositions.add(barStartX + cooldownOffset + i * cycleWidth);
        }
        nextWeatherBarX = barStartX + cooldownOffset + 5 * cycleWidth;
        // The field gets the same value as the local cycleWidth above. updateWavesIndicator uses
        // it as the spacing when it recycles segments.
        this.cycleWidth = weatherBarWidth + cooldownOffset;

    }

    /**
     * Create bounds around garden
     */
    public void createBounds() {
        // Wall thicknesses in pixels. Each wall is a static box centred half its thickness in from
        // its edge and as long as the whole screen. The left wall, for example, is centred at x =
        // 26.5 px (0.414 m) and is 720 px tall.
        float leftBoundSize = 53;
        float rightBoundSize = 53;
        float topBoundSize = 70;
        float bottomBoundSize = 65;

        BoxObstacle obs = new BoxObstacle((leftBoundSize/2)/PHYSICS_SCALE, (viewWorldHeight/2)/PHYSICS_SCALE, (leftBoundSize/PHYSICS_SCALE), viewWorldHeight/PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        leftBound = new ObstacleSprite(obs);
        leftBound.getObstacle().activatePhysics(physicsWorld);
        obs = new BoxObstacle((viewWorldWidth-rightBoundSize/2)/PHYSICS_SCALE, (viewWorldHeight/2)/PHYSICS_SCALE, (rightBoundSize/PHYSICS_SCALE), viewWorldHeight/PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        rightBound = new ObstacleSprite(obs);
        rightBound.getObstacle().activatePhysics(physicsWorld);
        obs = new BoxObstacle((viewWorldWidth/2)/PHYSICS_SCALE, (viewWorldHeight - topBoundSize/2)/PHYSICS_SCALE, (viewWorldWidth/PHYSICS_SCALE), topBoundSize/PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        topBound = new ObstacleSprite(obs);
        topBound.getObstacle().activatePhysics(physicsWorld);
        obs = new BoxObstacle((viewWorldWidth/2)/PHYSICS_SCALE, (bottomBoundSize/2)/PHYSICS_SCALE, (viewWorldWidth/PHYSICS_SCALE), bottomBoundSize/PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        bottomBound = new ObstacleSprite(obs);
        bottomBound.getObstacle().activatePhysics(physicsWorld);

    }

    /**
     * Create sprites for bounds, beds, and player hitbox.
     */
    public void createSprites() {
        // Builds bodies in this order: walls, beds, rocks, the player wheel, then the wind hitbox.
        // Each bed and rock fixture carries its model object as user data, which getContact uses
        // to recognise bed contacts.
        createBounds();
        // Create all GardenBed/Rock sprites
        for(ObjectMap.Entry<Integer, GardenBed> pair : this.gardenModel.getGardenBeds()) {
            Integer bedId = pair.key;
            GardenBed bed = pair.value;
            // translateGridToWorld gives the tile's bottom-left corner, but a BoxObstacle is
            // placed by its centre. The direction switch adds the offset from corner to centre.
            Vector2 worldPos = translateGridToWorld(bed.getGardenGridPosX(), bed.getGardenGridPosY());
            float width = (gardenTileWidth * bed.getGridDimX()) / PHYSICS_SCALE;
            float height = (gardenTileHeight * bed.getGridDimY()) / PHYSICS_SCALE;
            BoxObstacle obs = new BoxObstacle(width, height);
            obs.setBodyType(BodyDef.BodyType.StaticBody);
            float offsetX = 0;
            float offsetY = 0;
            // For a 1x1 bed every direction gives an offset of half a tile in x and y. An UP bed
            // at grid (0, 0) is centred at (123.75 + 36.875, 101.875 + 36.875) = (160.625, 138.75)
            // px, or about (2.51, 2.17) m. LEFT and RIGHT swap the box's width and height before
            // turning it.
            switch (bed.getDirection()) {
                case UP:
                    obs.setAngle(0f);
                    offsetX = (gardenTileWidth * bed.getGridDimX())/2;
                    offsetY  = (gardenTileHeight * bed.getGridDimY())/2;
                    break;
                case LEFT:
                    obs.setAngle((float) Math.PI/2);
                    obs.setDimension((gardenTileHeight * bed.getGridDimX()) / PHYSICS_SCALE,
                        (gardenTileWidth * bed.getGridDimY()) / PHYSICS_SCALE);
                    offsetX = 1f*gardenTileWidth - gardenTileWidth * bed.getGridDimY() * 0.5f;
                    offsetY = (gardenTileHeight * bed.getGridDimX())/2f;
                    break;
                case DOWN:
                    // Rotate and translate downward if needed
                    obs.setAngle((float) Math.PI); // 180 degrees
                    offsetX = 1f*gardenTileWidth - gardenTileWidth * bed.getGridDimX() * 0.5f;
                    offsetY = 1f*gardenTileHeight - gardenTileHeight * bed.getGridDimY() * 0.5f;
                    break;
                case RIGHT:
                    // Rotate and translate rightward if needed
                    obs.setAngle((float) (3 * Math.PI / 2)); // 270 degrees
                    obs.setDimension((gardenTileHeight * bed.getGridDimX()) / PHYSICS_SCALE,
                        (gardenTileWidth * bed.getGridDimY()) / PHYSICS_SCALE);
                    offsetX = (gardenTileWidth * bed.getGridDimY())/2f;
                    offsetY = 1f*gardenTileHeight - gardenTileHeight * bed.getGridDimX() * 0.5f;
                    break;
            }
            obs.setPosition((worldPos.x + offsetX)/PHYSICS_SCALE, (worldPos.y + offsetY)/PHYSICS_SCALE);
            obs.setPhysicsUnits(PHYSICS_SCALE);
            ObstacleSprite bedSprite = new ObstacleSprite(obs);
            gardenBedSprites.put(bedId, bedSprite);
            gardenTileObjectSprites.put(bedSprite, bed);
            bedSprite.getObstacle().activatePhysics(physicsWorld);
            bedSprite.getObstacle().getBody().getFixtureList().first().setUserData(bed);
        }
        // Rocks and other obstacles get the same body layout as beds. They are stored in
        // rockSprites, and their user data is the obstacle object, which getContact does not
        // match.
        for(ObjectMap.Entry<Integer, GardenTileObject> pair : this.gardenModel.getGardenObstacles()) {
            Integer Id = pair.key;
            GardenTileObject obj = pair.value;
            Vector2 worldPos = translateGridToWorld(obj.getGardenGridPosX(), obj.getGardenGridPosY());
            BoxObstacle obs = new BoxObstacle((gardenTileWidth * obj.getGridDimX()) / PHYSICS_SCALE, (gardenTileHeight * obj.getGridDimY()) / PHYSICS_SCALE);
            obs.setBodyType(BodyDef.BodyType.StaticBody);
            float offsetX = 0;
            float offsetY = 0;
            switch (obj.getDirection()) {
                case UP:
                    obs.setAngle(0f);
                    offsetX = (gardenTileWidth * obj.getGridDimX())/2;
                    offsetY  = (gardenTileHeight * obj.getGridDimY())/2;
                    break;
                case LEFT:
                    obs.setAngle((float) Math.PI/2);
                    obs.setDimension((gardenTileHeight * obj.getGridDimX()) / PHYSICS_SCALE,
                        (gardenTileWidth * obj.getGridDimY()) / PHYSICS_SCALE);
                    offsetX = 1f*gardenTileWidth - gardenTileWidth * obj.getGridDimY() * 0.5f;
                    offsetY = (gardenTileHeight * obj.getGridDimX())/2f;
                    break;
                case DOWN:
                    // Rotate and translate downward if needed
                    obs.setAngle((float) Math.PI); // 180 degrees
                    offsetX = 1f*gardenTileWidth - gardenTileWidth * obj.getGridDimX() * 0.5f;
                    offsetY = 1f*gardenTileHeight - gardenTileHeight * obj.getGridDimY() * 0.5f;
                    break;
                case RIGHT:
                    // Rotate and translate rightward if needed
                    obs.setAngle((float) (3 * Math.PI / 2)); // 270 degrees
                    obs.setDimension((gardenTileHeight * obj.getGridDimX()) / PHYSICS_SCALE,
                        (gardenTileWidth * obj.getGridDimY()) / PHYSICS_SCALE);
                    offsetX = (gardenTileWidth * obj.getGridDimY())/2f;
                    offsetY = 1f*gardenTileHeight - gardenTileHeight * obj.getGridDimX() * 0.5f;
                    break;
            }
            obs.setPosition((worldPos.x + offsetX)/PHYSICS_SCALE, (worldPos.y + offsetY)/PHYSICS_SCALE);
            obs.setPhysicsUnits(PHYSICS_SCALE);
            ObstacleSprite rockSprite = new ObstacleSprite(obs);
            rockSprites.put(Id, rockSprite);
            gardenTileObjectSprites.put(rockSprite, obj);
            rockSprite.getObstacle().activatePhysics(physicsWorld);
            rockSprite.getObstacle().getBody().getFixtureList().first().setUserData(obj);
        }
        //Create wheel obstacle for player
        float playerHitboxRadius =  gardenTileWidth * 0.3f;
        float doorX = player.getX() / PHYSICS_SCALE;
        float doorY = player.getY() / PHYSICS_SCALE;
        WheelObstacle playerObs = new WheelObstacle(doorX, doorY, playerHitboxRadius/PHYSICS_SCALE);
        playerObs.setTolerance(0.01f);
        playerObs.setBodyType(BodyDef.BodyType.DynamicBody);
        playerObs.setPhysicsUnits(PHYSICS_SCALE);
        this.playerHitboxSprite = new ObstacleSprite(playerObs);
        this.playerHitboxSprite.getObstacle().activatePhysics(physicsWorld);
        // The Player object as user data lets getContact pair the body with beds and the door
        // sensor.
        playerHitboxSprite.getObstacle().getBody().getFixtureList().first().setUserData(player);

        // Create box obstacle for player's wind hitbox
        BoxObstacle playerWindObs = new BoxObstacle((playerHitboxRadius*2) / PHYSICS_SCALE, (gardenTileHeight * 1.3f) / PHYSICS_SCALE);
        playerWindObs.setBodyType(BodyDef.BodyType.DynamicBody);
        playerWindObs.setSensor(true);
        playerWindObs.setPhysicsUnits(PHYSICS_SCALE);
        this.playerWindHitboxSprite = new ObstacleSprite(playerWindObs);
        this.playerWindHitboxSprite.getObstacle().activatePhysics(physicsWorld);
        playerWindHitboxSprite.getObstacle().getBody().getFixtureList().first().setUserData("playerWindHitbox");
    }

    /**
     * Translate tile grid coordinates to the bottom-left world coordinate of that tile (not including bed length)
     */
    public Vector2 translateGridToWorld(int gridX, int gridY) {
        // Calculate the cell width and height based on current world size
        float worldWidth = viewport.getWorldWidth();
        float worldHeight = viewport.getWorldHeight();
        temp1.set((worldWidth - leftBorderWidth - rightBorderWidth) / this.gardenModel.getGardenGridWidth() * gridX + leftBorderWidth,
            (worldHeight - topBorderWidth - bottomBorderWidth) / this.gardenModel.getGardenGridHeight() * gridY + bottomBorderWidth
        );
        return temp1;
    }

    /**
     * Draw debugging grid (Only for debug)
     */
    public void drawDebuggingGrid() {
        // Builds a new texture on every call, drawn and then disposed.
        Pixmap pixmap = new Pixmap((int) gardenTileWidth, (int) gardenTileHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 1, 0, 0.2f); // Green, alpha is transparency
        pixmap.fillRectangle(0, 0, (int) gardenTileWidth, (int) gardenTileHeight);
        pixmap.setColor(1, 0, 0, 1f); // Red color
        pixmap.drawRectangle(0, 0, (int) gardenTileWidth, (int) gardenTileHeight);
        Texture texture = new Texture(pixmap);
        pixmap.dispose();

        float x = leftBorderWidth;
        float y = bottomBorderWidth;
        for(int i = 0; i < gardenModel.getGardenGridWidth(); i++) {
            for(int j = 0; j < gardenModel.getGardenGridHeight(); j++) {
                batch.draw(texture, x + i*gardenTileWidth, y + j*gardenTileHeight);
            }
        }
        // flush sends the queued draws to the GPU while the texture still exists. Without it, the
        // texture would be disposed before the batch drew with it.
        batch.flush();
        texture.dispose();

    }
    /**
     * Process player movement
     */
    public void processPlayerMovement() {
        // Input adds forces rather than setting a velocity. An axis with no input has its velocity
        // set to zero, so walking stops at once, but a slipping player keeps sliding. A speed cap
        // chosen by player state then trims the velocity, and the sprite and wind hitbox are moved
        // onto the body.
        Player.PlayerState currState = player.getCurrPlayerState();
        // temp1 now refers to the vector getLinearVelocity returns. Changing it and passing it
        // back with setLinearVelocity is how each axis is zeroed and the speed capped.
        temp1 = playerHitboxSprite.getObstacle().getLinearVelocity();
        temp2 = playerHitboxSprite.getObstacle().getPosition();

        // Handle movement
        float movementForce = player.getMovementForce();
        // A slipping player or one in the idle-play state gets no steering force. When slipping,
        // the zero-velocity reset below is also skipped, so momentum carries on.
        if (currState == Player.PlayerState.SLIPPING || currState == Player.PlayerState.IDLE_PLAYING) {
            movementForce = 0;
        }
        if(input.getHorizontal() == 1) {
            playerHitboxSprite.getObstacle().getBody().applyForceToCenter(movementForce, 0, true);
        } else if(input.getHorizontal() == -1) {
            playerHitboxSprite.getObstacle().getBody().applyForceToCenter(-movementForce, 0, true);
        } else if (currState != Player.PlayerState.SLIPPING) { // Reset velocity only if not slipping
            temp1.x = 0;
            playerHitboxSprite.getObstacle().setLinearVelocity(temp1);
        }
        if(input.getVertical() == 1) {
            playerHitboxSprite.getObstacle().getBody().applyForceToCenter(0, movementForce, true);
        } else if(input.getVertical() == -1) {
            playerHitboxSprite.getObstacle().getBody().applyForceToCenter(0, -movementForce, true);
        } else if (currState != Player.PlayerState.SLIPPING) { // Reset velocity only if not slipping
            temp1.y = 0;
            playerHitboxSprite.getObstacle().setLinearVelocity(temp1);
        }


        // The wind pushes with a constant 75 N and doubles the speed cap. For walking at 200 px/s
        // under wind, the cap is 400 px/s, which is 6.25 m/s after dividing by PHYSICS_SCALE.
        float maxSpeed = -1;
        float speedMultiplier = 1;
        float windForce = 75f;
        if (weatherStatus == WeatherModifier.WIND_RIGHT) {
            playerHitboxSprite.getObstacle().getBody().applyForceToCenter(windForce, 0, true);
            speedMultiplier = 2;
        }
        else if (weatherStatus == WeatherModifier.WIND_LEFT) {
            playerHitboxSprite.getObstacle().getBody().applyForceToCenter(-windForce, 0, true);
            speedMultiplier = 2;
        }
        if (currState == Player.PlayerState.SPRINTING) {
            maxSpeed = player.getSprintSpeed() * speedMultiplier;

            // The tutorial advances from stage 23 on the first frame spent sprinting.
            if (isTutorial && currTutorialStage == 23) { advanceTutorialStage = true; }
        }
        else if (currState == Player.PlayerState.WALKING) {
            maxSpeed = player.getSpeed() * speedMultiplier;
        }
        else if (currState == Player.PlayerState.SLIPPING && player.getSlipTimeTracker() <= player.getSlideFromSlipTime()) {
            maxSpeed = 50 * speedMultiplier;
        }
        else {
            maxSpeed = 0;
        }
        maxSpeed /= PHYSICS_SCALE;
        float resistanceFactor = 3;
        // Moving against the wind, judged by the velocity read at the top of this method, divides
        // the cap by 3. With the 6.25 m/s cap above that gives about 2.08 m/s.
        if (weatherStatus == WeatherModifier.WIND_RIGHT && temp1.x < 0) {
            maxSpeed /= resistanceFactor;
        } else if (weatherStatus == WeatherModifier.WIND_LEFT && temp1.x > 0) {
            maxSpeed /= resistanceFactor;
        }

        // Cap speed
        if(maxSpeed >= 0 && temp1.len() > maxSpeed) {
            temp1.setLength(maxSpeed);
            playerHitboxSprite.getObstacle().setLinearVelocity(temp1);
        }
        player.setPosition(playerHitboxSprite.getObstacle().getX() * PHYSICS_SCALE - gardenTileWidth*1,
            playerHitboxSprite.getObstacle().getY() * PHYSICS_SCALE - gardenTileHeight/2);
        // The wind box keeps the wheel's x. Its centre is raised by 0.85 tiles less one wheel
        // radius: 62.69 − 22.125 = 40.56 px above the wheel centre for 73.75 px tiles.
        playerWindHitboxSprite.getObstacle().setX(playerHitboxSprite.getObstacle().getX());
        playerWindHitboxSprite.getObstacle().setY(
                playerHitboxSprite.getObstacle().getY()
                        - (gardenTileWidth * 0.3f)/PHYSICS_SCALE
                        + (gardenTileHeight * 0.85f)/PHYSICS_SCALE
        );
    }


    /**
     * Check if player is near bed
     */
    private boolean isPlayerNearBed(GardenBed bed, float playerX, float playerY) {
        // Convert bed’s grid position to world coordinates
        Vector2 bedWorld = translateGridToWorld(bed.getGardenGridPosX(), bed.getGardenGridPosY());
        float bedX = bedWorld.x;
        float bedY = bedWorld.y;

        // Get bed width & height in world space
        float bedWidth = gardenTileWidth * bed.getGridDimX();
        float bedHeight = gardenTileHeight * bed.getGridDimY();

        // Expand bed bounds by highlight radius
        return playerX >= bedX - bedHighlightRadius &&
            playerX <= bedX + bedWidth + bedHighlightRadius &&
            playerY >= bedY - bedHighlightRadius &&
            playerY <= bedY + bedHeight + bedHighlightRadius;
    }


    /**
     * Processes hovering logic for UI (InvSlot, HotbarSlot).
     */
    private void processHoverLogic(float mouseX, float mouseY) {
        // Nothing is hovered while a slot is being dragged. Inventory slots count as hovered only
        // if they hold something. Hotbar slots count as hovered even when empty. The tool fan
        // opens when the shown tool is hovered and closes once the mouse leaves the tool area.
        if (inventory.getDraggingSlot() == null) {
            if (showInv) {
                for (InventorySlot slot : inventory.getSlots()) {
                    if (slot != null && input.hover(mouseX, mouseY, slot.getSprite()) && slot.getQuantity() > 0) {
                        slot.setHovered(true);
                    } else if (slot != null) {
                        slot.setHovered(false);
                    }
                }
            }

            // Tools and seeds are joined into one array so a single loop can set hover on both.
            InventorySlot[] tools = inventory.getToolHotbar();
            InventorySlot[] seeds = inventory.getSeedHotbar();
            InventorySlot[] slots = new InventorySlot[tools.length + seeds.length];
            System.arraycopy(tools, 0, slots, 0, tools.length);
            System.arraycopy(seeds, 0, slots, tools.length, seeds.length);

            for (InventorySlot slot : slots) {
                if (slot != null && input.hover(mouseX, mouseY, slot.getSprite())) {
                    slot.setHovered(true);
                } else if (slot != null) {
                    slot.setHovered(false);
                }
            }

            if (inventory.getDisplayedToolSlot() != null && inventory.getDisplayedToolSlot().isHovered() && !inventory.isDisplayAllTools()) {
                inventory.setDisplayAllTools(true);
            }
            if (!inventory.mouseInToolsBounds(mouseX, mouseY)) {
                inventory.setDisplayAllTools(false);
            }
        }
    }

    /**
     * Processes switching between Tools.
     */
    private void processToolSwitch(float mouseX, float mouseY) {
        // Clicks pick a tool only while the fan is open, and only a tool that is not already
        // shown. stop() before play restarts the click sound rather than layering copies of it.
        for(InventorySlot tool : inventory.getToolHotbar()) {
            if (tool != null && inventory.isDisplayAllTools() && input.isJustClickedLeft() && tool.getSprite().getBoundingRectangle().contains(mouseX, mouseY) && !inventory.getDisplayedToolSlot().equals(tool)) {
                hotBarSelection.stop();
                AudioController.playSound(hotBarSelection,0.5f);
                inventory.setDisplayedToolSlot(tool);
            }
        }
    }

    /**
     * Processes hotbar selection from number keys or mouse clicks.
     * Pressing the tool slot key while it is already selected switches the displayed tool.
     */
    private void processHotbarActions() {
        // Slot 5 is the tool slot. Pressing key 5, or clicking slot 5 while it is not selected,
        // selects it. Pressing key 5 again while it is selected calls switchTool. Since && binds
        // tighter than ||, a click counts only on a slot other than the current one, and the
        // else-if chain allows one change per frame.
        if (this.isCurrentScene) {
            int currIndex = inventory.getSelectedHotbarIndex();
            if(input.getJustHotbarIndex() == 5 || input.isJustClickedLeft() && inventory.gardenMouseToHotbarIdx(mousePos.x, mousePos.y) == 5 && currIndex != 5) {
                if(inventory.getSelectedHotbarIndex() != 5){
                    hotBarSelection.stop();
                    AudioController.playSound(hotBarSelection,0.5f);
                    inventory.setSelectedHotbarIndex(5);
                }
                else {
                    inventory.switchTool();
                }
            }
            else if(input.getJustHotbarIndex() == 0 || input.isJustClickedLeft() && inventory.gardenMouseToHotbarIdx(mousePos.x, mousePos.y) == 0 && currIndex != 0) {
                hotBarSelection.stop();
                AudioController.playSound(hotBarSelection,0.5f);
                inventory.setSelectedHotbarIndex(0);
            }
            else if(input.getJustHotbarIndex() == 1 || input.isJustClickedLeft() && inventory.gardenMouseToHotbarIdx(mousePos.x, mousePos.y) == 1 && currIndex != 1) {
                hotBarSelection.stop();
                AudioController.playSound(hotBarSelection,0.5f);
                inventory.setSelectedHotbarIndex(1);
            }
            else if(input.getJustHotbarIndex() == 2 || input.isJustClickedLeft() && inventory.gardenMouseToHotbarIdx(mousePos.x, mousePos.y) == 2 && currIndex != 2) {
                hotBarSelection.stop();
                AudioController.playSound(hotBarSelection,0.5f);
                inventory.setSelectedHotbarIndex(2);
            }
            else if(input.getJustHotbarIndex() == 3 || input.isJustClickedLeft() && inventory.gardenMouseToHotbarIdx(mousePos.x, mousePos.y) == 3 && currIndex != 3) {
                hotBarSelection.stop();
                AudioController.playSound(hotBarSelection,0.5f);
                inventory.setSelectedHotbarIndex(3);
            }
            else if(input.getJustHotbarIndex() == 4 || input.isJustClickedLeft() && inventory.gardenMouseToHotbarIdx(mousePos.x, mousePos.y) == 4 && currIndex != 4) {
                hotBarSelection.stop();
                AudioController.playSound(hotBarSelection,0.5f);
                inventory.setSelectedHotbarIndex(4);
            }
        }
    }

    /**
     * Planting needs a seed in the selected hotbar slot and a highlighted bed that is empty and
     * not fully frozen. The seed's type must match the bed type, or the bed must be "magic". A
     * click plants only if the mouse is over the tile nearest the player. The planting key plants
     * on that tile wherever the mouse is.
     */
    private void processPlanting(float mouseX, float mouseY) {
        InventorySlot selectedSeed = inventory.getSelectedHotbarSlot();
        if (
            selectedSeed != null
                && selectedSeed.getItem().category.equals(Item.ItemCategory.SEED)
        ) {
            // Do planting logic here
            if (
                highlightedBed != null
                    && highlightedBed.isEmpty()
                    && highlightedBed.getFrozenProgress() < 1
            ) {
                String bedType = highlightedBed.getBedTypeString();
                String seedType = ((Seed) selectedSeed.getItem()).getType();
                if (input.isJustClickedLeft()) { // Click option
                    // The float result is cast to int, so the tile is found by truncation. Mouse
                    // (300, 200) gives ((300 − 123.75) / 73.75, (200 − 101.875) / 73.75) = (2.39,
                    // 1.33), which is tile (2, 1).
                    int gridX = (int) ((mouseX - leftBorderWidth) / gardenTileWidth);
                    int gridY = (int) ((mouseY - bottomBorderWidth) / gardenTileHeight);
                    int[] closest = getClosestTile(highlightedBed);
                    if (
                        closest[0] == gridX && closest[1] == gridY
                            && (bedType.equals(seedType)|| bedType.equals("magic"))
                    ) {
                        AudioController.playSound(plant1,1f);
                        highlightedBed.plantAt(
                            closest[0],
                            closest[1],
                            selectedSeed.getName(),
                            ((Seed) selectedSeed.getItem()).family,
                            selectedSeed.getSprite());

                        // The tutorial moves on from stage 7 when the player plants.
                        if (isTutorial && currTutorialStage == 7) {advanceTutorialStage = true;}
                    }
                } else if (input.isPressedPlanting()) { // Button press option
                    int[] closest = getClosestTile(highlightedBed);
                    if (bedType.equals(seedType) || bedType.equals("magic")) {
                        AudioController.playSound(plant1,1f);
                        highlightedBed.plantAt(
                            closest[0],
                            closest[1],
                            selectedSeed.getName(),
                            ((Seed) selectedSeed.getItem()).family,
                            selectedSeed.getSprite());

                        if (isTutorial && currTutorialStage == 7) {advanceTutorialStage = true;}
                    }
                }
            }
        }
    }

    /**
     * A tool must be shown and the selected hotbar slot must be a tool. On a highlighted bed that
     * has a plant, the shovel clears the tile nearest the player, by click (mouse on that tile) or
     * by key. Pollination is a key action on a bed that is not frozen. The flamethrower works
     * anywhere. The held-item visuals are updated at the end.
     */
    private void processTools(float mouseX, float mouseY) {
        InventorySlot selectedTool = inventory.getDisplayedToolSlot();
        InventorySlot selectedSlot = inventory.getSelectedHotbarSlot();
        if (
            selectedTool != null
            && selectedSlot != null
            && selectedSlot.getItem().category.equals(Item.ItemCategory.TOOL)
        ) {
            // Shovel logic
            if (highlightedBed != null && !highlightedBed.isEmpty()) {
                if (input.isJustClickedLeft()) { // Click option
                    int gridX = (int) ((mouseX - leftBorderWidth) / gardenTileWidth);
                    int gridY = (int) ((mouseY - bottomBorderWidth) / gardenTileHeight);
                    if (selectedTool.getName().equals("shovel")) {
                        int[] closest = getClosestTile(highlightedBed);
                        if (closest[0] == gridX && closest[1] == gridY) {
                            highlightedBed.plantDiedAt(gridX, gridY);
                            if (isTutorial && currTutorialStage == 10) {advanceTutorialStage = true;}
                        }
                    }
                }
                else if (input.isPressedShovel()) {
                    if(selectedTool.getName().equals("shovel")){
                        AudioController.playSound(shovel1,0.6f);
                        int[] closest = getClosestTile(highlightedBed);
                        highlightedBed.plantDiedAt(closest[0], closest[1]);
                        if (isTutorial && currTutorialStage == 10) {advanceTutorialStage = true;}
                    }
                }
                // Each frame this is true adds one to the tile's pollination count. Every second
                // one adds a second to its growth timer, so four presses add 2 s. Two pollen
                // particles are also fired upward from the tile's centre.
                if (selectedTool.getName().equals("pollination")
                    && input.isPressedPollinate()
                    && highlightedBed.getFrozenProgress() < 1
                ) {
                    GardenBed.PlantedTile tile = highlightedBed.getPlantedSeed();
                    tile.pollinateCount++;
                    if (tile.pollinateCount % 2 == 0) {
                        tile.timer += 1f;
                    }

                    // Set particle animations
                    int[] closest = getClosestTile(highlightedBed);

                    Vector2 tileWorld = translateGridToWorld(closest[0], closest[1]);
                    float tileX = tileWorld.x + gardenTileWidth / 2f;
                    float tileY = tileWorld.y + gardenTileHeight / 2f;

                    for (int i = 0; i < 2; i++) {
                        // Generate a burst in a random upward direction
                        float angle = (float) (Math.random() * Math.PI); // 0 to π
                        float speed = (float) (100 + Math.random() * 120);   // 100–220 px/s

                        float vx = (float) Math.cos(angle) * speed;
                        float vy = (float) Math.sin(angle) * speed;

                        pollenParticles.add(new float[] {
                            tileX, tileY, vx, vy, 0f, 0.8f // age=0f, lifetime=0.8s
                        });
                    }
                }
            }

            // Right button held with a charged cooldown fires one flame. It starts 35 px ahead of
            // the player on the facing side, half a tile above the body. It moves towards the
            // mouse at 5 m/s (320 px/s), turned by a random ±15°.
            if (input.isClickingRight()
                && selectedTool.getName().equals("flamethrower")
                && flameTimeTracker >= flameCooldown
            ) {
                // Taking off only the cooldown, rather than zeroing the tracker, keeps the rate
                // even. update caps the tracker at flameCooldown, so a long pause cannot store up
                // a burst.
                flameTimeTracker -= flameCooldown;
                float hitboxRadius = 20f;
                float spawnX = playerHitboxSprite.getObstacle().getX();
                float spawnY = playerHitboxSprite.getObstacle().getY()
                    + (gardenTileHeight * 0.5f)/PHYSICS_SCALE;

                if (player.getFacingLeft()) {
                    spawnX -= 35f/PHYSICS_SCALE;
                } else {
                    spawnX += 35f/PHYSICS_SCALE;
                }

                WheelObstacle flameObs = new WheelObstacle(
                    spawnX,
                    spawnY,
                    hitboxRadius/PHYSICS_SCALE
                );
                flameObs.setSensor(true);
                flameObs.setTolerance(0.01f);
                flameObs.setBodyType(BodyDef.BodyType.DynamicBody);
                flameObs.setPhysicsUnits(PHYSICS_SCALE);
                ObstacleSprite flameObsSprite = new ObstacleSprite(flameObs);
                flameObsSprite.getObstacle().activatePhysics(physicsWorld);
                final float flameSpeed = 5f;
                temp1.x = ( mouseX / PHYSICS_SCALE - spawnX );
                temp1.y = ( mouseY / PHYSICS_SCALE - spawnY );
                temp1.setLength(flameSpeed);
                temp1.rotateDeg(MathUtils.random(-15f, 15f));
                flameObsSprite.getObstacle().setLinearVelocity(temp1);

                // Element 0 tags the flame for getContact, element 1 is its age for updateFlames,
                // and element 2 shifts its animation start so flames are not in step.
                flameObsSprite.getObstacle().getBody().getFixtureList().first().setUserData(new Object[] {"flame", 0f, MathUtils.random(0f, 1f)});
                flameObjects.add(flameObsSprite);
            }

            // The flamethrower and pollination tools end the idle animation and set what the
            // sprite holds. Any other tool clears the held item.
            if (selectedTool.getName().equals("flamethrower")) {
                player.stopIdlePlaying();
                player.setItemHolding("flamethrower");
                player.setTossingDragonfruit(true);
            } else if (selectedTool.getName().equals("pollination")) {
                player.stopIdlePlaying();
                player.setItemHolding("pollination");
                player.setTossingDragonfruit(false);
            } else {
                player.setItemHolding(null);
                player.setTossingDragonfruit(false);
            }
        }

        // Selecting a seed or other non-tool slot also clears the held item, so a tool graphic
        // does not stay in hand.
        if (
            selectedSlot != null
                && !selectedSlot.getItem().category.equals(Item.ItemCategory.TOOL)
        ) {
            player.setItemHolding(null);
            player.setTossingDragonfruit(false);
        }
    }

    /**
     * Updates the scene.
     *
     * @param dt Delta time
     */
    public void update(float dt) {
        // The mouse is unprojected every frame, even before the level starts, so the instruction
        // button's hover check in drawInstructions has world coordinates.
        mousePos.x = input.getX();
        mousePos.y = input.getY();
        viewport.unproject(mousePos);


        if (started) {

            // Until started is set, only the understood button is polled. Physics, growth,
            // customers and particles are all frozen.
            if (input.isDebugJustPressed()) { debugging = !debugging; }

            showInv = input.isPressedInv();

            // Update the physics
            physicsWorld.step(dt, 6, 2);

            // Update weather time
            if (weatherStatus != WeatherModifier.NONE)
                currWeatherTimeTracker += dt;
            if (weatherStatus == WeatherModifier.WIND_LEFT || weatherStatus == WeatherModifier.WIND_RIGHT) {
                updateWindObstacles(dt);
            }
            if (weatherStatus == WeatherModifier.FREEZE) {
                applyFreezeToBeds(dt);
            }
            // The flame tracker grows by dt until it reaches flameCooldown and is held there.
            if (flameTimeTracker < flameCooldown) {
                flameTimeTracker += dt;
            } else {
                flameTimeTracker = flameCooldown;
            }
            updateFlames(dt);
            // Update player/ Inventory handling
            if (this.isCurrentScene) {
                player.update(input, dt);
                processPlayerMovement();
            } else { // idle playing position
                player.update(input, dt);
                player.stopIdlePlaying();
                this.playerHitboxSprite.getObstacle().setPosition(player.initialXPos / PHYSICS_SCALE, player.initialYPos / PHYSICS_SCALE);
                player.setPosition(playerHitboxSprite.getObstacle().getX() * PHYSICS_SCALE - gardenTileWidth*1,
                    playerHitboxSprite.getObstacle().getY() * PHYSICS_SCALE - gardenTileHeight/2);
            }

            // Process inventory/hotbar stuff
            processHoverLogic(mousePos.x, mousePos.y);
            processHotbarActions();
            processToolSwitch(mousePos.x, mousePos.y);

            // Process garden logic
            processPlanting(mousePos.x, mousePos.y);
            processTools(mousePos.x, mousePos.y);
            // Process customer logic
            if (this.isCurrentScene) { this.customerController.update(dt, mousePos.x, mousePos.y); }

            // Plant growth stages check
            updatePlantGrowth(dt, this.constants);

            // Rocking plant animation
            plantMoveAccumulator += dt;
            if (plantMoveAccumulator >= plantMoveTime) {
                plantMoveOffset = -plantMoveOffset; // Flip direction
                plantMoveAccumulator = 0;
            }
            updateWeatherOverlay(dt);
            updateWavesIndicator(dt);
            updateNotifications(dt);

            // Update pollen particles
            for (int i = pollenParticles.size - 1; i >= 0; i--) {
                float[] p = pollenParticles.get(i);
                p[0] += p[2] * dt; // x += vx * dt
                p[1] += p[3] * dt; // y += vy * dt
                p[4] += dt;        // age += dt

                // Simulate drag
                p[2] *= 0.95f; // slow horizontal
                p[3] *= 0.95f; // slow vertical

                if (p[4] >= p[5]) pollenParticles.removeIndex(i);
            }
            updateMagicParticles(dt);

        } else if (understoodButton != null) {
            if (understoodButton.isPressed()) {
                onButtonPressed("UNDERSTOOD");
            }
        }

    }

    /**
     * Draws all necessary components: background, garden objects, player, weather, HUD and debugging components.
     */
    public void draw() {
        // Everything is drawn in one batch pass. Draw order sets the layers: background, shadow,
        // beds, highlight, plants and player sorted by row, wind and flames, indicators, weather,
        // HUD, instructions, notification, then particles.
        batch.begin();

        this.background = (levelWeather == WeatherModifier.FREEZE) ?
            assets.getEntry ("gardenBackgroundFreeze", Texture.class) :
            assets.getEntry("gardenBackground", Texture.class);
        batch.draw(background, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
        // Y sorted drawing
        float player_xs =  player.getX() + player.getWidth() / 2;
        float player_ys = player.getY() + player.getHeight() / 2;
        float player_x = playerHitboxSprite.getObstacle().getX() * PHYSICS_SCALE;
        float player_y = playerHitboxSprite.getObstacle().getY() * PHYSICS_SCALE;
        shadow.setBounds(
            player_xs - shadow.getWidth() / 2,
            player_ys - shadow.getHeight() / 2 - 40,
            player.getWidth() / 2.5f,
            player.getWidth() / 5
        );
        shadow.draw(batch);
        int fps = Gdx.graphics.getFramesPerSecond();
        if (debugging) {
            font.draw(batch, "FPS: " + fps, 10, 40);
        }

        // Rows are drawn top to bottom, so objects in lower rows cover those behind them. Draw
        // height is scaled by texture height over 128, so a 160 px tall texture covers 1.25 tiles
        // and rises over the row above.
        for (int currRow = gardenModel.getGardenGridHeight()-1; currRow >= 0; currRow--) {
            for (ObjectMap.Entry<ObstacleSprite, GardenTileObject> pair : gardenTileObjectSprites) {
                GardenTileObject obj = pair.value;
                if (obj.getGardenGridPosY() == currRow) {
                    // Map from type ID to texture key. Any other ID returns null and that object
                    // is skipped.
                    Texture objectTexture = switch (obj.getTypeID() ) {
                        case 0 -> // Rock
                            assets.getEntry("rock", Texture.class);
                        case 1 -> // Dirt bed
                            assets.getEntry("dirtBed", Texture.class);
                        case 2 -> // Water bed
                            assets.getEntry("waterBed", Texture.class);
                        case 3 -> // Sand bed
                            assets.getEntry("sandBed", Texture.class);
                        case 4 -> // Magic bed
                            assets.getEntry("magicBed", Texture.class);
                        case 5 -> // Freezed bed
                            assets.getEntry("icedBed", Texture.class);
                        default -> // Invalid
                            null;
                    };
                    if (objectTexture != null) {
                        Vector2 worldPos = translateGridToWorld(obj.getGardenGridPosX(), obj.getGardenGridPosY());
                        batch.draw(objectTexture, worldPos.x, worldPos.y, gardenTileWidth, gardenTileHeight * (objectTexture.getHeight() / 128f));
                        // Ice overlay fades in with freeze progress
                        if (levelWeather == WeatherModifier.FREEZE
                            && obj instanceof GardenBed bed) {
                            Texture freezeOverlay = assets.getEntry("iceOverlay", Texture.class);
                            float freezeProgress = bed.getFrozenProgress();
                            batch.setColor(1f, 1f, 1f, freezeProgress); // fade in
                            batch.draw(freezeOverlay, worldPos.x, worldPos.y, gardenTileWidth, gardenTileHeight * (objectTexture.getHeight() / 128f));
                            batch.setColor(Color.WHITE); // reset
                        }
                    }
                }
            }
        }



        // --- Find highlighted bed ---
        this.highlightedBed = null;
        float closestDist = Float.MAX_VALUE;
        for (ObjectMap.Entry<Integer, GardenBed> pair : gardenModel.getGardenBeds()) {
            GardenBed bed = pair.value;
            if (!isPlayerNearBed(bed, player_x, player_y)) continue;
            int[] tile = getClosestTile(bed);
            Vector2 tileWorld = translateGridToWorld(tile[0], tile[1]);
            float dst = Vector2.dst(
                player_x,
                player_y,
                tileWorld.x + gardenTileWidth/2,
                tileWorld.y + gardenTileHeight/2
            );
            if (dst < closestDist) {
                closestDist = dst;
                this.highlightedBed = bed;
            }
        }

        // --- Show seed silhouette preview ---
        InventorySlot seed = inventory.getSelectedHotbarSlot();
        if (highlightedBed != null) {
            // Tile border based on type match
            String color = "none";
            if (
                seed != null
                    && seed.getItem().category.equals(Item.ItemCategory.SEED)
                    && highlightedBed.isEmpty()
            ) {
                String type = ((Seed) seed.getItem()).getType();
                String bedType = highlightedBed.getBedTypeString();

                if (!bedType.equals(type) && !bedType.equals("magic")) {
                    color = "red";
                } else {
                    String texPath = ((Seed) seed.getItem()).family + "Stalk";
                    drawSilhouette(texPath);
                    color = "green";
                }
            }
            int[] closest = getClosestTile(highlightedBed);
            Vector2 tileWorld = translateGridToWorld(closest[0], closest[1]);
            drawTileBorder(tileWorld.x, tileWorld.y, color);
        }


        //Player
        int playerGardenGridRow = (int) (((playerHitboxSprite.getObstacle().getY()* PHYSICS_SCALE) - gardenTileWidth*0.3 - bottomBorderWidth) /  gardenTileHeight);
        if (playerGardenGridRow > gardenModel.getGardenGridHeight()-1) {
            playerGardenGridRow = gardenModel.getGardenGridHeight()-1;
        } else if (playerGardenGridRow < 0) {
            playerGardenGridRow = 0;
        }
        // With no beds or rocks the sorted loop below never draws the player, so it is drawn here.
        if (gardenTileObjectSprites.size == 0) {
            player.draw(batch);
            if (debugging) {
                playerHitboxSprite.drawDebug(batch);
            }
        }

        // Plants are drawn row by row from the top. The player is drawn in its own row's pass, so
        // plants in rows below, drawn later, stand in front of the player.
        for (int currRow = gardenModel.getGardenGridHeight()-1; currRow >= 0; currRow--) {
            for (ObjectMap.Entry<ObstacleSprite, GardenTileObject> pair : gardenTileObjectSprites) {
                GardenTileObject obj = pair.value;
                if (obj.getGardenGridPosY() == currRow) {
                    if (obj instanceof GardenBed bed && !bed.isEmpty()) {
                        drawSprout(bed);
                    }
                }

                if (currRow == playerGardenGridRow) {
                    player.draw(batch);
                    if (debugging) {
                        playerHitboxSprite.drawDebug(batch);
                        playerWindHitboxSprite.drawDebug(batch);
                    }
                }
            }
        }


        // Each wind obstacle is drawn centred on its body at 0.75 scale and turned by the body's
        // angle, so its spin shows.
        for (ObstacleSprite windObs : windObstacles) {
            if (windObs != null) {
                Texture tex = assets.getEntry("windObstacle", Texture.class);
                Body body = windObs.getObstacle().getBody();
                Vector2 pos = body.getPosition();
                float width = tex.getWidth();
                float height = tex.getHeight();
                float angleDeg = body.getAngle() * MathUtils.radiansToDegrees;

                batch.draw(tex,
                        pos.x * PHYSICS_SCALE - (width)/2,
                        pos.y * PHYSICS_SCALE - (height)/2,
                        pos.x * PHYSICS_SCALE,
                        pos.y * PHYSICS_SCALE,
                        width,
                        height,
                        0.75f,
                        0.75f,
                        angleDeg,
                        0, 0,
                        (int)width,
                        (int)height,
                        false, false
                );
                if (debugging) {
                    windObs.drawDebug(batch);
                }
            }
        }


        // The animation frame comes from age plus the random offset. Width and height both come
        // out at 100 px. Alpha falls from 0.8 to 0.2 along pow3 over the one-second life: at age
        // 0.5, pow3 gives 0.5, so alpha is 0.5. A ±5° jitter each frame makes the beam flicker.
        for (ObstacleSprite flame : flameObjects) {
            if (flame != null) {
                Texture tex = assets.getEntry("flame", Texture.class);
                Body body = flame.getObstacle().getBody();

                float age = (Float) ((Object[]) body.getFixtureList().first().getUserData())[1];
                float randomAnimOffset = (Float) ((Object[]) body.getFixtureList().first().getUserData())[2];
                TextureRegion flameFrame = flameBeamAnimation.getKeyFrame(randomAnimOffset + age);
                Vector2 pos = body.getPosition();
                float width = flameFrame.getRegionWidth() * (100f / flameFrame.getRegionWidth());
                float height = flameFrame.getRegionHeight() * (100f / flameFrame.getRegionHeight());
                float angleDeg = MathUtils.random(-5, 5);
                float interpFactor = age / flameMaxAge;
                float alpha = Interpolation.pow3.apply(0.8f, 0.2f, interpFactor);
                float glowAlpha = 0.05f; // adjust intensity here

                // Draw flame beam
                batch.setColor(1f, 1f, 1f, alpha);
                batch.draw(flameFrame,
                    pos.x * PHYSICS_SCALE - width / 2,
                    pos.y * PHYSICS_SCALE - height / 2 + (gardenTileHeight * 0.5f),
                    pos.x * PHYSICS_SCALE,
                    pos.y * PHYSICS_SCALE,
                    width,
                    height,
                    1.0f,
                    1.0f,
                    angleDeg
                );

                // Draw glow pass on top
                batch.setColor(1f, 1f, 1f, glowAlpha);
                batch.draw(tex,
                    pos.x * PHYSICS_SCALE - tex.getWidth() / 2f,
                    pos.y * PHYSICS_SCALE - tex.getHeight() / 2f,
                    50*1f,
                    50*1f
                );

                // Reset color
                batch.setColor(Color.WHITE);

                if (debugging) {
                    flame.drawDebug(batch);
                }
            }
        }



        // --- Planting Growth Indicator ---
        for (ObjectMap.Entry<Integer, GardenBed> pair : gardenModel.getGardenBeds()) {
            GardenBed bed = pair.value;
            GardenBed.PlantedTile tile = bed.getPlantedSeed();
            int[] closest = getClosestTile(bed);
            Vector2 tileWorld = translateGridToWorld(closest[0], closest[1]);
            if (!bed.isEmpty() && tile != null) {
                drawIndicators(tileWorld, bed.equals(highlightedBed), tile, bed.getBedTypeString().equals("magic"));
            }
        }
        // With the shovel shown, the highlighted bed's indicator is drawn a second time in its
        // highlighted form over the first.
        if (highlightedBed != null) {
            int[] closest = getClosestTile(highlightedBed);
            GardenBed.PlantedTile tile = highlightedBed.getPlantedSeed();
            Vector2 tileWorld = translateGridToWorld(closest[0], closest[1]);
            InventorySlot selectedTool = inventory.getDisplayedToolSlot();
            if (
                inventory.getSelectedHotbarSlot() != null
                && inventory.getSelectedHotbarSlot().getItem().category.equals(Item.ItemCategory.TOOL)
                && !highlightedBed.isEmpty()
                && selectedTool != null
                && selectedTool.getName().equals("shovel")
            ) {
                drawIndicators(tileWorld, true, tile, highlightedBed.getBedTypeString().equals("magic"));
            }
        }


        if (debugging) {
            leftBound.drawDebug(batch);
            rightBound.drawDebug(batch);
            topBound.drawDebug(batch);
            bottomBound.drawDebug(batch);
            doorSensor.drawDebug(batch);
        }

        // Weather is drawn after the world and before the HUD, so rain or frost tints the garden
        // but not the hotbar or orders.
        drawWeatherOverlay();
        
        this.inventory.drawGardenHotbar(this.batch, this.mousePos.x, this.mousePos.y);

        
        // --- Draw Inventory UI ---
        if (showInv) {
            this.inventory.drawGardenInventory(this.batch, this.mousePos.x, this.mousePos.y,
            1000, 620 + 15);
        }

        batch.draw(mailbox, 0, viewport.getWorldHeight() - 130, 128, 128);
        



        if (debugging) {
            drawDebuggingGrid();
            for (ObjectMap.Entry<Integer, GardenBed> pair : gardenModel.getGardenBeds()) {
                ObstacleSprite bedSprite = gardenBedSprites.get(pair.key);
                if (debugging) {
                    bedSprite.drawDebug(batch);
                }
            }
        }
        // The order slip is given the player's body position.
        if (activeCustomerList.size > 0) { this.customerController.drawGardenOrderSlip(
            batch,
            105,
            viewport.getWorldHeight() - 135,
            player_x,
            player_y);
        }
        batch.draw(totalCustomerImg, 20, 650, 77, 42);

        // Any count but one gets the plural: "0 orders", "1 order", "3 orders". The text is
        // wrapped and centred in a 100 px box.
        GlyphLayout layout = new GlyphLayout();
        String numOfCustomers = "";
        if (activeCustomerList.size != 1) {
            numOfCustomers = activeCustomerList.size + " orders";
        } else {
            numOfCustomers = activeCustomerList.size + " order";
        }
        layout.setText(customerFont, numOfCustomers, Color.BLACK, 100, Align.center, true);
        customerFont.draw(batch, layout, 8, 675);

        // The extra-orders badge shows when at least three customers come after the current one.
        // With index 0 it needs four active customers.
        if (activeCustomerList.size-1 >= customerController.getCurrentCustomerIndex()+3) {
            customerController.drawNewNotification(batch,89,610,8,8);
        }

        drawWavesIndicator();

        // The instruction overlay is drawn after the HUD, so it dims and covers everything except
        // the notification and later layers.
        if (levelInstructionTex != null) {
            batch.draw(overlay, 0, 0, 1280, 720);
            drawInstructions(levelInstructionTex);
        }

        drawNotification();
        this.customerController.drawStrikes(viewWorldWidth - 275, 28, 20, 20);
        fontBold.draw(batch, "" + levelNum, (viewWorldWidth - 150), 50);
        for (float[] p : pollenParticles) {
            // Pollen fades and shrinks together. At age 0.4 of a 0.8 s life, alpha is 0.5 and size
            // is 0.35 tiles, about 25.8 px.
            float alpha = 1f - (p[4] / p[5]); // age / lifetime
            float size = gardenTileWidth * 0.7f * alpha;
            batch.setColor(1, 1, 1, alpha);
            batch.draw(pollenTexture, p[0] - size/2, p[1] - size/2, size, size);
        }
        batch.setColor(1, 1, 1, 1);

        drawMagicParticles();

        batch.end();
    }

    /**
     * Stage timings come from constants by family and stay 0 if missing. A shown shovel on a
     * highlighted bed forces the shovel icon. Otherwise the stage picks the icon. Growing stages
     * show a countdown only when highlighted. A stalk needing water and a flower waiting to be
     * pollinated both use the water icon. Ripe plants show the harvest icon. Withered plants get
     * none.
     */
    private void drawIndicators(Vector2 tileWorld, boolean isHighlighted, GardenBed.PlantedTile tile, boolean isMagicBed) {
        Texture indicator = null;
        boolean canHarvest = false;
        InventorySlot selectedTool = inventory.getDisplayedToolSlot();
        boolean isTool = false;
        boolean inBetweenStages = false;

        float timeRemaining = 0f;
        float growTime = 0f;
        float flowerStage = 0f;
        float fruitStage = 0f;

        JsonValue group = constants.get(tile.family.toString());
        if (group != null) {
            JsonValue data = group.get("plant");
            if (data != null) {
                growTime = data.getFloat("growTime");
                flowerStage = data.getFloat("flowerStage");
                fruitStage = data.getFloat("ripenStage");
            }
        }

        if (
            inventory.getSelectedHotbarSlot() != null
            && inventory.getSelectedHotbarSlot().getItem().category.equals(Item.ItemCategory.TOOL)
        ) {
            isTool = true;
        }

        if (selectedTool != null
            && selectedTool.getName().equals("shovel")
            && isHighlighted
            && isTool
        ) {
            indicator = assets.getEntry("sIndHighlighted", Texture.class);
        } else {
            switch (tile.stage) {
                case SPROUT:
                    indicator = isHighlighted ?
                        assets.getEntry("waterGrowthIndicator", Texture.class) :
                        null;
                    if (!isMagicBed) {
                        inBetweenStages = true;
                    }
                    // The countdown is measured to the next stage boundary. With growTime 10 and
                    // timer 6.3, a sprout shows ceil(3.7) = "4s".
                    timeRemaining = growTime - tile.timer;
                    break;
                case STALK:
                    if (tile.needsWater) {
                        indicator = isHighlighted ?
                            assets.getEntry("wIndHighlighted", Texture.class) :
                            assets.getEntry("waterIndicator", Texture.class);
                    } else {
                        if (!isMagicBed) {
                            indicator = isHighlighted ?
                                assets.getEntry("waterGrowthIndicator", Texture.class) :
                                null;
                            inBetweenStages = true;
                            timeRemaining = (growTime + flowerStage) - tile.timer;
                        }
                    }
                    break;
                case FLOWER:
                    if (tile.pollinate) {
                        indicator = isHighlighted ?
                            assets.getEntry("wIndHighlighted", Texture.class) :
                            assets.getEntry("waterIndicator", Texture.class);
                    } else {
                        if (!isMagicBed) {
                            indicator = isHighlighted ?
                                assets.getEntry("fruitGrowthIndicator", Texture.class) :
                                null;
                            inBetweenStages = true;
                            timeRemaining = (growTime + flowerStage + fruitStage) - tile.timer;
                        }
                    }

                    break;
                case RIPENED:
                    indicator = isHighlighted ?
                        assets.getEntry("hIndHighlighted", Texture.class) :
                        assets.getEntry("harvestIndicator", Texture.class);
                    canHarvest = true;
                    break;
            }
        }

        if (indicator != null) {
            float buttonWidth;
            float buttonHeight;

            // Countdown icons are 118 px wide, with height from their aspect ratio. Other icons
            // are 64 px square when highlighted and 32 px otherwise. All are centred over the
            // tile, 20 px above its top.
            if (inBetweenStages) {
                float maxDim = 118;
                float textureWidth = indicator.getWidth();
                float textureHeight = indicator.getHeight();
                float aspectRatio = textureWidth / textureHeight;
                buttonWidth = maxDim;
                buttonHeight = maxDim / aspectRatio;
                float startX = tileWorld.x + gardenTileWidth / 2 - buttonWidth / 2;
                float y = tileWorld.y + gardenTileHeight + 20;

                indicatorBounds = new Rectangle(startX, y, buttonWidth, buttonHeight);
            } else {
                // Set consistent button size
                buttonWidth = isHighlighted ? 64 : 32;
                buttonHeight = isHighlighted ? 64 : 32;

                // Position it above the tile, centered horizontally
                float startX = tileWorld.x + gardenTileWidth / 2 - buttonWidth / 2;
                float y = tileWorld.y + gardenTileHeight + 20;

                indicatorBounds = new Rectangle(startX, y, buttonWidth, buttonHeight);
            }

            float drawXP = indicatorBounds.x;
            float drawYP = indicatorBounds.y;

            // Magic beds grow without help, so their icon is drawn only when ripe or while the
            // shovel is both selected and shown.
            if (!isMagicBed) {
                batch.draw(indicator, drawXP, drawYP, buttonWidth, buttonHeight);
            } else if (canHarvest) {
                batch.draw(indicator, drawXP, drawYP, buttonWidth, buttonHeight);
            } else if (
                selectedTool != null
                && inventory.getSelectedHotbarSlot() != null
                && inventory.getSelectedHotbarSlot().getName().equals("shovel")
                && selectedTool.getName().equals("shovel")
            ) {
                batch.draw(indicator, drawXP, drawYP, buttonWidth, buttonHeight);
            }

             // --- Draw time remaining text ---
            if(inBetweenStages && timeRemaining>0) {
                String timerText = (int)Math.ceil(timeRemaining) + "s";

                // Slightly adjust for padding if only 2 characters (e.g. "9s")
                float textWidth = buttonWidth - 8;
                float textX = drawXP + (buttonWidth - textWidth) - 14;
                float textY = drawYP + buttonHeight - 12;
                if(timerText.length()==2) {
                    textX = textX - 7;
                }

                growthIndicatorFont.draw(batch, timerText, textX, textY, textWidth, Align.right, true);
            }
        }
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * Fully frozen beds are skipped, so their plants stop growing and cannot wither. Magic beds
     * grow through fixed 0.3 s stages and are removed when harvested. Other beds pause their
     * growth timer at each need (water, pollination, harvest) while pausedTimer counts the wait,
     * and a plant withers if a wait lasts witherTime.
     */
    private void updatePlantGrowth(float dt, JsonValue constants) {
        for (ObjectMap.Entry<Integer, GardenBed> bedPair : gardenModel.getGardenBeds()) {
            GardenBed bed = bedPair.value;

            if (bed == null || bed.getFrozenProgress() >= 1 ) { continue; }
            GardenBed.PlantedTile tile = bed.getPlantedSeed();
            if (tile == null || bed.isEmpty()) continue;

            // Magic bed logic: SPROUT → STALK → FLOWER → RIPENED with no water/pollinate.
            if (bed.getBedTypeString().equals("magic")) {
                // tile.position is an "x,y" string of grid coordinates, parsed to find the bed to
                // clear on harvest.
                String[] coords = tile.position.split(",");
                int tileX = Integer.parseInt(coords[0]);
                int tileY = Integer.parseInt(coords[1]);
                GardenBed targetBed = gardenModel.getBedAt(tileX, tileY);

                // Per-stage durations
                float growTime = 0.3f;
                float flowerStage = 0.3f;
                float fruitStage = 0.3f;

                // Magic beds never need pollinating
                tile.pollinate = false;
                tile.needsWater = false;

                tile.timer += dt;

                if (tile.stage == GardenBed.GrowthStage.SPROUT && tile.timer >= growTime) {
                    tile.stage = GardenBed.GrowthStage.STALK;
                }

                if (tile.stage == GardenBed.GrowthStage.STALK && tile.timer >= growTime + flowerStage) {
                    tile.stage = GardenBed.GrowthStage.FLOWER;
                }

                if (tile.stage == GardenBed.GrowthStage.FLOWER && tile.timer >= growTime + flowerStage + fruitStage) {
                    tile.stage = GardenBed.GrowthStage.RIPENED;
                    tile.canHarvest = true;
                }

                // Handle plant harvesting
                if ((input.isPressedPlanting() || input.isJustClickedLeft())
                    && bed.equals(highlightedBed)
                ) {
                    if (tile.stage == GardenBed.GrowthStage.RIPENED && tile.canHarvest) {
                        AudioController.playSound(obtainingItem,.3f);
                        tile.canHarvest = false;

                        //harvest logic
                        String familyStr = tile.seedName.replace("Seed", "");
                        Item.ItemFamily family = Fruit.stringToFamily(familyStr + "Fruit");
                        Sprite fruitSprite = new Sprite(assets.getEntry(familyStr + "Fruit", Texture.class));
                        inventory.add(new Fruit(
                            familyStr,
                            family,
                            fruitSprite,
                            constants
                        ));
                        targetBed.plantDiedAt(tileX, tileY);
                        boolean removed = this.gardenModel.removeGardenBed(targetBed, targetBed.getGardenGridPosX(), targetBed.getGardenGridPosY());
                        if(removed) {
                            ObstacleSprite bedSprite = gardenBedSprites.get(targetBed.getID());
                            if(bedSprite!=null){
                                bedSprite.getObstacle().deactivatePhysics(physicsWorld);
                                gardenBedSprites.remove(targetBed.getID());
                                gardenTileObjectSprites.remove(bedSprite);
                            }
                        }
                    }

                }

                continue;
            }

            // Timer increment, but pause timers at water/flower milestones
            if (!tile.paused) {
                tile.timer += dt;
            } else {
                tile.pausedTimer += dt;
            }

            JsonValue group = constants.get(tile.family.toString());
            if (group == null) continue;
            JsonValue data = group.get("plant");
            if (data == null) continue;

            // Retrieve growth progression rates
            float growTime = data.getFloat("growTime");
            float flowerStage = data.getFloat("flowerStage");
            float fruitStage = data.getFloat("ripenStage");
            float witherTime = data.getFloat("witherTime");

            // Adjust wither time for drought weather
            if (weatherStatus == WeatherModifier.DROUGHT) {
                witherTime /= 3.0f;
            }

            // Get plant location on garden
            String[] coords = tile.position.split(",");
            int tileX = Integer.parseInt(coords[0]);
            int tileY = Integer.parseInt(coords[1]);
            GardenBed targetBed = gardenModel.getBedAt(tileX, tileY);

            // Check if each growth phase is reached
            if (tile.stage == GardenBed.GrowthStage.SPROUT && tile.timer >= growTime) {
                tile.stage = GardenBed.GrowthStage.STALK;
                tile.needsWater = true;
                tile.paused = true;
                tile.pausedTimer = 0;
            }

            // Handle plant watering and pollinating
            if ((input.isPressedPlanting() || input.isJustClickedLeft())
                && bed.equals(highlightedBed)
            ) {
                if (tile.stage == GardenBed.GrowthStage.STALK && tile.needsWater) {
                    tile.needsWater = false;
                    tile.paused = false;
                    tile.pausedTimer = 0;
                } else if (tile.stage == GardenBed.GrowthStage.FLOWER && tile.pollinate) {
                    tile.pollinate = false;
                    tile.paused = false;
                    tile.pausedTimer = 0;
                } else if (tile.stage == GardenBed.GrowthStage.RIPENED && tile.canHarvest) {
                    AudioController.playSound(obtainingItem,.3f);
                    tile.canHarvest = false;

                    //harvest logic
                    String familyStr = tile.seedName.replace("Seed", "");
                    Item.ItemFamily family = Fruit.stringToFamily(familyStr + "Fruit");
                    Sprite fruitSprite = new Sprite(assets.getEntry(familyStr + "Fruit", Texture.class));
                    inventory.add(new Fruit(
                        familyStr,
                        family,
                        fruitSprite,
                        constants
                    ));

                    targetBed.plantDiedAt(tileX, tileY);
                }
            }

            // A watered stalk flowers once the timer reaches growTime + flowerStage, then waits to
            // be pollinated.
            if (tile.stage == GardenBed.GrowthStage.STALK
                && tile.timer >= growTime + flowerStage
                && !tile.needsWater
            ) {
                tile.stage = GardenBed.GrowthStage.FLOWER;
                tile.pollinate = true;
                tile.paused = true;
                tile.pausedTimer = 0;
            }

            // A pollinated flower ripens at growTime + flowerStage + ripenStage and waits to be
            // harvested.
            if (tile.stage == GardenBed.GrowthStage.FLOWER
                && tile.timer >= (growTime + flowerStage + fruitStage)
                && !tile.pollinate
            ) {
                tile.stage = GardenBed.GrowthStage.RIPENED;
                tile.canHarvest = true;
                tile.paused = true;
                tile.pausedTimer = 0;
            }

            // Wither logic
            if ((tile.stage == GardenBed.GrowthStage.STALK && tile.needsWater)
                || (tile.stage == GardenBed.GrowthStage.FLOWER && tile.pollinate)
                || (tile.stage == GardenBed.GrowthStage.RIPENED && tile.canHarvest)
            ) {
                if (tile.pausedTimer >= witherTime) {
                    tile.stage = GardenBed.GrowthStage.WITHERED;
                    tile.pollinate = false;
                    tile.needsWater = false;
                    tile.canHarvest = false;
                }
            }

            // Interrupt plant options if applicable
            if ((tile.stage == GardenBed.GrowthStage.STALK
                    && tile.needsWater
                    && weatherStatus == WeatherModifier.RAIN)
                || (tile.stage == GardenBed.GrowthStage.FLOWER
                    && tile.pollinate
                    && weatherStatus == WeatherModifier.RAIN)
            ) {
                tile.needsWater = false;
                tile.pollinate = false;
                tile.paused = false;
                tile.pausedTimer = 0;
            }
        }
    }


    private void drawSprout(GardenBed bed) {
        GardenBed.PlantedTile tile = bed.getPlantedSeed();
        if (tile != null) {
            String[] coords = tile.position.split(",");
            int tileX = Integer.parseInt(coords[0]);
            int tileY = Integer.parseInt(coords[1]);
            // The asset key is the family name plus the stage, such as "tomatoeSprout". The switch
            // covers every stage, so texPath is never null here.
            String texPath = switch (tile.stage) {
                case SPROUT -> tile.family.toString() + "Sprout";
                case STALK -> tile.family.toString() + "Stalk";
                case FLOWER -> tile.family.toString() + "Flower";
                case RIPENED -> tile.family.toString() + "Ripen";
                case WITHERED -> tile.family.toString() + "Withered";
            };
            if (texPath != null) {
                Texture tex = assets.getEntry(texPath, Texture.class);
                Vector2 worldPos = translateGridToWorld(tileX, tileY);
                // On freeze levels the plant's tint moves from white towards ice blue as the bed
                // freezes, fully blue at progress 1. The batch colour is set back to white after
                // each plant.
                if (levelWeather == WeatherModifier.FREEZE) {
                    float freezeProgress = bed.getFrozenProgress(); // 0.0 to 1.0

                    // Lerp from white to ice tint #91c9f8
                    Color tintedColor = Color.WHITE.cpy().lerp(0.5686275f, 0.7882353f, 0.972549f, 1f, freezeProgress);

                    batch.setColor(tintedColor);
                }
                // Plants are drawn 20 px above the tile's corner and shifted by the ±1 px rocking
                // offset.
                batch.draw(tex, worldPos.x + plantMoveOffset, worldPos.y + 20, gardenTileWidth, gardenTileHeight);
                batch.setColor(Color.WHITE);
            }
        }
    }


    /**
     * "green" and "red" change the tint and keep the current alpha. Any other value draws with the
     * tint already set. The colour is copied first because setColor would change the batch's
     * colour object if only a reference were kept.
     */
    private void drawTileBorder(float x, float y, String color) {
        Texture outline = assets.getEntry("bedHighlight", Texture.class);

        // Save current color
        Color oldColor = batch.getColor().cpy(); // copy in case you want to restore it later

        // Tint the border
        switch (color) {
            case "green":
                batch.setColor(0.0f, 0.6f, 0.0f, oldColor.a); // vibrant legacy green
                break;
            case "red":
                batch.setColor(0.9f, 0.0f, 0.0f, oldColor.a); // vibrant legacy red
                break;
        }

        // Draw with the tint set above
        batch.draw(outline, x, y + 12.3f, gardenTileWidth, gardenTileHeight * (outline.getHeight() / 128f) - 9f);

        // Restore original color
        batch.setColor(oldColor);
    }
    /**
     * Every 0.3 s, each tile of each magic bed spawns one particle at a random x along its bottom
     * edge. It rises at 20 to 60 px/s, drifts up to 10 px/s sideways, spins up to 50°/s and lives
     * 1.5 s. Only sideways speed is damped, by 0.98 per frame.
     */
    private void updateMagicParticles(float dt) {
        magicSpawnTimer += dt;
        if (magicSpawnTimer >= magicSpawnRate) {
            magicSpawnTimer = 0;

            for (ObjectMap.Entry<Integer, GardenBed> pair : gardenModel.getGardenBeds()) {
                GardenBed bed = pair.value;
                if (!bed.getBedTypeString().equals("magic")) continue;
                for (int i = 0; i < bed.gridDimX; i++) {
                    for (int j = 0; j < bed.gridDimY; j++) {
                        Vector2 tileWorld = translateGridToWorld(
                            bed.getGardenGridPosX() + i,
                            bed.getGardenGridPosY() + j
                        );

                        float spawnX = tileWorld.x + MathUtils.random(0, gardenTileWidth);
                        float spawnY = tileWorld.y;
                        float vx = MathUtils.random(-10f, 10f);
                        float vy = MathUtils.random(20f, 60f);

                        magicParticles.add(new float[] {
                            spawnX, spawnY, vx, vy, 0f, 1.5f, 0f, MathUtils.random(-50f, 50f)
                        });
                    }
                }
            }
        }

        // Update particles
        for (int i = magicParticles.size - 1; i >= 0; i--) {
            float[] p = magicParticles.get(i);
            p[0] += p[2] * dt; // x
            p[1] += p[3] * dt; // y
            p[4] += dt;        // age
            p[2] *= 0.98f;
            p[6] += p[7] * dt;

            if (p[4] >= p[5]) {
                magicParticles.removeIndex(i);
            }
        }
    }

    /**
     * Alpha and size both shrink as the particle ages: at 0.75 s of 1.5 s, alpha is 0.5 and size
     * is a quarter tile.
     */
    private void drawMagicParticles() {
        for (float[] p : magicParticles) {
            float alpha = 1f - (p[4] / p[5]);
            float size = gardenTileWidth * 0.5f * alpha;
            batch.setColor(1, 1, 1, alpha);

            batch.draw(magicParticleTexture,
                p[0] - size / 2, p[1] - size / 2,  // x, y
                p[0] - size / 2, p[1] - size / 2,  // originX, originY (same as x, y in this case)
                size, size,                       // width, height
                1f, 1f,                           // scaleX, scaleY
                p[6],                             // rotation angle
                0, 0,                             // srcX, srcY
                magicParticleTexture.getWidth(),   // srcW
                magicParticleTexture.getHeight(),  // srcH
                false, false                      // flipX, flipY
            );
        }

        batch.setColor(1, 1, 1, 1); // reset
    }

    /**
     * The silhouette is the plant texture at half alpha, with the same 20 px lift and rocking
     * offset as real plants, so the preview sits exactly where the plant will grow.
     */
    private void drawSilhouette(String texPath) {
        int[] closest = getClosestTile(highlightedBed);
        Texture tex = assets.getEntry(texPath, Texture.class);
        Vector2 worldPos = translateGridToWorld(closest[0], closest[1]);
        Color color = batch.getColor();
        batch.setColor(color.r, color.g, color.b,0.5f );
        batch.draw(tex, worldPos.x + plantMoveOffset, worldPos.y + 20, gardenTileWidth, gardenTileHeight);
        batch.setColor(color.r, color.g, color.b,1f );
    }

    /**
     * Draw weather overlay on top.
     */
    private void drawWeatherOverlay() {
        if (weatherStatus == WeatherModifier.RAIN) {
            batch.draw(weatherOverlay, weatherOverlayPos.x, weatherOverlayPos.y, viewWorldWidth * 2, viewWorldHeight * 2, 0, 0, 2, 2);
        } else if (weatherStatus == WeatherModifier.WIND_LEFT || weatherStatus == WeatherModifier.WIND_RIGHT) {
            batch.draw(weatherOverlay, weatherOverlayPos.x, weatherOverlayPos.y, viewWorldWidth * 100, viewWorldHeight * 100, 0, 0, 100, 100);
        } else if (weatherStatus == WeatherModifier.DROUGHT) {
            batch.draw(weatherOverlay, weatherOverlayPos.x, weatherOverlayPos.y, viewWorldWidth, viewWorldHeight, 0, 0, 1, 1);
        } else if (weatherStatus == WeatherModifier.FREEZE) {
            batch.draw(weatherOverlay, weatherOverlayPos.x, weatherOverlayPos.y, viewWorldWidth, viewWorldHeight, 0, 0, 1, 1);
        } else {
            weatherFadeOverlay = levelWeather == null ? null : switch (levelWeather) {
                case RAIN -> assets.getEntry("weatherRainFade", Texture.class);
                case FREEZE -> assets.getEntry("freezeFilter", Texture.class);
                case DROUGHT -> assets.getEntry("droughtFilter", Texture.class);
                case WIND_RIGHT, WIND_LEFT, NONE -> null;
            };
            if (weatherFadeOverlay != null) {
                batch.setColor(1, 1, 1, weatherFade);
                batch.draw(weatherFadeOverlay, 0, 0, viewWorldWidth, viewWorldHeight);
                batch.setColor(Color.WHITE);
            }
        }
    }

    /**
     * Increases the freeze progress of beds; beds growing dragonfruit defrost instead.
     * @param dt World dt
     */
    private void applyFreezeToBeds(float dt) {
        // Loop over beds
        for (ObjectMap.Entry<ObstacleSprite, GardenTileObject> pair : gardenTileObjectSprites) {
            GardenTileObject object = pair.value;

            if (object instanceof GardenBed) {
                GardenBed bed = (GardenBed) object;
                if (bed.getPlantedSeed() != null
                    && bed.getPlantedSeed().family == Item.ItemFamily.DRAGONFRUIT) {
                    float defrostImpact = 1f * 0.01f;
                    bed.setFrozenProgress(bed.getFrozenProgress() - defrostImpact);
                } else {
                    float newFreeze = bed.getFrozenProgress() + bed.getFreezeSpeed() * dt;
                    bed.setFrozenProgress(newFreeze);
                }
            }

        }

    }


    /**
     * Handles flame logic.
     * @param dt World dt
     */
    private void updateFlames(float dt) {
        // Ages live in each fixture's user data. Once a flame reaches flameMaxAge its body is
        // destroyed and it is removed from the list, looping backwards so removal skips nothing.
        for (ObstacleSprite flame : flameObjects) {
            Object[] data = (Object[]) flame.getObstacle().getBody().getFixtureList().first().getUserData();
            data[1] = (Float) data[1] + dt;
        }

        // Removal
        for (int i = flameObjects.size - 1; i >= 0; i--) {
            ObstacleSprite flame = flameObjects.get(i);
            Object[] data = (Object[]) flame.getObstacle().getBody().getFixtureList().first().getUserData();

            if ((Float) data[1] >= flameMaxAge) {
                physicsWorld.destroyBody(flame.getObstacle().getBody());
                flameObjects.removeIndex(i);
            }
        }
    }


    /**
     * Updates wind obstacles: bounces them, spawns new ones, pushes them with the wind and
     * removes those that left the screen.
     * @param dt: Delta time
     */
    private void updateWindObstacles(float dt) {
        // Each obstacle bobs ±5 px around its spawn height at sin(age × 20), a period of about
        // 0.31 s. Every 2 s of weather time a 50 px-radius sensor wheel spawns at the upwind edge
        // with a random height inside the garden, moving at 5 m/s (320 px/s) and spinning. All are
        // pushed each frame and removed once they pass the far edge.
        float bounceAmplitude = 5f / PHYSICS_SCALE; // 5 px in physics units
        float bounceSpeed = 20f;  // Frequency of bounce
        for (ObstacleSprite windObs : windObstacles) {
            Object[] data = (Object[]) windObs.getObstacle().getBody().getFixtureList().first().getUserData();
            data[1] = (Float) data[1] + dt;
            windObs.getObstacle().setY(((Float) data[2])/PHYSICS_SCALE + (float) Math.sin((Float) data[1] * bounceSpeed) * bounceAmplitude);
        }

        float spawnRate = 2f;
        if(currWeatherTimeTracker >= spawnRate){
            currWeatherTimeTracker -= spawnRate;
            // Construct
            float hitboxRadius = 50f;
            float spawnX = (weatherStatus == WeatherModifier.WIND_LEFT) ?
                viewWorldWidth :
                0;
            float spawnY = MathUtils.random(bottomBorderWidth, viewWorldHeight - topBorderWidth);
            WheelObstacle windObs = new WheelObstacle(
                spawnX/PHYSICS_SCALE,
                spawnY/PHYSICS_SCALE,
                hitboxRadius/PHYSICS_SCALE
            );
            windObs.setSensor(true);
            windObs.setTolerance(0.01f);
            windObs.setBodyType(BodyDef.BodyType.DynamicBody);
            windObs.setPhysicsUnits(PHYSICS_SCALE);
            ObstacleSprite windObsSprite = new ObstacleSprite(windObs);
            windObsSprite.getObstacle().activatePhysics(physicsWorld);

            float angularVel = weatherStatus == WeatherModifier.WIND_LEFT ? 5f : -5f;
            temp1.x = (weatherStatus == WeatherModifier.WIND_LEFT) ? -5 : 5f;
            temp1.y = 0;
            windObsSprite.getObstacle().setLinearVelocity(temp1);
            windObsSprite.getObstacle().setAngularVelocity(angularVel);

            windObsSprite.getObstacle().getBody().getFixtureList().first().setUserData(new Object[] { "windObstacle", 0f, spawnY });
            windObstacles.add(windObsSprite);
        }

        // The push direction and the removal edge follow levelWeather, while the spawn edge and
        // start velocity follow weatherStatus.
        float windForce = (levelWeather == WeatherModifier.WIND_LEFT) ? -5f : 5f;
        for (ObstacleSprite windObs : windObstacles) {
            windObs.getObstacle().getBody().applyForceToCenter(windForce, 0, true);
        }

        for (int i = windObstacles.size - 1; i >= 0; i--) {
            ObstacleSprite windObs = windObstacles.get(i); // Get the wind obstacle object

            // Check if the wind obstacle has gone off-screen
            if (windObs.getObstacle().getX() <= 0 && levelWeather == WeatherModifier.WIND_LEFT) {
                // Destroy the wind obstacle's physics body (to remove it from the world)
                physicsWorld.destroyBody(windObs.getObstacle().getBody());
                windObstacles.removeIndex(i); // Remove the wind obstacle from the array
            } else if (windObs.getObstacle().getX() >= viewWorldWidth / PHYSICS_SCALE && levelWeather == WeatherModifier.WIND_RIGHT) {
                physicsWorld.destroyBody(windObs.getObstacle().getBody());
                windObstacles.removeIndex(i);
            }
        }

    }


    /**
     * Updates the weather overlay position.
     * @param dt: Delta
     */
    private void updateWeatherOverlay(float dt) {
        // The accumulator moves by dt / duration. Rain's 0.5 s sweep takes 30 frames at 60 fps,
        // and wind's 100 s sweep takes 6000. After reaching 1 it goes back to 0, so the overlay
        // jumps to its start and sweeps again.
        float defaultLerpDuration = lerpDuration;
        float windLerpDuration = 100f;

        if (weatherStatus == WeatherModifier.WIND_LEFT || weatherStatus == WeatherModifier.WIND_RIGHT) {
            lerpFactorAccumulator += dt / windLerpDuration;
        } else {
            lerpFactorAccumulator += dt / defaultLerpDuration;
        }
        if (lerpFactorAccumulator >= 1f) {
            lerpFactorAccumulator = 1f;
        }

        weatherOverlayPos.x = MathUtils.lerp(lerpInitialPos.x, lerpDestinationPos.x, lerpFactorAccumulator);
        weatherOverlayPos.y = MathUtils.lerp(lerpInitialPos.y, lerpDestinationPos.y, lerpFactorAccumulator);

        // Reset lerp when complete
        if (lerpFactorAccumulator == 1f) {
            lerpFactorAccumulator = 0;
        }

    }

    /**
     * Customer markers move left at their set speed and stop at barStartX. Weather segments move
     * left too. When one's right end passes the bar start it is removed, and a new one goes one
     * cycle after the rightmost left. With the 150 px cycle example, a full set always keeps five
     * segments.
     */
    private void updateWavesIndicator(float dt) {
        float barWidth = barTex.getWidth() / 1.5f;
        float barStartX = viewWorldWidth - barWidth - 110;

        // Update customer positions
        for (CustomerModel customer : pendingCustomerList) {
            float currX = customer.getCustomerIndicatorX();
            float newX = Math.max(barStartX, currX - customer.getIndicatorSpeed() * dt);
            customer.setCustomerIndicatorX(newX);
        }

        for (int i = weatherBarPositions.size - 1; i >= 0; i--) {
            Float currX = weatherBarPositions.get(i);
            float newX = currX - weatherBarSpeed * dt; // Move bar left
            weatherBarPositions.set(i, newX); // Update position

            if(newX + weatherBarWidth < barStartX) {

                // Remove bar when fully out of bounds
                weatherBarPositions.removeIndex(i);
                float rightmostX = Float.MIN_VALUE;

                // Find rightmost bar position
                for (int j = 0; j < weatherBarPositions.size; j++) {
                    rightmostX = Math.max(rightmostX, weatherBarPositions.get(j));
                }

                // Calculate where the next bar should start
                if (weatherBarPositions.size == 0) { // No more bars exist
                    weatherBarPositions.add(nextWeatherBarX);
                } else {
                    weatherBarPositions.add(rightmostX + cycleWidth);
                }

                // Update `nextWeatherBarX` so future bars always have a starting position
                nextWeatherBarX = rightmostX + cycleWidth;

            }
        }

    }

    /**
     * The frame, then the interval bar, then weather segments clipped to the bar and tinted by
     * levelWeather with a marker at each visible segment start, then customer markers, then the
     * icon for the current weather.
     */
    private void drawWavesIndicator() {
        float barWidth = barTex.getWidth() / 1.5f;
        float barHeight = barTex.getHeight() / 1.5f;
        float cusWidth = incomingCustomer.getWidth() / 1.6f;
        float cusHeight = incomingCustomer.getHeight() / 1.6f;
        float offsetX = 110;

        batch.draw(barTex, viewWorldWidth - barWidth - 60, 20, barWidth, barHeight);
        barWidth = barInterval.getWidth()/1.5f;
        barHeight = barInterval.getHeight()/1.5f;

        batch.draw(barInterval, viewWorldWidth - barWidth - offsetX, 57, barWidth, barHeight);

        float barStartX = viewWorldWidth - barWidth - offsetX; // Start of the interval bar
        float barEndX = barStartX + barWidth; // End of the interval bar

        batch.setColor(0.2f, 0.6f, 1f, 0.7f); // Bright blue with transparency

        for (Float wx : weatherBarPositions) {
                // Segments are clipped to the bar. One starting 20 px before the bar start with
                // width 50 is drawn from the start with width 30, and its marker is hidden because
                // its left edge is off the bar.
                float clampedWeatherX = Math.max(barStartX, wx);
                float clampedWeatherRight = Math.min(barEndX, wx + weatherBarWidth);
                float clampedWeatherWidth = Math.max(0, clampedWeatherRight - clampedWeatherX);
                Texture weatherMarker = null;

                switch (this.levelWeather) {
                    case RAIN:
                        weatherMarker = assets.getEntry("rainMarker", Texture.class);
                        batch.setColor(0.2f, 0.6f, 1f, 0.7f);
                        break;
                    case WIND_LEFT:
                        weatherMarker = assets.getEntry("windMarker", Texture.class);
                        batch.setColor(0.62f, 0.76f, 0.22f, 0.8f);
                        break;
                    case WIND_RIGHT:
                        weatherMarker = assets.getEntry("windMarker", Texture.class);
                        batch.setColor(0.62f, 0.76f, 0.22f, 0.8f);
                        break;
                    case FREEZE:
                        weatherMarker = assets.getEntry("chillMarker", Texture.class);
                        batch.setColor(0.79f, 0.86f, 1f, 0.9f);
                        break;
                    case DROUGHT:
                        weatherMarker = assets.getEntry("droughtMarker", Texture.class);
                        batch.setColor(1f, 0.84f, 0.72f, 0.9f);
                        break;
                    default:
                        weatherMarker = assets.getEntry("rainMarker", Texture.class);
                        batch.setColor(0.2f, 0.6f, 1f, 0.7f);
                        break;
                }

                // Draw weather duration bar
                batch.draw(weatherDurationTex, clampedWeatherX, 58, clampedWeatherWidth, weatherDurationTex.getHeight() / 1.55f);
                batch.setColor(Color.WHITE);
                if (wx >= barStartX && wx <= barEndX) {
                    batch.draw(
                        weatherMarker,
                        wx - cusWidth/2,
                        57,
                        cusWidth,
                        cusHeight
                    );
                }
        }
        batch.setColor(Color.WHITE);

        // Draw customer indicators
        float offset = 5;
        for (CustomerModel customer : pendingCustomerList) {
            int customerID = customer.getId();
            Texture marker;
            // Pick the marker texture by customer id
            switch(customerID % 5){
                case 1:
                    marker = this.incomingCustomer2;
                    break;
                case 2:
                    marker = this.incomingCustomer3;
                    break;
                case 3:
                    marker = this.incomingCustomer4;
                    break;
                case 4:
                    marker = this.incomingCustomer5;
                    break;
                default:
                    marker = this.incomingCustomer;
                    break;
            }
            batch.draw(
                marker,
                customer.getCustomerIndicatorX() - cusWidth/2 + offset,
                57,
                cusWidth,
                cusHeight
            );
        }

        Texture weatherIcon = switch (weatherStatus) {
            case RAIN -> assets.getEntry("rainIcon", Texture.class);
            case WIND_LEFT -> assets.getEntry("windIcon", Texture.class);
            case WIND_RIGHT -> assets.getEntry("windIcon", Texture.class);
            case FREEZE -> assets.getEntry("chillIcon", Texture.class);
            case DROUGHT -> assets.getEntry("droughtIcon", Texture.class);
            case NONE -> assets.getEntry("sunIcon", Texture.class);
        };
        if (weatherIcon != null) {
            batch.draw(weatherIcon, viewWorldWidth - weatherIcon.getWidth() / 1.5f - 64, 24, weatherIcon.getWidth() / 1.5f, weatherIcon.getHeight() / 1.5f);
        }
    }


    /**
     * Draw instructions for levels on load.
     */
    public void drawInstructions(Texture instructionTex) {
        Texture understoodTex = assets.getEntry("understoodButton", Texture.class);
        Sprite understoodSprite = new Sprite(understoodTex);

        // Calculate the center position
        understoodSprite.setCenter(
            understoodButtonX + understoodButtonWidth / 1.3f,
            understoodButtonY + understoodButtonHeight / 1.3f
        );

        // Set the sprite size explicitly if necessary (optional)
        understoodSprite.setSize(understoodButtonWidth, understoodButtonHeight);

        // Check for hover and apply transformations
        boolean hovered = input.hover(mousePos.x, mousePos.y, understoodSprite);

        if (hovered) {
            understoodSprite.setColor(0.7f, 0.7f, 0.7f, 1f);
        }

        // Update the button object
        understoodButton = new Button(understoodSprite, "UNDERSTOOD", viewport, input, this);

        // Draw the instruction texture
        float insWidth = instructionTex.getWidth() / 1.2f;
        float insHeight = instructionTex.getHeight() / 1.2f;
        batch.draw(instructionTex, (viewWorldWidth - insWidth) / 2, (viewWorldHeight - insHeight) / 2 + 50, insWidth, insHeight);

        // Draw the button's sprite
        understoodButton.getSprite().draw(batch);
    }

    /**
     * Updates customer notifications.
     *
     * @param dt Delta.
     */
    private void updateNotifications(float dt) {
        if (closeButton != null) {
            if (closeButton.isPressed()) { this.onButtonPressed("NOTIFICATION"); }
        }

        if (customerController.getJustArrived()) {
            if (cusNotificationX > cusNotificationEndX) {
                cusNotificationX -= dt * 600;
            }
            this.closeButton.getSprite().setCenter(
                cusNotificationX + cusNotificationTex.getWidth()/2f - closeNotificationTex.getWidth()/2f,
            cusNotificationY + cusNotificationTex.getHeight()/2f - closeNotificationTex.getHeight()/1.3f);
            if (cusNotificationX <= cusNotificationEndX) {
                if (notifTimer < 3) {
                    notifTimer += dt;
                } else {
                    customerController.setJustArrived(false);
                }
            }
        } else {
            if (notifTimer >= 3) {
                if (cusNotificationX <= viewWorldWidth + 16) {
                    cusNotificationX += dt * 900;
                } else {
                    notifTimer = 0;
                }
                this.closeButton.getSprite().setCenter(
                    cusNotificationX + cusNotificationTex.getWidth()/2f - closeNotificationTex.getWidth()/2f,
            cusNotificationY + cusNotificationTex.getHeight()/2f - closeNotificationTex.getHeight()/1.3f);
            }
        }
    }

    /**
     * Draw the notification.
     */
    private void drawNotification() {
        float width = cusNotificationTex.getWidth()/2f;
        float height = cusNotificationTex.getHeight()/2f;
        batch.draw(cusNotificationTex, cusNotificationX, cusNotificationY, width, height);
        this.closeButton.getSprite().draw(this.batch);
    }

    /**
     * Renders main components.
     *
     * @param dt Delta.
     */
    @Override
    public void render(float dt) {
        // Update comes before draw, so draw shows this frame's physics and input. draw then picks
        // the highlighted bed for the next update.
        update(dt);
        draw();
    }

    /**
     * Handles resize and records the requested size.
     *
     * @param width  Screen width.
     * @param height Screen height.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
        this.isJustResized = true;
        this.newWidth = width;
        this.newHeight = height;
    }

    public boolean isJustResized() {
        return this.isJustResized;
    }

    /**
     * Clears the flag so the owner handles each resize once.
     */
    public void consumeResize() {
        this.isJustResized = false;
    }

    public int getNewWidth() {
        return this.newWidth;
    }

    public int getNewHeight() {
        return this.newHeight;
    }

    /**
     * getContact puts the pair in a fixed order. Door contact requests a scene switch, except
     * during a tutorial outside stages 11 to 20. The wind hitbox touching a wind obstacle starts a
     * slip. Player and bed contact is tracked in contactedBeds. A flame touching a bed removes
     * 0.05 freeze progress once, when contact begins.
     */
    @Override
    public void beginContact(Contact contact) {
        Object[] collision = getContact(contact);
        if (collision != null) {
            if (collision[1] instanceof String && collision[1].equals("doorSensor")) {
                if (!isTutorial || (currTutorialStage >= 11 && currTutorialStage <= 20)) {
                    switchScene = true;
                    if (isTutorial && currTutorialStage == 11) { advanceTutorialStage = true;}
                }
            } else if (collision[0] instanceof String && collision[0].equals("playerWindHitbox")
                        && collision[1] instanceof Object[]) {
                if (this.player.getCurrPlayerState() != Player.PlayerState.SLIPPING) {
                    this.player.sendToSlippingState();
                }
            } else if (collision[0] instanceof Player && collision[1] instanceof GardenBed) {
                GardenBed bed = (GardenBed) collision[1];
                if(!contactedBeds.contains(bed, true)){
                    contactedBeds.add(bed);
                }
            } else if (collision[0] instanceof GardenBed && collision[1] instanceof Object[]) {
                if (((Object[]) collision[1])[0].equals("flame")) {
                    GardenBed bed = (GardenBed) collision[0];
                    float defrostImpact = 0.05f;
                    bed.setFrozenProgress(bed.getFrozenProgress() - defrostImpact);
                }
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        // Only player and bed contacts need undoing. Every other pair is ignored.
        Object[] collision = getContact(contact);
        if(collision == null){
            return;
        }
        if(collision[0] instanceof Player && collision[1] instanceof GardenBed) {
            GardenBed bed = (GardenBed) collision[1];
            contactedBeds.removeValue(bed, true);
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {
    }

    /**
     * Frees the fonts, the generated textures and the physics world made by this scene. Textures
     * fetched from assets are not disposed here.
     */
    @Override
    public void dispose() {
        if (font != null) {
            font.dispose();
        }
        if (invFont != null) {
            invFont.dispose();
        }
        if (whitePixel != null) {
            whitePixel.dispose();
        }
        if (growthIndicatorFont != null) {
            growthIndicatorFont.dispose();
        }
        fontBold.dispose();
        customerFont.dispose();
        shadow.getTexture().dispose();
        overlay.dispose();
        physicsWorld.dispose();
    }

    /**
     * Returns the pair in a fixed order: element 0 is the Player, "playerWindHitbox" or the
     * GardenBed, and element 1 is the other party. Pairs not listed, such as player against walls
     * (no user data) or rocks (a non-bed object), return null.
     */
    private Object[] getContact(Contact contact) {
        Object dataA = contact.getFixtureA().getUserData();
        Object dataB = contact.getFixtureB().getUserData();
        if (dataA instanceof Player && dataB instanceof String) {
            return new Object[] { dataA, dataB };
        }
        if (dataA instanceof String && dataB instanceof Player) {
            return new Object[] { dataB, dataA };
        }
        if (dataA instanceof Player && dataB instanceof GardenBed) {
            return new Object[] { dataA, dataB };
        }
        if (dataA instanceof GardenBed && dataB instanceof Player) {
            return new Object[] { dataB, dataA };
        }
        if (dataA instanceof String && dataB instanceof Object[]) {
            if (dataA.equals("playerWindHitbox") && ((Object[]) dataB)[0].equals("windObstacle")) {
                return new Object[] { dataA, dataB };
            }
        }
        if (dataA instanceof Object[] && dataB instanceof String) {
            if (dataB.equals("playerWindHitbox") && ((Object[]) dataA)[0].equals("windObstacle")) {
                return new Object[] { dataB, dataA };
            }
        }
        if (dataA instanceof GardenBed && dataB instanceof Object[]) {
            if (((Object[]) dataB)[0].equals("flame")) {
                return new Object[] {dataA, dataB};
            }
        }
        if (dataA instanceof Object[] && dataB instanceof GardenBed) {
            if (((Object[]) dataA)[0].equals("flame")) {
                return new Object[] {dataB, dataA};
            }
        }

        // No match
        return null;
    }

    /**
     * Checks every tile the bed covers and returns the grid coordinates of the tile whose centre
     * is nearest the player body. A 1x1 bed always returns its own position. A bed with a zero
     * dimension returns {−1, −1}.
     */
    private int[] getClosestTile(GardenBed bed) {
        float playerCenterX = playerHitboxSprite.getObstacle().getX() * PHYSICS_SCALE;
        float playerCenterY = playerHitboxSprite.getObstacle().getY() * PHYSICS_SCALE;

        int closestX = -1, closestY = -1;
        float closestDist = Float.MAX_VALUE;

        for (int i = 0; i < bed.getGridDimX(); i++) {
            for (int j = 0; j < bed.getGridDimY(); j++) {
                Vector2 tileWorld = translateGridToWorld(
                    bed.getGardenGridPosX() + i,
                    bed.getGardenGridPosY() + j
                );

                float tileCenterX = tileWorld.x + gardenTileWidth / 2f;
                float tileCenterY = tileWorld.y + gardenTileHeight / 2f;

                float dist = Vector2.dst(
                    playerCenterX,
                    playerCenterY,
                    tileCenterX,
                    tileCenterY
                );

                if (dist < closestDist) {
                    closestDist = dist;
                    closestX = bed.getGardenGridPosX() + i;
                    closestY = bed.getGardenGridPosY() + j;
                }
            }
        }
        return new int[]{closestX, closestY};
    }



    public boolean getSwitchScene() {
        return switchScene;
    }
    public void completeSwitchScene() {
        switchScene = false;
    }

    /**
     * Adds a 1x1, UP-facing bed at run time, with the same body layout createSprites uses, so only
     * the UP case runs. The id is the key in gardenBedSprites, and ObjectMap.put replaces any
     * sprite already stored under it.
     */
    public void placeGardenBed(int id, int x, int y, String bedType) {
        GardenBed bed = new GardenBed(id, GardenTileObject.Direction.UP, 1, 1, bedType);
        this.gardenModel.placeGardenBed(bed, x, y);
        Vector2 worldPos = translateGridToWorld(bed.getGardenGridPosX(), bed.getGardenGridPosY());
        float width = (gardenTileWidth * bed.getGridDimX()) / PHYSICS_SCALE;
        float height = (gardenTileHeight * bed.getGridDimY()) / PHYSICS_SCALE;
        BoxObstacle obs = new BoxObstacle(width, height);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        float offsetX = 0;
        float offsetY = 0;
        switch (bed.getDirection()) {
            case UP:
                obs.setAngle(0f);
                offsetX = (gardenTileWidth * bed.getGridDimX())/2;
                offsetY  = (gardenTileHeight * bed.getGridDimY())/2;
                break;
            case LEFT:
                obs.setAngle((float) Math.PI/2);
                obs.setDimension((gardenTileHeight * bed.getGridDimX()) / PHYSICS_SCALE,
                    (gardenTileWidth * bed.getGridDimY()) / PHYSICS_SCALE);
                offsetX = 1f*gardenTileWidth - gardenTileWidth * bed.getGridDimY() * 0.5f;
                offsetY = (gardenTileHeight * bed.getGridDimX())/2f;
                break;
            case DOWN:
                // Rotate and translate downward if needed
                obs.setAngle((float) Math.PI); // 180 degrees
                offsetX = 1f*gardenTileWidth - gardenTileWidth * bed.getGridDimX() * 0.5f;
                offsetY = 1f*gardenTileHeight - gardenTileHeight * bed.getGridDimY() * 0.5f;
                break;
            case RIGHT:
                // Rotate and translate rightward if needed
                obs.setAngle((float) (3 * Math.PI / 2)); // 270 degrees
                obs.setDimension((gardenTileHeight * bed.getGridDimX()) / PHYSICS_SCALE,
                    (gardenTileWidth * bed.getGridDimY()) / PHYSICS_SCALE);
                offsetX = (gardenTileWidth * bed.getGridDimY())/2f;
                offsetY = 1f*gardenTileHeight - gardenTileHeight * bed.getGridDimX() * 0.5f;
                break;
        }
        obs.setPosition((worldPos.x + offsetX)/PHYSICS_SCALE, (worldPos.y + offsetY)/PHYSICS_SCALE);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        ObstacleSprite bedSprite = new ObstacleSprite(obs);
        gardenBedSprites.put(id, bedSprite);
        gardenTileObjectSprites.put(bedSprite, bed);
        bedSprite.getObstacle().activatePhysics(physicsWorld);
        bedSprite.getObstacle().getBody().getFixtureList().first().setUserData(bed);
    }




}
