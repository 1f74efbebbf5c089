/*
 * Models the controllable character: it tracks position, facing and a state machine (idle, playing
 * an instrument, walking, sprinting, exhausted, slipping, pollinating), drives a sprint meter, and
 * draws the matching animation frame, a radial sprint gauge and a held dragonfruit. The
 * constructor loads and slices every sprite sheet once; after that the caller is expected to run
 * update(input, delta) and then draw(batch) each frame, because draw only reads the timers and
 * flags that update advanced. Position is not moved here: update derives dx and dy from input only
 * to choose states and walk direction, and the caller places the player through setPosition. The
 * held item name, set through setItemHolding, gates pollinating and the dragonfruit drawing, and
 * setSlippable decides whether running out of sprint leads to SLIPPING or EXHAUSTED.
 */
package io.github.cydera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;

import io.github.cydera.Inventory.InventoryController;

import java.util.Objects;

public class Player {

    //player states
    public static enum PlayerState {
        /**
         * EXHAUSTED lasts a single update before turning into IDLE, and IDLE_PLAYING and
         * POLLINATING are only entered from IDLE inside update.
         */
        IDLE, IDLE_PLAYING, WALKING, SPRINTING, EXHAUSTED, SLIPPING, POLLINATING,
    }

    /**
     * Spawn coordinates, used only by the constructor to seed x and y.
     */
    public final float initialXPos = 1090;
    public final float initialYPos = 620;

    // textures
    private Texture texture;
    private Texture sprintBarFill;
    private Texture sprintBarEmpty;
    private Texture walkLRSheet;
    private Texture walkDownSheet;
    private Texture walkUpSheet;
    private Texture idle1Sheet;
    private Texture idle2Sheet;
    private Texture idle3Sheet;
    private Texture musicIdleSheet;

    private Texture pollination1Sheet;
    private Texture pollination2Sheet;
    private Texture pollination3Sheet;

    private Texture dragonfruitSheet;

    private Texture dragonfruitCatchSheet;
    private Animation<TextureRegion> dragonfruitCatchAnimation;


    // animations
    // Declare a Texture Animation object allowing reference to it inside the draw method
    private Animation<TextureRegion> dragonfruitAnimation;
    private Animation<TextureRegion> walkLRAnimation;
    private Animation<TextureRegion> walkDownAnimation;
    private Animation<TextureRegion> walkUpAnimation;
    private Animation<TextureRegion> alchieIdle1Animation;
    private Animation<TextureRegion> alchieIdle2Animation;
    private Animation<TextureRegion> alchieIdle3Animation;
    private Animation<TextureRegion> musicIdleAnimation;

    private Animation<TextureRegion> pollination1Animation;
    private Animation<TextureRegion> pollination2Animation;
    private Animation<TextureRegion> pollination3Animation;

    private Texture fallSheet;
    private Animation<TextureRegion> fallAnimation;

    private AssetDirectoryBW assets;

    private float x;
    private float y;
    /**
     * Per-frame input displacement; only its sign and zero test are used (moving flag, up or down
     * sheet), never added to x or y.
     */
    private float dx;
    private float dy;
    private float width;
    private float height;
    
    private float speed = 80f; // Adjust this to change player movement speed
    /**
     * sprintSpeed and movementForce are only exposed through getters; update scales input by speed
     * in every state.
     */
    private float sprintSpeed = 300f;
    private float movementForce = 100f;

    private Array<SoundEffect> soundEffectArray = new Array<SoundEffect>();
    
    // sound
    public SoundEffect alchieWalk; // Made public HACK
    /**
     * Handle of the looping walk sound, or -1 when none is playing; WALKING starts it once and
     * IDLE or SLIPPING stop it and reset this to -1.
     */
    private long walking = -1;
    
    // inventory
    private InventoryController inventory;
    
     // A variable for tracking elapsed time for the animation
    private float stateTimeWalk;
    /**
     * Time spent in SLIPPING, used to index the fall animation; update resets it to 0 in every
     * other state.
     */
    private float stateTimeFall;
    private float stateTimeDragonfruit;

    /**
     * Only read through getSlideFromSlipTime; nothing in this class compares slipTimeTracker with
     * it.
     */
    private static float slideFromSlipTime = 0.5f;
    private float slipTimeTracker = 0f;

    private boolean moving;
    private boolean facingLeft = true;
    
    
    
    //states
    private PlayerState currPlayerState;
    

    /**
     * With these rates a full meter lasts 100 / 20 = 5 s of sprinting (2.5 s when slippable) and
     * refills from 0 in 100 / 10 = 10 s.
     */
    private float maxSprintVal = 100f;
    private float sprintVal = maxSprintVal;
    private float sprintRegenRate = 10f;
    private float sprintConsumeRate = 20f;
    /**
     * Cleared when EXHAUSTED is handled and set again by updateSprint only once sprintVal is back
     * at the maximum, so after exhaustion the meter must refill completely before sprinting is
     * possible.
     */
    private boolean sprintable = true;
    private boolean slippable = false;

    /**
     * Added to the drawn height in IDLE and sign-flipped every 0.5 s, giving a 1 pixel breathing
     * bob.
     */
    private float idleHeightOffset = 1f;
    private float idleOffsetTimeAcc = 0f;
    /**
     * Idle clock: counts time in IDLE to trigger IDLE_PLAYING at 4.5 s and then serves as the time
     * base for the three instrument animations.
     */
    private float idleTimeAcc = 0f;
    private final float idleTimeForAnim = 5f;
    private final float timeForAnimTransition = 0.5f;
    /**
     * True while the instrument put-away animation runs; timeStamp then holds the idleTimeAcc
     * value at which it started.
     */
    private boolean isPuttingAwayInstrument = false;

    private float pollinationTimeAcc = 0f;
    /**
     * First 0.16 s of POLLINATING shows the raise animation, and a put-away of the same length
     * precedes the return to IDLE.
     */
    private final float timeForPollinationAnimTransition = 0.16f;
    /**
     * POLLINATING starts its put-away once this long passes with no fresh pollinate press; it is
     * also the loop length of the main pollination animation.
     */
    private final float timeToSwitchOffPollination = 0.8f;
    private float timeSinceLastPollinate = 0f;
    private boolean isPuttingAwayPollination = false;

    /**
     * Start time of whichever put-away animation is running; shared by IDLE_PLAYING (in
     * idleTimeAcc units) and POLLINATING (in pollinationTimeAcc units), which cannot be active
     * together.
     */
    private float timeStamp;

    /**
     * Length of the catch animation drawn after a toss starts; the flying dragonfruit is drawn
     * only after it has passed.
     */
    private float dragonFruitTossTime = 0.25f;
    private float dragonFruitTossTimeAcc = 0f;
    private boolean tossingDragonFruit = false;
    /**
     * Marks that a stop of IDLE_PLAYING is already under way, so repeated stopIdlePlaying calls do
     * not reset the idle clock again.
     */
    private boolean stoppingIdlePlaying;
    
    /**
     * Name of the held item, or null; compared with Objects.equals against "pollination" and
     * "flamethrower", so null simply matches neither.
     */
    private String itemHolding = null;


    /**
     * Returns the live list, which the constructor fills with only the walk sound.
     */
    public Array<SoundEffect> getSoundEffectArray() {
        return soundEffectArray;
    }


    // Constructor
    public Player(AssetDirectoryBW assets, JsonValue itemsJSON, JsonValue constants) {
        // Every asset is fetched by key from the asset directory; a missing key or a sheet
        // narrower than its column count would fail here, before any state is set.
        this.assets = assets;
        this.texture = assets.getEntry("alchie", Texture.class);
        this.sprintBarFill = assets.getEntry("sprintBarFill", Texture.class);
        this.sprintBarEmpty = assets.getEntry("sprintBarEmpty", Texture.class);

        // Nearest filtering keeps the small gauge textures sharp when scaled to 30 pixels.
        sprintBarFill.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        sprintBarEmpty.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);


        this.x = initialXPos;
        this.y = initialYPos;
        // Default draw size is the base texture size; setSize can replace it, and every animation
        // frame is stretched to it.
        this.width = texture.getWidth();
        this.height = texture.getHeight();
        inventory = new InventoryController(itemsJSON, assets, constants);


        // load textures from asset manager
        walkLRSheet = assets.getEntry("alchieWalkLR", Texture.class);
        walkDownSheet = assets.getEntry("alchieWalkDown", Texture.class);
        walkUpSheet = assets.getEntry("alchieWalkUp", Texture.class);

        // All sheets are single-row strips; FRAME_COLS is reused and reassigned further down for
        // the fall, dragonfruit and catch sheets.
        int FRAME_COLS = 12;
        int FRAME_ROWS = 1;

        // Frame width is the sheet width divided by the column count using integer division, so
        // any remainder pixels on the right are dropped.
        TextureRegion[][] tmp1 = TextureRegion.split(walkLRSheet,
                walkLRSheet.getWidth() / FRAME_COLS,
                walkLRSheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] tmp2 = TextureRegion.split(walkDownSheet,
                walkDownSheet.getWidth() / FRAME_COLS,
                walkDownSheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] tmp3 = TextureRegion.split(walkUpSheet,
                walkUpSheet.getWidth() / FRAME_COLS,
                walkUpSheet.getHeight() / FRAME_ROWS);


        TextureRegion[] frames1 = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        TextureRegion[] frames2 = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        TextureRegion[] frames3 = new TextureRegion[FRAME_COLS * FRAME_ROWS];

        int index = 0;

        // Flattens the one-row grid into arrays ordered left to right; the three walk sheets share
        // this loop because they have the same 12 columns.
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < FRAME_COLS; col++) {
                frames1[index] = tmp1[row][col];
                frames2[index] = tmp2[row][col];
                frames3[index] = tmp3[row][col];
                index++;
            }
        }

        // Initialize the Animation with the frame interval and array of frames
        walkLRAnimation = new Animation<TextureRegion>(0.1f, frames1);
        // Twelve frames at 0.1 s give a 1.2 s walk loop; the looping mode keeps stateTimeWalk
        // valid however long the player walks.
        walkLRAnimation.setPlayMode(Animation.PlayMode.LOOP);
        walkDownAnimation = new Animation<TextureRegion>(0.1f, frames2);
        walkDownAnimation.setPlayMode(Animation.PlayMode.LOOP);  // Set the play mode to loop
        walkUpAnimation = new Animation<TextureRegion>(0.1f, frames3);
        walkUpAnimation.setPlayMode(Animation.PlayMode.LOOP);  // Set the play mode to loop


        stateTimeWalk = 0f;
        
        // load sound
        alchieWalk = assets.getEntry("alchieWalk", SoundEffect.class);
        soundEffectArray.add(alchieWalk);

        fallSheet = assets.getEntry("alchieFall", Texture.class);
        FRAME_COLS = 18;
        FRAME_ROWS = 1;
        // Split the sprite sheet into frames
        TextureRegion[][] textureSplit_tmp = TextureRegion.split(fallSheet,
                fallSheet.getWidth() / FRAME_COLS,
                fallSheet.getHeight() / FRAME_ROWS);
        TextureRegion[] frames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < FRAME_COLS; col++) {
                frames[index++] = textureSplit_tmp[row][col];
            }
        }

        // Initialize the Animation with the frame interval and array of frames
        fallAnimation = new Animation<TextureRegion>((float) ((0.2 * maxSprintVal /
                sprintRegenRate) / FRAME_COLS), frames);
        // Frame time is (0.2 × 100 / 10) / 18 ≈ 0.111 s, so the 18 frames last 2 s, exactly the
        // time sprint needs to refill from 0 to the 20% that ends SLIPPING; the frames are
        // mirrored once here, in place, since the regions are the ones stored in the animation.
        for (TextureRegion frame : fallAnimation.getKeyFrames()) {
            frame.flip(true, false);
        }


        //IDLE animation:
        idle1Sheet = assets.getEntry("alchieIdle1", Texture.class);
        idle2Sheet = assets.getEntry("alchieIdle2", Texture.class);
        idle3Sheet = assets.getEntry("alchieIdle3", Texture.class);
        musicIdleSheet = assets.getEntry("musicIdle", Texture.class);

        // Sheets 1 and 3 have 7 columns and sheet 2 and the music overlay have 9; FRAME_ROWS is
        // still 1 from the fall sheet.
        int idleFrameCols = 7;
        int idle2FrameCols = 9;

        TextureRegion[][] idleTmp1 = TextureRegion.split(idle1Sheet,
                idle1Sheet.getWidth() / idleFrameCols,
                idle1Sheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] idleTmp2 = TextureRegion.split(idle2Sheet,
                idle2Sheet.getWidth() / idle2FrameCols,
                idle2Sheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] idleTmp3 = TextureRegion.split(idle3Sheet,
                idle3Sheet.getWidth() / idleFrameCols,
                idle3Sheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] musicTmp = TextureRegion.split(musicIdleSheet,
                musicIdleSheet.getWidth() / idle2FrameCols,
                musicIdleSheet.getHeight() / FRAME_ROWS);


        TextureRegion[] idleFrames1 = new TextureRegion[idleFrameCols * FRAME_ROWS];
        TextureRegion[] idleFrames2 = new TextureRegion[idle2FrameCols * FRAME_ROWS];
        TextureRegion[] idleFrames3 = new TextureRegion[idleFrameCols * FRAME_ROWS];
        TextureRegion[] musicIdleFrames = new TextureRegion[idle2FrameCols*FRAME_ROWS];

        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < idleFrameCols; col++) {
                idleFrames1[index++] = idleTmp1[row][col];
            }
        }
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < idle2FrameCols; col++) {
                idleFrames2[index++] = idleTmp2[row][col];
            }
        }
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < idleFrameCols; col++) {
                idleFrames3[index++] = idleTmp3[row][col];
            }
        }
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < idle2FrameCols; col++) {
                musicIdleFrames[index++] = musicTmp[row][col];
            }
        }
        // Seven frames over 0.5 s, played once; the default NORMAL mode holds the last frame if
        // time runs past the end, and the same applies to the put-away animation below.
        alchieIdle1Animation =
                new Animation<TextureRegion>(timeForAnimTransition/idleFrameCols, idleFrames1);
        // Nine frames over 0.8 s, looped for as long as the instrument is played.
        alchieIdle2Animation =
                new Animation<TextureRegion>(0.8f/idle2FrameCols,
                        idleFrames2);
        alchieIdle2Animation.setPlayMode(Animation.PlayMode.LOOP);  // Set the play mode to loop
        alchieIdle3Animation =
                new Animation<TextureRegion>(timeForAnimTransition/idleFrameCols, idleFrames3);

        // Uses the same timing and time offset as the playing animation so the overlay stays in
        // step with the body frames.
        musicIdleAnimation=new Animation<TextureRegion>(0.8f/idle2FrameCols,
                musicIdleFrames);
        musicIdleAnimation.setPlayMode(Animation.PlayMode.LOOP);

        //POLLINATION animation
        pollination1Sheet = assets.getEntry("alchiePollinate1", Texture.class);
        pollination2Sheet = assets.getEntry("alchiePollinate2", Texture.class);
        pollination3Sheet = assets.getEntry("alchiePollinate3", Texture.class);

        // Raise and put-away sheets have 2 columns, the looping sheet 11.
        int pollinationFrameCols = 2;
        int pollination3FrameCols = 11;

        TextureRegion[][] pollinationTmp1 = TextureRegion.split(pollination1Sheet,
                pollination1Sheet.getWidth() / pollinationFrameCols,
                pollination1Sheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] pollinationTmp2 = TextureRegion.split(pollination2Sheet,
                pollination2Sheet.getWidth() / pollinationFrameCols,
                pollination2Sheet.getHeight() / FRAME_ROWS);
        TextureRegion[][] pollinationTmp3 = TextureRegion.split(pollination3Sheet,
                pollination3Sheet.getWidth() / pollination3FrameCols,
                pollination3Sheet.getHeight() / FRAME_ROWS);


        TextureRegion[] pollinationFrames1 = new TextureRegion[pollinationFrameCols * FRAME_ROWS];
        TextureRegion[] pollinationFrames2 = new TextureRegion[pollinationFrameCols * FRAME_ROWS];
        TextureRegion[] pollinationFrames3 = new TextureRegion[pollination3FrameCols * FRAME_ROWS];

        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < pollinationFrameCols; col++) {
                pollinationFrames1[index++] = pollinationTmp1[row][col];
            }
        }
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < pollinationFrameCols; col++) {
                pollinationFrames2[index++] = pollinationTmp2[row][col];
            }
        }
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < pollination3FrameCols; col++) {
                pollinationFrames3[index++] = pollinationTmp3[row][col];
            }
        }
        // Two frames over 0.16 s: 0.08 s each, matching the length of the raise phase in draw.
        pollination1Animation =
                new Animation<TextureRegion>(timeForPollinationAnimTransition/pollinationFrameCols, pollinationFrames1);
        pollination2Animation =
                new Animation<TextureRegion>(timeForPollinationAnimTransition/pollinationFrameCols,
                        pollinationFrames2);
        // Eleven frames over 0.8 s ≈ 0.073 s each, looped while pollinating continues.
        pollination3Animation =
                new Animation<TextureRegion>(timeToSwitchOffPollination/pollination3FrameCols, pollinationFrames3);
        pollination3Animation.setPlayMode(Animation.PlayMode.LOOP);



        // DRAGONFRUIT animation
        dragonfruitSheet = assets.getEntry("dragonfruitFlying",Texture.class);
        // FRAME_ROWS is still 1, so only the column count changes for the dragonfruit sheets.
        FRAME_COLS = 4;
        TextureRegion[][] dragonfruitTmp = TextureRegion.split(dragonfruitSheet,
                dragonfruitSheet.getWidth() / FRAME_COLS,
                dragonfruitSheet.getHeight() / FRAME_ROWS);
        TextureRegion[] dragonfruitFrames =new TextureRegion[FRAME_COLS * FRAME_ROWS];
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < FRAME_COLS; col++) {
                dragonfruitFrames[index++] = dragonfruitTmp[row][col];
            }
        }
        // Four frames over 0.8 s, looped on stateTimeDragonfruit, which update advances every
        // frame.
        dragonfruitAnimation =
                new Animation<TextureRegion>(0.8f/FRAME_COLS, dragonfruitFrames);
        dragonfruitAnimation.setPlayMode(Animation.PlayMode.LOOP);


        //DRAGONFRUIT CATCH animation:
        dragonfruitCatchSheet = assets.getEntry("dragonfruitCatch",Texture.class);
        FRAME_COLS = 3;

        TextureRegion[][] dragonfruitCatchTmp = TextureRegion.split(dragonfruitCatchSheet,
                dragonfruitCatchSheet.getWidth() / FRAME_COLS,
                dragonfruitCatchSheet.getHeight() / FRAME_ROWS);
        TextureRegion[] dragonfruitCatchFrames =new TextureRegion[FRAME_COLS * FRAME_ROWS];
        index = 0;
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int col = 0; col < FRAME_COLS; col++) {
                dragonfruitCatchFrames[index++] = dragonfruitCatchTmp[row][col];
            }
        }
        // Three frames over 0.25 s; one loop exactly fills the toss window during which draw shows
        // it.
        dragonfruitCatchAnimation =
                new Animation<TextureRegion>(dragonFruitTossTime/FRAME_COLS, dragonfruitCatchFrames);
        dragonfruitCatchAnimation.setPlayMode(Animation.PlayMode.LOOP);

        //initalize player STATE
        currPlayerState = PlayerState.IDLE;

    }

    /**
     * Returns the controller built in the constructor from the items data, assets and constants.
     */
    public InventoryController getInventory() {
        return inventory;
    }

    public boolean getFacingLeft() { return facingLeft; }
    public float getSpeed() { return speed; }
    public float getSprintSpeed() { return sprintSpeed; }
    public PlayerState getCurrPlayerState() { return currPlayerState; }
    public float getSprintVal() { return sprintVal; }
    public float getMovementForce() { return movementForce; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /**
     * Fraction in 0..1 used to size the radial gauge; 100 is the maximum, so 40 gives 0.4.
     */
    public float getSprintPercentage() { return sprintVal/maxSprintVal; }
    public boolean getSprintable() { return sprintable; }
    public float getSlideFromSlipTime() {return slideFromSlipTime;}
    public float getSlipTimeTracker() { return slipTimeTracker; }


    //state switches
    public void switchPlayerState(PlayerState state) {
        // Sets the state only; timers and put-away flags are left as they are, so callers outside
        // update must reset them themselves, as sendToSlippingState does.
        currPlayerState = state;
    }

    /**
     * Overrides the texture-derived size; it affects drawing and the gauge position, not the
     * sprite sheets.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setSprintable(boolean sprintable) { this.sprintable = sprintable; }
    public void setSlippable(boolean slippable) { this.slippable = slippable; }

    /**
     * Forces SLIPPING from any state; emptying the meter makes recovery take the full 2 s before
     * sprint reaches 20%, and the instrument flags are cleared because this leaves IDLE_PLAYING
     * without going through update.
     */
    public void sendToSlippingState() {
        slipTimeTracker = 0;
        sprintVal = 0;
        isPuttingAwayInstrument = false;
        stoppingIdlePlaying = false;
        switchPlayerState(PlayerState.SLIPPING);
    }

    /**
     * In IDLE_PLAYING the first call restarts the idle clock at 0 and sets timeStamp to 0, so the
     * put-away plays from its first frame and update returns to IDLE 0.5 s later; if movement
     * already began the put-away, the flags keep it from restarting. In any other state it only
     * restarts the idle clock, postponing the next instrument idle by another 4.5 s.
     */
    public void stopIdlePlaying() {
        if (currPlayerState == PlayerState.IDLE_PLAYING) {
            if (!stoppingIdlePlaying) {idleTimeAcc = 0;}
            stoppingIdlePlaying = true;
            if (!isPuttingAwayInstrument){
                isPuttingAwayInstrument = true;
                timeStamp = 0;
            }
        } else {
            idleTimeAcc = 0;
        }
    }

    public void updateSprint(float dt) {
        // Re-enabling happens at the top, so a meter that reached full during the previous call
        // unlocks sprinting now.
        if (sprintVal >= maxSprintVal) {
            sprintable = true;
        }

        if (currPlayerState == PlayerState.SPRINTING) {
            // sprint drains twice as fast when slippable
            float rainFactor = 1;
            if (slippable) { rainFactor = 2; }
            // Example: with dt = 0.016 and slippable, 100 - 2 × 20 × 0.016 = 99.36; the clamp
            // keeps the value from going below 0, which the SPRINTING case tests for.
            sprintVal = Math.max(0, sprintVal - rainFactor * sprintConsumeRate * dt);

        } else {
            // Regeneration also runs in SLIPPING and EXHAUSTED, which is how slipping ends; the
            // value is capped at 100.
            sprintVal = Math.min(sprintVal + sprintRegenRate * dt, maxSprintVal);
        }
    }


    /**
     * Advances animation timers and the player state machine, then updates the sprint meter.
     */
    public void update(InputController input, float delta) {
        // Magnitudes depend on the input axes; only whether they are zero or their sign matters
        // below.
        dx = input.getHorizontal() * speed * delta;
        dy = input.getVertical() * speed * delta;
        // Walk time restarts at 0 whenever input stops, so walking resumes from the first frame.
        moving = (dx != 0 || dy != 0);
        if (moving) {
            stateTimeWalk += delta;
        } else {
            stateTimeWalk = 0;
        }
        // The fall clock runs only while slipping, so each slip starts the fall animation from its
        // first frame.
        if (currPlayerState == PlayerState.SLIPPING) {
            stateTimeFall += delta;
        } else {
            stateTimeFall = 0;
        }
        // Facing is frozen while slipping; zero horizontal input keeps the last facing in other
        // states.
        if (currPlayerState != PlayerState.SLIPPING) {
            if (input.getHorizontal() < 0)
                facingLeft = true;
            else if (input.getHorizontal() > 0)
                facingLeft = false;
        }

        // These three clocks advance every frame regardless of state; the toss clock is restarted
        // by setTossingDragonfruit.
        idleOffsetTimeAcc += delta;
        stateTimeDragonfruit += delta;
        dragonFruitTossTimeAcc += delta;

        //State switches
        switch (currPlayerState) {
            // IDLE stops any walk sound, then checks movement first, pollinating second and the
            // idle timeout last, so moving always wins over the other two.
            case IDLE:
                idleTimeAcc += delta;
                if(walking != -1) {
                    alchieWalk.stop();
                    walking = -1;
                }
                if (moving) {
                    switchPlayerState(PlayerState.WALKING);
                } else if (input.isPressedPollinate() &&
                        Objects.equals(itemHolding, "pollination")) {
                    // Both pollination clocks restart so draw begins with the raise animation and
                    // the inactivity timeout counts from this press.
                    pollinationTimeAcc = 0f;
                    timeSinceLastPollinate = 0f;
                    switchPlayerState(PlayerState.POLLINATING);
                } else if (idleTimeAcc >= idleTimeForAnim - timeForAnimTransition) {
                    // Switches at 5 - 0.5 = 4.5 s, leaving half a second for the raise animation
                    // before the looped play begins at 5 s in draw.
                    switchPlayerState(PlayerState.IDLE_PLAYING);
                }
                break;

            case IDLE_PLAYING:
                idleTimeAcc += delta;
                // Movement starts the put-away at the current idle time; the player stays in
                // IDLE_PLAYING for the 0.5 s it lasts and only then returns to IDLE.
                if(moving && ! isPuttingAwayInstrument) {
                    isPuttingAwayInstrument = true;
                    timeStamp = idleTimeAcc;
                    stoppingIdlePlaying = true;
                }
                // Leaving IDLE_PLAYING clears both stop flags and the idle clock. Leaving one
                // set would send the next IDLE_PLAYING straight into put-away.
                if(isPuttingAwayInstrument && idleTimeAcc >= timeStamp + timeForAnimTransition){
                    switchPlayerState(PlayerState.IDLE);
                    isPuttingAwayInstrument = false;
                    idleTimeAcc = 0;
                    stoppingIdlePlaying = false;
                }
                break;

            case WALKING:
                // Sound starts once per walking stretch and keeps looping through SPRINTING; it is
                // stopped only when IDLE or SLIPPING is handled.
                if(walking == -1) {
                    walking = AudioController.playSound(alchieWalk, 1.0f);
                    alchieWalk.setLooping(walking, true);
                }
                // Stopping resets the idle clock so the 4.5 s countdown to the instrument starts
                // fresh.
                if (!moving) {
                    switchPlayerState(PlayerState.IDLE);
                    idleTimeAcc = 0;
                } else if (input.getIsPressingSprint() && sprintable) {
                    // Requires sprintable, so after exhaustion holding sprint has no effect until
                    // the meter is full again.
                    switchPlayerState(PlayerState.SPRINTING);
                }
                break;

            case SPRINTING:
                // An empty meter leads to SLIPPING when slippable, otherwise to EXHAUSTED; these
                // checks come before the input checks so running out always ends sprinting.
                if (sprintVal <= 0 && slippable) { // check slip condition
                    slipTimeTracker = 0;
                    switchPlayerState(PlayerState.SLIPPING);
                } else if (sprintVal <= 0) { // if exhaustion...
                    switchPlayerState(PlayerState.EXHAUSTED);
                } else if (!input.getIsPressingSprint() && moving) {
                    switchPlayerState(PlayerState.WALKING);
                } else if (!moving) {
                    switchPlayerState(PlayerState.IDLE);
                    idleTimeAcc = 0;
                }
                break;

            // Lasts one update: it locks sprinting and hands over to IDLE with a fresh idle clock.
            case EXHAUSTED:
                setSprintable(false);
                switchPlayerState(PlayerState.IDLE);
                idleTimeAcc = 0;
                break;

            case SLIPPING:
                if(walking != -1) {
                    alchieWalk.stop();
                    walking = -1;
                }
                // Leaves once sprint regenerates to 20; from the 0 set on entry that takes 20 / 10
                // = 2 s.
                slipTimeTracker += delta;
                if (sprintVal >= maxSprintVal * 0.2) { // if you can get out
                    switchPlayerState(PlayerState.EXHAUSTED);
                }
                break;
            case POLLINATING:
                pollinationTimeAcc += delta;
                timeSinceLastPollinate += delta;
                // Each new press while the tool is held restarts the 0.8 s inactivity timer,
                // unless put-away has already begun.
                if(input.isPressedPollinate() && Objects.equals(itemHolding, "pollination")
                        && !isPuttingAwayPollination){
                    timeSinceLastPollinate = 0f;
                }
                // Movement or 0.8 s without a press starts the put-away once, recording its start
                // time in timeStamp.
                if (moving || timeSinceLastPollinate> timeToSwitchOffPollination){
                    if(!isPuttingAwayPollination) {
                        isPuttingAwayPollination = true;
                        timeStamp = pollinationTimeAcc;
                    }
                }

                // After 0.16 s of put-away the player returns to IDLE; the idle clock is not reset
                // here.
                if(isPuttingAwayPollination && pollinationTimeAcc >= timeStamp +
                        timeForPollinationAnimTransition){
                    switchPlayerState(PlayerState.IDLE);
                    isPuttingAwayPollination = false;
                }
        }
        
        // Runs after the state switch, so a frame that just entered SPRINTING already drains the
        // meter.
        updateSprint(delta);
    }

    /**
     * Picks one body frame by priority (slipping, instrument, pollinating, walking up or down,
     * else the side walk frame), lets a dragonfruit catch override it, draws it mirrored when
     * facing left, then draws the gauge and the held fruit on top.
     */
    public void draw(SpriteBatch batch) {

        // Default side walk frame; with stateTimeWalk at 0 when still, this is the first frame,
        // used as the standing pose.
        TextureRegion frame = walkLRAnimation.getKeyFrame(stateTimeWalk);
        TextureRegion musicForIdle = null;

        //IDLE animation
        if (currPlayerState == PlayerState.SLIPPING) {
            frame =fallAnimation.getKeyFrame(stateTimeFall);
        }else if(currPlayerState == PlayerState.IDLE_PLAYING){

            // Put-away time is measured from timeStamp; when stopIdlePlaying set both to 0 this
            // plays from the start.
            if(isPuttingAwayInstrument && idleTimeAcc >= timeStamp){
                frame = alchieIdle3Animation.getKeyFrame(idleTimeAcc - timeStamp);
            }
            else if (idleTimeAcc>=idleTimeForAnim) {
                // Play loops from 5 s on; example: at idleTimeAcc 5.4 both animations are 0.4 s
                // in.
                frame = alchieIdle2Animation.getKeyFrame(idleTimeAcc - idleTimeForAnim);
                musicForIdle = musicIdleAnimation.getKeyFrame(idleTimeAcc-idleTimeForAnim);
            }else {
                // Raise phase covers 4.5 to 5 s, so the animation time runs from 0 to 0.5.
                frame = alchieIdle1Animation.getKeyFrame(idleTimeAcc - (idleTimeForAnim - timeForAnimTransition));
            }
        }
        else if(currPlayerState == PlayerState.POLLINATING){

            // Put-away has priority; otherwise the first 0.16 s show the raise and later times the
            // loop, offset so it starts at its first frame.
            if(isPuttingAwayPollination && pollinationTimeAcc >= timeStamp) {
                frame = pollination2Animation.getKeyFrame(pollinationTimeAcc - timeStamp);
            }else if(pollinationTimeAcc>=timeForPollinationAnimTransition){
                frame = pollination3Animation.getKeyFrame(pollinationTimeAcc -
                        timeForPollinationAnimTransition);
            } else {
                frame = pollination1Animation.getKeyFrame(pollinationTimeAcc);
            }
        }else if (dy > 0) {
            // Vertical sheets take priority over the side sheet whenever dy is nonzero, including
            // diagonal movement.
            frame = walkUpAnimation.getKeyFrame(stateTimeWalk);
        } else if (dy < 0) {
            frame = walkDownAnimation.getKeyFrame(stateTimeWalk);
        }

        //toss dragonfruit animation
        if (Objects.equals(itemHolding, "flamethrower") && currPlayerState != PlayerState.IDLE_PLAYING
                && currPlayerState != PlayerState.SLIPPING && dragonFruitTossTimeAcc < dragonFruitTossTime &&tossingDragonFruit){
            // During the first 0.25 s after a toss starts, the catch animation replaces whatever
            // body frame was chosen.
            frame = dragonfruitCatchAnimation.getKeyFrame(dragonFruitTossTimeAcc);
        }

        if(currPlayerState == PlayerState.IDLE){
            // The bob timer runs in update in every state, so the first IDLE draw after a long
            // time in other states flips the offset at once.
            if(idleOffsetTimeAcc >= 0.5f){
                idleHeightOffset = - idleHeightOffset;
                idleOffsetTimeAcc = 0;
            }
            
            // A negative width drawn from x + width mirrors the frame in place; every body frame
            // is raised by 2 pixels.
            if (facingLeft)
                batch.draw(frame, x + width, y + 2, -width, height + idleHeightOffset);
            else
                batch.draw(frame, x, y + 2, width, height + idleHeightOffset);
        }else {
            if (facingLeft) {
                batch.draw(frame, x + width, y + 2, -width, height);
                if (currPlayerState == PlayerState.IDLE_PLAYING && musicForIdle != null) {
                    // The music overlay is not mirrored; it is shifted left of the body frame instead.
                    batch.draw(musicForIdle, x - musicForIdle.getRegionWidth() / 9f - 30, y + 2, width
                            , height);
                }
            } else {
                batch.draw(frame, x, y + 2, width, height);
                if (currPlayerState == PlayerState.IDLE_PLAYING && musicForIdle != null) {
                    batch.draw(musicForIdle, x, y + 2, width
                            , height);
                }
            }
        }

        // draw sprint meter
        float sprintBarWidth = sprintBarFill.getWidth();
        // Source size of the gauge texture; the whole texture is drawn into a 30 × 30 on-screen
        // square.
        float sprintBarHeight = sprintBarFill.getHeight();
        float sprintBarWidthPixels = 30;
        float sprintBarHeightPixels = 30;
        // Gauge sits 70% across and 70% up the sprite's box measured from its lower-left corner.
        float sprintBarX = x + width*0.7f;
        float sprintBarY = y + height*0.7f;
        // Hidden only when the meter is full and the player is not sprinting.
        if (currPlayerState == PlayerState.SPRINTING || sprintVal < maxSprintVal) {
            // Grey tint marks states where sprinting is unavailable; the batch colour is set back
            // to white after the gauge.
            if (!sprintable || currPlayerState == PlayerState.SLIPPING || currPlayerState == PlayerState.EXHAUSTED) {
                batch.setColor(0.5f, 0.5f, 0.5f, 1f);
            }

            // Two half-disc textures are rotated to build a radial meter: above 50% the right fill
            // turns from -90° at 100% to -270° at 50% (75% gives -180°); below 50% the left fill
            // turns from 90° at 50% to -90° at 0% (25% gives 0°).
            float sprintPercentage = getSprintPercentage();
            // First half of timer
            if (sprintPercentage >= 0.5f) {
                // Fixed fill half at 90°, then the empty half at -90°, then the rotating fill
                // drawn last so it shows over the empty background.
                batch.draw(sprintBarFill, sprintBarX, sprintBarY, sprintBarX + sprintBarWidthPixels/2,
                        sprintBarY + sprintBarHeightPixels/2, sprintBarWidthPixels, sprintBarHeightPixels, 1, 1,
                        90, 0, 0, (int)sprintBarWidth, (int)sprintBarHeight, false, false);


//                Draw empty side for background while fill rotates
                batch.draw(sprintBarEmpty, sprintBarX, sprintBarY, sprintBarX + sprintBarWidthPixels/2,
                        sprintBarY + sprintBarHeightPixels/2, sprintBarWidthPixels, sprintBarHeightPixels, 1, 1,
                        -90, 0, 0, (int)sprintBarWidth, (int)sprintBarHeight, false, false);

//                 Draw right side fill for meter
                batch.draw(sprintBarFill, sprintBarX, sprintBarY, sprintBarX + sprintBarWidthPixels/2,
                        sprintBarY + sprintBarHeightPixels/2, sprintBarWidthPixels, sprintBarHeightPixels, 1, 1,
                        -(90 + 180 * ((1 - sprintPercentage) / 0.5f)), 0, 0, (int) sprintBarWidth, (int) sprintBarHeight, false, false);

            }
            // Last half of timer
            else {
//                Draw empty side for background
                batch.draw(sprintBarEmpty, sprintBarX, sprintBarY, sprintBarX + sprintBarWidthPixels/2,
                sprintBarY + sprintBarHeightPixels/2, sprintBarWidthPixels, sprintBarHeightPixels, 1, 1,
                    90, 0, 0, (int)sprintBarWidth, (int)sprintBarHeight, false, false);

//                Draw left side fill for meter
                batch.draw(sprintBarFill, sprintBarX, sprintBarY, sprintBarX + sprintBarWidthPixels/2,
                    sprintBarY + sprintBarHeightPixels/2, sprintBarWidthPixels, sprintBarHeightPixels, 1, 1,
                        90 - 180 * ((0.5f - sprintPercentage) / 0.5f), 0, 0, (int) sprintBarWidth, (int) sprintBarHeight, false, false);

//                Draw empty side for background while fill rotates
                batch.draw(sprintBarEmpty, sprintBarX, sprintBarY, sprintBarX + sprintBarWidthPixels/2,
                        sprintBarY + sprintBarHeightPixels/2, sprintBarWidthPixels, sprintBarHeightPixels, 1, 1,
                        -90, 0, 0, (int)sprintBarWidth, (int)sprintBarHeight, false, false);
            }
            // Restores the default tint so the grey does not carry into later draws on this batch.
            batch.setColor(Color.WHITE);
        }

        // The held fruit is shown only with the "flamethrower" item and not while playing the
        // instrument or slipping; it is placed 20 or 80 pixels right of x depending on facing and
        // 50 pixels up.
        if(Objects.equals(itemHolding, "flamethrower") && currPlayerState != PlayerState.IDLE_PLAYING
                && currPlayerState != PlayerState.SLIPPING){
            float posX;
            if (facingLeft) {
                posX = x + 20;
            } else {
                posX = x + 80;
            }
            float posY = y + 50;
            float itemWidth = 50;
            float itemHeight = 50;
            TextureRegion frameDG = dragonfruitAnimation.getKeyFrame(stateTimeDragonfruit);

            // The flying fruit appears only once the 0.25 s catch animation has finished and while
            // tossing remains true.
            if (dragonFruitTossTimeAcc >= dragonFruitTossTime && tossingDragonFruit){
                batch.draw(frameDG, posX, posY, itemWidth, itemHeight);
            }
        }
    }

    public void setTossingDragonfruit(boolean tossing) {
        // Only a false-to-true change restarts the toss clock, so calling this with true every
        // frame does not replay the catch animation.
        if (!tossingDragonFruit && tossing) { dragonFruitTossTimeAcc = 0f; }
        this.tossingDragonFruit = tossing;
    }

    public float getX() {
        return x;
    }


    public float getY() {
        return y;
    }


    /**
     * The only way x and y change after construction; update does not move the player.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Accepts null to mean no item; the string is matched exactly in update and draw.
     */
    public void setItemHolding(String itemName) {
        itemHolding = itemName;
    }
    
}
