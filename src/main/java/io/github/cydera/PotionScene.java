/*
 * Runs the potion-brewing screen: each render call runs update, which steps a Box2D world, applies
 * input and advances the stirring animation, then draw, which paints the scene in layers. Items
 * dragged out of the inventory and released off the potion panel become physics circles that are
 * thrown, and the contact listener decides what touching the cauldron, the delivery spot or the
 * floor means. Each thrown body carries an Object array of item, throw ID and retrieval flag as
 * fixture user data, which beginContact, applyItemRetrievalMovement, draw and RingBuffer all read.
 * Bodies are queued in the ring buffer and destroyed in the next update after the step, never
 * inside contact callbacks. Scene switches and tutorial progress are exposed as flags that the
 * caller polls and resets.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.BoxObstacle;
import edu.cornell.gdiac.physics2.ObstacleSprite;
import edu.cornell.gdiac.physics2.WheelObstacle;

import io.github.cydera.Customer.CustomerController;
import io.github.cydera.Customer.CustomerModel;
import io.github.cydera.Inventory.InventoryController;
import io.github.cydera.Inventory.InventorySlot;
import io.github.cydera.Items.Fruit;
import io.github.cydera.Items.Item;
import io.github.cydera.Items.Potion;

/**
 * Acts as its own contact listener and button listener, so collisions and button names both feed
 * into the same potion, inventory and customer state.
 */
public class PotionScene extends ScreenAdapter implements ContactListener, ButtonListener {
    /**
     * A FitViewport over a fixed 1280x720 world keeps that aspect ratio, letterboxing the rest of
     * the window, and is used to turn screen mouse coordinates into world pixels and to size the
     * physics walls.
     */
    private Viewport viewport;
    private AssetDirectoryBW assets;
    private SpriteBatch batch;
    /**
     * Set when the player may leave; it stays true until whoever performs the switch calls
     * completeSwitchScene.
     */
    private boolean switchScene = false;

    // SPRITES AND FONTS
    private Sprite background;
    private Sprite cauldronSprite;
    private Sprite potionStatus;
    private Sprite potionInventorySprite;
    private Sprite potionBarOutline;
    private Sprite potionBarBackground;
    private Sprite potionBarLevelSprite;
    private Sprite atr1Icon;
    private Sprite atr2Icon;
    private Sprite atr3Icon;
    private Button exitButton;
    private Button brewButton;
    private Button deliverButton;
    private Sprite potionSprite;
    private Sprite customerNone;
    private final Texture mixingSheet;
    /**
     * Sound effects used while brewing, exposed through getSoundEffectArray; the button sound is
     * loaded but not added here.
     */
    private Array<SoundEffect> soundEffectArray = new Array<SoundEffect>();
    private SoundEffect mixingSound;
    /**
     * Playback ID of the looping stir sound, or -1 when it is not playing; update uses it to start
     * the loop once per stir and stop it once.
     */
    private long mixingId = -1;
    private BitmapFont font; // Font for drawing text
    private BitmapFont attrLvlfont;
    private final SoundEffect dropInCauldron;
    private SoundEffect potionBubbling;
    private SoundEffect normalButton;
    /**
     * Mouse position in world pixels, refreshed at the start of update so hover, drag and draw
     * logic all read the same value for the frame.
     */
    private Vector2 mousePos = new Vector2();

    // GAME LOGIC
    private InventoryController inventoryC;
    private CustomerController customerController;
    /**
     * Potion being filled in the cauldron; ingredients landing in the cauldron raise its three
     * attributes, and BREW moves it into the inventory.
     */
    private Potion currentPotion;
    /**
     * Number used in the next brewed potion's name, so the first one is called Potion 1.
     */
    private int potionNumber;
    private InputController input;
    private Player player;
    /**
     * Set by beginContact when an ingredient lands; update turns it into the MIXING state and
     * clears it when the stir ends.
     */
    private boolean isMixing = false;
    private Animation<TextureRegion> mixAnimation;
    /**
     * Seconds spent in the MIXING state, used both to pick the animation frame and to end the stir
     * after two loops.
     */
    private float stateTime;
    private AlchieState currAlchieState;
    private float mixing;

    /**
     * Applies a button by its name. During the tutorial the exit and deliver actions only act at
     * the stages the tutorial expects, and stage checks raise advanceTutorialStage for the caller
     * to consume.
     */
    @Override
    public void onButtonPressed(String name) {
        switch (name) {
            case "EXIT":
                Gdx.app.log("CASE EXIT", "Pressed EXIT");
                AudioController.playSound(normalButton, 0.5f);
                if (isTutorial) {
                    // Before stage 21 the exit request is ignored; at stage 21 exiting also
                    // completes that step, and after it exiting works as usual.
                    if (currTutorialStage < 21) {
                        // keep asking player to exit potion page
                    } else {
                        switchScene = true;
                        if (currTutorialStage == 21) advanceTutorialStage = true;
                    }
                } else {
                    // default: player can freely leave potion scene
                    switchScene = true;
                }
                break;
            case "BREW":
                Gdx.app.log("CASE BREW", "Pressed BREW");
                // The name is set before the add so the inventory receives a named potion;
                // potionNumber advances only when the add succeeds, so a refused brew reuses the
                // same number next time.
                String potionName = "Potion " + potionNumber;
                currentPotion.name = potionName;

                mixing = 50.0f;

                // When the add fails the cauldron keeps its contents, so the player can free a
                // slot and brew again.
                boolean addedPotion = inventoryC.add(currentPotion);

                if (addedPotion) {
                    potionNumber++;
                    AudioController.playSound(potionBubbling, 0.1f);
                    // The replacement is an empty potion with its own copy of the bottle sprite,
                    // so the next potion does not reuse the brewed potion's Sprite object.
                    currentPotion = new Potion(potionName, 0, 0, 0,
                            new Sprite(potionSprite));
                    // if the player is in the middle of tutorial and is to add to potion, advance stage
                    if (isTutorial && currTutorialStage == 17) advanceTutorialStage = true;
                }

                break;
            case "DELIVER":
                Gdx.app.log("CASE DELIVER", "Pressed DELIVER");
                // In the tutorial delivery is accepted only at stage 19; in every case it also
                // needs a potion already waiting on the delivery spot.
                if (isTutorial && currTutorialStage != 19) {
                    // keep asking player to deliver
                } else {
                    if (customerController.hasPotionToDeliver()) {
                        customerController.deliverOrder();
                        // if the player is in the middle of tutorial and is to deliver potion, advance stage
                        if (isTutorial && currTutorialStage == 19) advanceTutorialStage = true;
                    }
                }
            default:
                break;
        }
    }

    /**
     * Mixing state
     */
    public enum AlchieState {
        NOTMIXING,
        MIXING,
    }

    // tutorial control
    private boolean isTutorial = false;
    /**
     * Tutorial step set by the caller; this scene reacts at stages 12, 17, 19 and 21.
     */
    private int currTutorialStage = 0;
    /**
     * Raised when the player completes the current tutorial step; the caller reads it and resets
     * it through setAdvanceTutorialStage.
     */
    private boolean advanceTutorialStage = false;

    // global helper vector
    private Vector2 temp1 = new Vector2();
    /**
     * Scratch vectors reused across frames to avoid allocations; temp1 ends up holding the throw
     * velocity and temp2 a retrieval target.
     */
    private Vector2 temp2 = new Vector2();

    // Dragging and throwing
    private Vector2 prevMouse = new Vector2();

    // Box2D physics world
    private World physicsWorld;
    /**
     * Pixels per physics meter: pixel values are divided by 64 going into Box2D and multiplied
     * coming out, so the 1280-pixel-wide world is 20 meters across.
     */
    private static float PHYSICS_SCALE = 64f;

    // thrown items obstacle buffer
    private RingBuffer thrownItems;

    /**
     * Ring buffer implementation, for storing previously thrown ingredients incase they need to be retrieved
     */
    public static class RingBuffer {
        /**
         * Slots may hold null after a removal; the readers in this class skip nulls.
         */
        Array<ObstacleSprite> buffer;
        /**
         * Once the buffer is full, index of the oldest entry, which the next add overwrites; it
         * stays 0 until then.
         */
        int head = 0;
        int capacity;
        /**
         * Obstacles whose bodies must leave the physics world; update destroys them after the next
         * step and then clears this list.
         */
        Array<ObstacleSprite> toDestroy; //items that need to be cleared

        RingBuffer(int capacity) {
            this.capacity = capacity;
            this.buffer = new Array<>(capacity);
            this.toDestroy = new Array<>(capacity);
        }

        /**
         * Appends until capacity is reached, then overwrites the oldest slot and queues its
         * obstacle for destruction. With capacity 20, the 21st throw replaces index 0, queues the
         * first thrown body and moves head to 1.
         */
        void add(ObstacleSprite value) {
            if (buffer.size < capacity) buffer.add(value);
            else {
                if (buffer.get(this.head) != null) toDestroy.add(buffer.get(this.head));
                buffer.set(this.head, value);
                this.head = (this.head + 1) % this.buffer.size;
            }
        }

        /**
         * Closes the gap at idx by shifting each entry between head and idx one slot toward idx,
         * walking backwards and wrapping from 0 to capacity-1, then leaves null at head so the
         * next overwrite lands on the empty slot. For head 0 and idx 3, entries 0 to 2 move to 1
         * to 3 and slot 0 becomes null. This overload does not queue the removed obstacle for
         * destruction.
         */
        void remove(int idx) {
            if (buffer.get(idx) == null) return;
            int i = idx;
            int j;
            while (i != this.head) {
                j = i - 1 == -1 ? this.capacity - 1 : i - 1;
                buffer.set(i, buffer.get(j));
                i = j;
            }
            buffer.set(i, null);
        }

        /**
         * Finds a thrown item by the throw ID stored at index 1 of its fixture user data, compared
         * with ==, removes it from the ring and queues its body for destruction; an ID not found
         * changes nothing.
         */
        void remove(Integer removeID) {
            int idx = -1;
            ObstacleSprite itemObs = null;
            for (int i = 0; i < buffer.size; i++) {
                if (buffer.get(i) == null) continue;
                // The item data lives on the first fixture, where processDraggingLogic stores it.
                Fixture fix = buffer.get(i).getObstacle().getBody().getFixtureList().first();
                Object data = fix.getUserData();
                if (data instanceof Object[] && ((Object[]) data)[1] == removeID) {
                    idx = i;
                    itemObs = buffer.get(i);
                    break;
                }
            }

            if (idx != -1) {
                remove(idx);
                if (itemObs != null) toDestroy.add(itemObs);
            }
        }

        public void resetToDestroy() {
            this.toDestroy.clear();
        }

        /**
         * Returns the live array, nulls included, so callers see removals at once.
         */
        public Array<ObstacleSprite> getBufferAsArray() {
            return this.buffer;
        }

        public Array<ObstacleSprite> getToDestroy() {
            return this.toDestroy;
        }
    }

    /**
     * Next throw ID; each thrown body takes the current value and increments it, giving
     * beginContact and retrieval a key for RingBuffer.remove.
     */
    private Integer thrownItemID = 0;

    // Boundaries
    private ObstacleSprite deliveryHitbox;
    /**
     * Like deliveryHitbox, a static sensor with a tagged fixture, so beginContact notices overlaps
     * without the item being stopped.
     */
    private ObstacleSprite cauldronHitbox;
    /**
     * Walls around the screen; only bottomBound gets a tag, so touching the other walls never
     * triggers beginContact logic.
     */
    private ObstacleSprite leftBound;
    private ObstacleSprite rightBound;
    private ObstacleSprite topBound;
    private ObstacleSprite bottomBound;


    /**
     * Getter for Sound FX Array
     */
    public Array<SoundEffect> getSoundEffectArray() {
        return this.soundEffectArray;
    }

    /**
     * Builds the physics world, hitboxes and walls first, then loads sprites, buttons, sounds and
     * fonts from the asset directory and cuts the stirring sheet into an animation. The player's
     * inventory and the customer controller are held by reference rather than created here.
     */
    public PotionScene(SpriteBatch batch, InputController input, AssetDirectoryBW assets, Player player, CustomerController customerController) {
        this.batch = batch;
        // 1280x720 is the world size
        this.viewport = new FitViewport(1280, 720);
        this.assets = assets;

        // create the Physics world
        this.physicsWorld = new World(new Vector2(0, -9.8f), true);
        // Registering the scene as listener routes every collision in the world to beginContact;
        // the world's gravity of -9.8 m/s² makes released items fall.
        this.physicsWorld.setContactListener(this);
        this.thrownItems = new RingBuffer(20);

        // create hitboxes for delivery and cauldron
        BoxObstacle cauldron = new BoxObstacle(630f / PHYSICS_SCALE, 285f / PHYSICS_SCALE, 177f / PHYSICS_SCALE, 40f / PHYSICS_SCALE);
        // The box is given in pixels divided by PHYSICS_SCALE: centered at 630,285 pixels, about
        // 9.8,4.5 meters, and 177x40 pixels in size.
        cauldron.setSensor(true);
        cauldron.setBodyType(BodyDef.BodyType.StaticBody);
        cauldron.setPhysicsUnits(PHYSICS_SCALE);
        this.cauldronHitbox = new ObstacleSprite(cauldron);
        this.cauldronHitbox.getObstacle().activatePhysics(this.physicsWorld);
        Fixture cauldronFix = this.cauldronHitbox.getObstacle().getBody().getFixtureList().first();
        // The string tag is how beginContact tells the cauldron from the delivery spot and the
        // floor.
        cauldronFix.setUserData("cauldronHitbox");

        BoxObstacle delivery = new BoxObstacle(132f / PHYSICS_SCALE, 374f / PHYSICS_SCALE, 70f / PHYSICS_SCALE, 70f / PHYSICS_SCALE);
        delivery.setSensor(true);
        delivery.setBodyType(BodyDef.BodyType.StaticBody);
        delivery.setPhysicsUnits(PHYSICS_SCALE);
        this.deliveryHitbox = new ObstacleSprite(delivery);
        this.deliveryHitbox.getObstacle().activatePhysics(this.physicsWorld);
        Fixture deliveryFix = this.deliveryHitbox.getObstacle().getBody().getFixtureList().first();
        deliveryFix.setUserData("deliveryHitbox");

        // Uses the viewport's world size, so it has to run after the viewport is created.
        createBounds();

        // Load sprites from AssetDirectoryBW
        cauldronSprite = new Sprite(assets.getEntry("cauldron", Texture.class));

        this.player = player;
        background = new Sprite(assets.getEntry("potionBackground", Texture.class));
        background.setBounds(0, 0, 1280, 720);

        // status bars and icons
        atr1Icon = new Sprite(assets.getEntry("attribute1", Texture.class));
        atr2Icon = new Sprite(assets.getEntry("attribute2", Texture.class));
        atr3Icon = new Sprite(assets.getEntry("attribute3", Texture.class));
        potionStatus = new Sprite(assets.getEntry("potionStatusBar", Texture.class));
        potionBarOutline = new Sprite(assets.getEntry("potionBarOutline", Texture.class));
        potionBarLevelSprite = new Sprite(assets.getEntry("potionBarLevel", Texture.class));
        potionBarBackground = new Sprite(assets.getEntry("potionBarBackground", Texture.class));

        potionInventorySprite = new Sprite(assets.getEntry("potionInventoryUI", Texture.class));
        potionInventorySprite.setSize(459, 508);
        potionInventorySprite.setPosition(805, 100);

        Sprite exitButtonSprite = new Sprite(assets.getEntry("exitPotionButton", Texture.class));
        exitButtonSprite.setBounds(980, 90, 289, 87);
        // Scale 0.6 shrinks the exit button and the coral tint colors it; draw restores this tint
        // after each hover highlight.
        exitButtonSprite.setScale(0.6f);
        exitButtonSprite.setColor(Color.CORAL);

        exitButton = new Button(exitButtonSprite, "EXIT", viewport, input, this);

        Sprite brewButtonSprite = new Sprite(assets.getEntry("brewButton", Texture.class));
        brewButtonSprite.setBounds(560, 40, 148, 71);

        brewButton = new Button(brewButtonSprite, "BREW", viewport, input, this);
        Sprite deliverButtonSprite = new Sprite(assets.getEntry("deliverButton", Texture.class));
        deliverButtonSprite.setBounds(290, 330, 117, 53);

        deliverButton = new Button(deliverButtonSprite, "DELIVER", viewport, input, this);

        dropInCauldron = assets.getEntry("dropInCauldron", SoundEffect.class);
        soundEffectArray.add(dropInCauldron);

        mixingSound = assets.getEntry("mixing", SoundEffect.class);
        soundEffectArray.add(mixingSound);

        potionBubbling = assets.getEntry("potionBubbling", SoundEffect.class);
        soundEffectArray.add(potionBubbling);

        normalButton = assets.getEntry("normalButton", SoundEffect.class);

        inventoryC = this.player.getInventory();
        this.customerController = customerController;

        customerNone = new Sprite(assets.getEntry("customerOrderNone", Texture.class));
        customerNone.setBounds(67, 300, 365, 370);

        potionSprite = new Sprite(assets.getEntry("potionBottle", Texture.class));
        // The cauldron starts with a nameless empty potion that uses the shared bottle sprite;
        // BREW later gives it a name.
        currentPotion = new Potion("", 0, 0, 0, potionSprite);
        potionNumber = 1;
        this.input = input;

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Regular.ttf"));
        // Fonts are generated from TrueType files once at construction; each generator is disposed
        // right after use because the generated BitmapFont keeps its own glyph textures.
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.size = 24;
        parameter.color = Color.WHITE;
        parameter.borderColor = Color.BLACK;
        parameter.borderWidth = 3;
        font = generator.generateFont(parameter); // font size 24 pixels
        generator.dispose(); // Dispose the generator after use

        FreeTypeFontGenerator generatorCaveatBrush = new FreeTypeFontGenerator(Gdx.files.internal("fonts/CaveatBrush-Regular.ttf"));
        // The parameter object is reused, so the second font keeps the linear filters and black
        // border color and changes only size, color and border width.
        parameter.size = 20;
        parameter.color = Color.BLACK;
        parameter.borderWidth = 0;
        attrLvlfont = generatorCaveatBrush.generateFont(parameter);
        generatorCaveatBrush.dispose();


        mixingSheet = assets.getEntry("alchieStirFixed", Texture.class);
        int FRAME_COLS = 10;
        int FRAME_ROWS = 1;
        // The sheet holds 10 frames in one row, so each frame is a tenth of the sheet's width and
        // its full height.
        TextureRegion[][] tmp = TextureRegion.split(mixingSheet, mixingSheet.getWidth() / FRAME_COLS, mixingSheet.getHeight() / FRAME_ROWS);
        TextureRegion[] frames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        int index = 0;
        for (int i = 0; i < FRAME_ROWS; i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                frames[index++] = tmp[i][j];
            }
        }

        // Ten frames at 0.1 seconds give a 1-second loop; update ends a stir after two loops.
        mixAnimation = new Animation<TextureRegion>(0.1f, frames); // 0.1 seconds per frame
        mixAnimation.setPlayMode(Animation.PlayMode.LOOP); // Or NORMAL if you want to stop after one play
        stateTime = 0f;

        currAlchieState = AlchieState.NOTMIXING;
        mixing = 0;
    }

    /**
     * Places four 500-pixel-thick static walls just outside the visible world so each wall's inner
     * face lies on a screen edge: the left wall is centered at x -250 pixels, the right at 1280 +
     * 250, the top at y 720 + 250 and the bottom at -250. The side walls get restitution 1 so
     * thrown items bounce back into view.
     */
    public void createBounds() {
        float boundDepth = 500;

        // Left
        BoxObstacle obs = new BoxObstacle(-boundDepth / 2 / PHYSICS_SCALE,
                viewport.getWorldHeight() / 2 / PHYSICS_SCALE,
                boundDepth / PHYSICS_SCALE,
                viewport.getWorldHeight() + 2 * boundDepth / PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        this.leftBound = new ObstacleSprite(obs);
        this.leftBound.getObstacle().setRestitution(1f);
        this.leftBound.getObstacle().activatePhysics(this.physicsWorld);

        // Right
        obs = new BoxObstacle((viewport.getWorldWidth() + boundDepth / 2) / PHYSICS_SCALE,
                viewport.getWorldHeight() / 2 / PHYSICS_SCALE,
                boundDepth / PHYSICS_SCALE,
                viewport.getWorldHeight() + 2 * boundDepth / PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        this.rightBound = new ObstacleSprite(obs);
        this.rightBound.getObstacle().setRestitution(1f);
        this.rightBound.getObstacle().activatePhysics(this.physicsWorld);

        // Top
        obs = new BoxObstacle(viewport.getWorldWidth() / 2 / PHYSICS_SCALE,
                (viewport.getWorldHeight() + boundDepth / 2) / PHYSICS_SCALE,
                viewport.getWorldWidth() + 2 * boundDepth / PHYSICS_SCALE,
                boundDepth / PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        this.topBound = new ObstacleSprite(obs);
        this.topBound.getObstacle().activatePhysics(this.physicsWorld);

        // Bottom
        obs = new BoxObstacle(viewport.getWorldWidth() / 2 / PHYSICS_SCALE,
                -boundDepth / 2 / PHYSICS_SCALE,
                viewport.getWorldWidth() + 2 * boundDepth / PHYSICS_SCALE,
                boundDepth / PHYSICS_SCALE);
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setPhysicsUnits(PHYSICS_SCALE);
        this.bottomBound = new ObstacleSprite(obs);
        this.bottomBound.getObstacle().activatePhysics(this.physicsWorld);
        // Add user data so we can retrieve items from below the screen
        Fixture fix = this.bottomBound.getObstacle().getBody().getFixtureList().first();
        // beginContact flags any thrown item touching this tag for retrieval to the inventory.
        fix.setUserData("bottomBound");
    }

    /**
     * Marks the slot under the mouse as hovered, but only when it holds at least one item and no
     * drag is in progress; during a drag the flags keep their last values.
     */
    private void processHoverLogic(float mouseX, float mouseY) {
        if (inventoryC.getDraggingSlot() == null) {
            for (InventorySlot slot : inventoryC.getSlots()) {
                if (slot != null && input.hover(mouseX, mouseY, slot.getSprite()) && slot.getQuantity() > 0) {
                    slot.setHovered(true);
                } else if (slot != null) {
                    slot.setHovered(false);
                }
            }
        }
    }

    /**
     * Starts a drag on a click and ends it on release. A drag can begin on the potion waiting for
     * delivery or on a hovered inventory slot; a release outside the potion panel throws the item
     * into the physics world, and a release over the panel moves it to the slot under the mouse.
     */
    private void processDraggingLogic(float mouseX, float mouseY, float dt) {
        if (inventoryC.getDraggingSlot() == null) { // Is slot currently not being dragged
            // A click already released within the frame is a tap, not the start of a drag
            if (input.isJustClickedLeft() && !input.isJustReleasedLeft()) { // Have we just clicked
                // The waiting delivery potion takes priority: clicking it wraps it in a temporary
                // slot at the index getEmptySlot reports, so a later drop can move it from there.
                if (customerController.hasPotionToDeliver()) {
                    if (customerController.getPotionToDeliver().getSprite().getBoundingRectangle().contains(mouseX, mouseY)) {
                        Gdx.app.log("PotionScene", "dragging submitted potion!");
                        customerController.draggingPotion = true;
                        int emptySlot = inventoryC.getEmptySlot();
                        Gdx.app.log("PotionScene", "the empty slot is at index: " + emptySlot);
                        InventorySlot slot = new InventorySlot(emptySlot, customerController.getPotionToDeliver(), false);
                        inventoryC.setDraggingSlot(slot);
                    } else {
                        // Otherwise the click picks the hovered slot, which relies on
                        // processHoverLogic having run earlier in this frame.
                        int index = mouseToValidSlotIndex(mouseX, mouseY); // Is there a slot
                        if (index != -1) {
                            InventorySlot slot = inventoryC.getSlots()[index];
                            inventoryC.setDraggingSlot(slot);
                        }
                    }
                } else {
                    int index = mouseToValidSlotIndex(mouseX, mouseY); // Is there a slot
                    if (index != -1) {
                        InventorySlot slot = inventoryC.getSlots()[index];
                        inventoryC.setDraggingSlot(slot);
                    }
                }
            }
        } else { // Currently dragging
            if (input.isJustReleasedLeft()) { // Have we just released
                // Remove item
                InventorySlot dropped = inventoryC.getDraggingSlot();
                // Check if we are in the inventory
                if (inventoryC.potionMouseToIndex(mouseX, mouseY) == -1) {
                    // The item leaves the inventory before it is thrown, so while thrown it exists
                    // only as a physics body.
                    inventoryC.remove(dropped.getItem());

                    // Throw
                    float hitboxRadius = 50f;
                    float spawnX = mouseX, spawnY = mouseY;
                    // The spawn point is clamped to the 1280x720 world so a release off screen
                    // never starts the body inside a wall.
                    if (mouseX < 0) spawnX = 0;
                    else if (mouseX > viewport.getWorldWidth()) spawnX = viewport.getWorldWidth();
                    if (mouseY < 0) spawnY = 0;
                    else if (mouseY > viewport.getWorldHeight()) spawnY = viewport.getWorldHeight();

                    // A circle of 50 pixels radius, 50/64 ≈ 0.78 meters, stands for the thrown
                    // item whatever its picture.
                    WheelObstacle itemObs = new WheelObstacle(spawnX / PHYSICS_SCALE, spawnY / PHYSICS_SCALE, hitboxRadius / PHYSICS_SCALE);
                    itemObs.setTolerance(.01f);
                    itemObs.setBodyType(BodyDef.BodyType.DynamicBody);
                    itemObs.setPhysicsUnits(PHYSICS_SCALE);
                    ObstacleSprite itemSprite = new ObstacleSprite(itemObs);
                    itemSprite.getObstacle().activatePhysics(this.physicsWorld);
                    Vector2 finalPos = mousePos.cpy().scl(1 / PHYSICS_SCALE);

                    // Throw velocity is the mouse movement since the previous frame, in meters,
                    // times 10: moving 32 pixels right in one frame gives 0.5 m and so 5 m/s.
                    // prevMouse is only updated at the end of update, so here it still holds last
                    // frame's position.
                    float velScale = 10f;
                    temp1 = finalPos.sub(prevMouse.x / PHYSICS_SCALE, prevMouse.y / PHYSICS_SCALE);
                    itemSprite.getObstacle().setLinearVelocity(temp1.scl(velScale));
                    // A random spin of up to 5 radians per second either way makes throws tumble.
                    itemSprite.getObstacle().setAngularVelocity(MathUtils.random(-5f, 5f));
                    Fixture fixture = itemSprite.getObstacle().getBody().getFixtureList().first();
                    // User data layout read by beginContact, draw and retrieval: item, throw ID,
                    // and a retrieval flag that starts false.
                    fixture.setUserData(new Object[]{dropped.getItem(), thrownItemID++, false});

                    this.thrownItems.add(itemSprite);
                }

                // Clearing the drag here means the rest of this block works only from the saved
                // dropped slot.
                inventoryC.setDraggingSlot(null);

                if (customerController.draggingPotion) {
                    // Any release cancels the pending delivery, unless a full inventory has no
                    // room for the potion, which then stays on the delivery spot.
                    boolean placed = true;
                    // Dropping on the panel adds the potion and moves it from the temporary slot
                    // index to the slot under the mouse; if add refuses it, placed is false and
                    // the potion stays pending.
                    if (inventoryC.potionMouseToIndex(mouseX, mouseY) != -1) {
                        int from = dropped.getIndex();
                        placed = inventoryC.add(customerController.getPotionToDeliver());
                        inventoryC.move(from, inventoryC.potionMouseToIndex(mouseX, mouseY)); // Swap the slot from the delivered potion to this slot
                    }
                    customerController.draggingPotion = false;
                    // If the potion was released outside the panel it has already been thrown
                    // above, so the pending delivery is cleared as well.
                    if (placed) customerController.setPotionToDeliver(null);
                } else {
                    if (inventoryC.potionMouseToIndex(mouseX, mouseY) != -1) {
                        int from = dropped.getIndex(); // Index of the dragged slot
                        inventoryC.move(from, inventoryC.potionMouseToIndex(mouseX, mouseY)); // Move the contents of current slot to the dropped slot
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first slot whose hover flag processHoverLogic set this frame, or -1
     * when none is hovered.
     */
    private int mouseToValidSlotIndex(float mouseX, float mouseY) {
        for (int i = 0; i < inventoryC.getMaxSize(); i++) {
            if (inventoryC.getSlots()[i] != null && inventoryC.getSlots()[i].isHovered()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draw a single attribute bar
     */
    private void drawAttributeBar(float x, float y, float value, float maxValue, Color color, Sprite atr) {
        // The fill width is the value's share of maxValue clamped to 0..1: a value of 4.5 against
        // 9 gives 0.5, so the fill is 75 of the 150 pixels.
        float barWidth = 150f, barHeight = 20f;

        float percentage = MathUtils.clamp(value / maxValue, 0, 1);


        // draw attribute icon
        atr.setBounds(x - 30, y - 2, 23, 23);
        atr.draw(batch);

        // draw background bar
        potionBarBackground.setBounds(x, y, barWidth, barHeight);
        potionBarBackground.draw(batch);

        // draw level
        if (percentage > 0) {
            this.potionBarLevelSprite.setColor(color);
            potionBarLevelSprite.setPosition(x, y + 1);
            potionBarLevelSprite.setSize(barWidth * percentage, barHeight - 2); // 1 is vertical padding
            // Setting the texture region to the same fraction crops the level texture instead of
            // squeezing it into the shorter bar.
            potionBarLevelSprite.setRegion(0, 0, percentage, 1);
            potionBarLevelSprite.draw(batch);
        }

        GlyphLayout layout = new GlyphLayout();
        String attrText = "";
        // Level labels for whole values: 0 is None, 1 to 5 Normal, 6 to 8 Enhanced, 9 and above
        // Ultimate.
        if (value == 0) {
            attrText = "None";
        } else if (value <= 5) {
            attrText = "Normal";
        } else if (value <= 8) {
            attrText = "Enhanced";
        } else if (value >= 9) {
            attrText = "Ultimate";
        }

        // The label wraps within 70 pixels and starts 163 pixels right of the bar, just past its
        // 150-pixel width.
        layout.setText(attrLvlfont, attrText, Color.BLACK, 70, Align.left, true);
        attrLvlfont.draw(batch, layout, x + 163, y + 17);

        // draw outline
        potionBarOutline.setBounds(x, y, barWidth, barHeight);
        // Drawn after the fill and label so the outline frames them on top.
        potionBarOutline.draw(batch);

    }

    /**
     * Draws the status panel and the three attribute bars of the cauldron's current potion, each
     * measured against a maximum of 9 and stacked about 44 pixels apart.
     */
    private void drawCauldronStats() {

        cauldronSprite.setSize(300, 300);
        cauldronSprite.setPosition(480, 35);

        float statsX = 110;
        float statsY = 168;

        potionStatus.setBounds(statsX - 85, statsY - 140, 440, 254);
        potionStatus.draw(batch);

        // draw attribute bars
        drawAttributeBar(statsX + 30, statsY - 6, currentPotion.attribute1, 9f, Color.FOREST, atr1Icon);
        drawAttributeBar(statsX + 30, statsY - 50, currentPotion.attribute2, 9f, Color.SKY, atr2Icon);
        drawAttributeBar(statsX + 30, statsY - 95, currentPotion.attribute3, 9f, Color.ORANGE, atr3Icon);

    }

    /**
     * Shows the order slip of the customer at getCurrentCustomerIndex and the deliver button, only
     * while at least one customer is active.
     */
    private void drawCustomerOrder() {
        Array<CustomerModel> activeCustomerList = customerController.getActiveCustomers();
        if (activeCustomerList.size > 0) {
            int index = customerController.getCurrentCustomerIndex();
            CustomerModel currentCustomer = activeCustomerList.get(index);
            customerController.drawPotionOrderSlip(batch, currentCustomer, 64, viewport.getWorldHeight() - 100, mousePos.x, mousePos.y);


            Sprite deliverButtonSprite = deliverButton.getSprite();
            if (input.hover(mousePos.x, mousePos.y, deliverButtonSprite)) {
                // The hover tint lasts for this draw only and is reset to white right after,
                // because a Sprite keeps its color between frames.
                deliverButtonSprite.setColor(0.5f, 0.5f, 0.5f, 1f);
            }

            deliverButtonSprite.draw(batch);
            deliverButtonSprite.setColor(Color.WHITE);
        }
    }

    public void switchAlchieState(AlchieState state) {
        this.currAlchieState = state; // Set new state
    }

    /**
     * Runs once per frame before draw, and its order matters: the mouse is unprojected first, the
     * physics step (6 velocity and 2 position iterations) runs before queued bodies are destroyed,
     * hover flags are set before dragging reads them, and prevMouse is stored last so the next
     * frame's throw uses this frame's position.
     */
    public void update(float dt) {
        mousePos.set(input.getX(), input.getY());
        viewport.unproject(mousePos);

        // Step the physics world
        this.physicsWorld.step(dt, 6, 2);

        // Destroy items
        for (ObstacleSprite itemObs : this.thrownItems.getToDestroy()) {
            // Box2D locks the world during a step, so removals requested inside beginContact are
            // only carried out here, after the step.
            physicsWorld.destroyBody(itemObs.getObstacle().getBody());
        }
        this.thrownItems.resetToDestroy();

        applyItemRetrievalMovement();

        processHoverLogic(mousePos.x, mousePos.y);
        processDraggingLogic(mousePos.x, mousePos.y, dt);

        if (exitButton != null && exitButton.isPressed()) {
            Gdx.app.log("Exit", "Pressed EXIT");
            onButtonPressed("EXIT");
        }

        // The cauldron counts as empty when all three attributes are 0; BREW is ignored then, and
        // also while the inventory has no room.
        boolean isCauldronEmpty = currentPotion.attribute1 == 0 && currentPotion.attribute2 == 0 && currentPotion.attribute3 == 0;

        if (brewButton != null && brewButton.isPressed() && !isCauldronEmpty && !inventoryC.isFull()) {
            Gdx.app.log("Exit", "Pressed BREW");
            onButtonPressed("BREW");
        }

        if (deliverButton != null && deliverButton.isPressed()) {
            onButtonPressed("DELIVER");
        }

        // Two-state stir: an ingredient landing sets isMixing, NOTMIXING switches to MIXING on the
        // next frame, and MIXING ends after two animation loops, about 2 seconds.
        switch (currAlchieState) {
            case NOTMIXING:
                // stop playing alchie stiring sound when in this state
                if (mixingId != -1) {
                    mixingSound.stop();
                    mixingId = -1;
                }
                stateTime = 0;
                if (isMixing) {
                    // if you are mixing, then switch to mixing
                    switchAlchieState(AlchieState.MIXING);
                }
                break;
            case MIXING:
                // start playing alchie stiring sound when in this state
                stateTime += dt;

                // Starts the looping stir sound once per stir; the NOTMIXING branch stops it and
                // resets the ID to -1.
                if (mixingId == -1) {
                    mixingId = AudioController.playSound(mixingSound, 1f);
                    mixingSound.setLooping(mixingId, true);
                    mixingSound.setVolume(mixingId, 1f);
                }

                float singlePlayDuration = mixAnimation.getAnimationDuration();
                float totalAnimationDuration = singlePlayDuration * 2;

                if (stateTime >= totalAnimationDuration) {
                    isMixing = false;
                    stateTime = 0;
                    // finish mixing and then switch to not mixing state
                    switchAlchieState(AlchieState.NOTMIXING);
                }

                break;
        }

        // Customer logic also gets the mouse in world pixels.
        customerController.update(dt, mousePos.x, mousePos.y);

        prevMouse.set(mousePos.x, mousePos.y);
    }

    /**
     * Paints back to front within one batch: background, cauldron, empty order card, cauldron
     * stats, the stirring figure, inventory panel and buttons, customer order and inventory,
     * thrown items, then customer feedback on top.
     */
    public void draw() {
        batch.begin();
        background.draw(batch);
        cauldronSprite.draw(batch);
        customerNone.draw(batch);

        drawCauldronStats();

        TextureRegion frame = mixAnimation.getKeyFrame(stateTime);

        if (currAlchieState == AlchieState.MIXING) {
            frame = mixAnimation.getKeyFrame(stateTime, true);
        } else {
            // When not stirring the figure rests on frame 0.
            frame = mixAnimation.getKeyFrame(0); // use the first frame
        }

        // The figure is always drawn at 350x650 pixels at x 465, whatever the frame's source size.
        batch.draw(frame, 330 + 135, 30, 350, 650);
        customerController.drawNewNotification(batch, 290, 605, 10, 10);

        if (potionInventorySprite != null) {
            potionInventorySprite.draw(batch);
        }

        Sprite brewButtonSprite = brewButton.getSprite();
        if (input.hover(mousePos.x, mousePos.y, brewButtonSprite)) {
            brewButtonSprite.setColor(0.5f, 0.5f, 0.5f, 1f);
        }

        brewButtonSprite.draw(batch);
        brewButtonSprite.setColor(Color.WHITE);

        Sprite exitButtonSprite = exitButton.getSprite();
        if (input.hover(mousePos.x, mousePos.y, exitButtonSprite)) {
            // Exit hover uses a dark red tint and then returns to the coral set in the
            // constructor.
            exitButtonSprite.setColor(0.61960787f, 0.15686275f, 0.15686275f, 1f);
        }

        exitButtonSprite.draw(batch);
        exitButtonSprite.setColor(Color.CORAL);

        // While the delivery potion is dragged the order slip is drawn after the inventory and so
        // sits on top; otherwise the inventory is drawn last.
        if (customerController.draggingPotion) {
            inventoryC.drawPotionInventory(batch, mousePos.x, mousePos.y, 44 + 829, 376 + 94);
            drawCustomerOrder();
        }

        else {
            drawCustomerOrder();
            inventoryC.drawPotionInventory(batch, mousePos.x, mousePos.y, 44 + 829, 376 + 94);
        }

        // Draw the thrown items
        Texture tex;
        // Each thrown item is drawn from its body's position and angle with a texture chosen by
        // item type; an item with no matching texture still moves in the world but is not drawn.
        if (this.thrownItems.getBufferAsArray() != null) {
            for (ObstacleSprite itemObs : this.thrownItems.getBufferAsArray()) {
                if (itemObs == null) continue;
                tex = null;

                Body body = itemObs.getObstacle().getBody();

                Item item = (Item) ((Object[]) body.getFixtureList().first().getUserData())[0];
                if (item instanceof Potion) {
                    tex = assets.getEntry("potionBottle", Texture.class);
                } else if (item instanceof Fruit) {
                    Fruit fruit = (Fruit) item;
                    switch (fruit.family) {
                        case EGGPLANT:
                            tex = assets.getEntry("eggplantFruit", Texture.class);
                            break;
                        case LAZYLILY:
                            tex = assets.getEntry("lazylilyFruit", Texture.class);
                            break;
                        case TOMATOE:
                            tex = assets.getEntry("tomatoeFruit", Texture.class);
                            break;
                        case BLUEBERRY:
                            tex = assets.getEntry("blueberryFruit", Texture.class);
                            break;
                        case CRABAPPLE:
                            tex = assets.getEntry("crabappleFruit", Texture.class);
                            break;
                        case STARFRUIT:
                            tex = assets.getEntry("starfruitFruit", Texture.class);
                            break;
                        case BREADFRUIT:
                            tex = assets.getEntry("breadfruitFruit", Texture.class);
                            break;
                        case DRAGONFRUIT:
                            tex = assets.getEntry("dragonfruitFruit", Texture.class);
                            break;
                        case CRYSANTHEMUM:
                            tex = assets.getEntry("crysanthemumFruit", Texture.class);
                            break;
                        default:
                            break;
                    }
                }

                if (tex == null) continue;

                Vector2 pos = body.getPosition();
                float width = tex.getWidth(), height = tex.getHeight();
                // Box2D angles are in radians; 57.2957795 is 180/π, turning them into degrees.
                float angleDeg = body.getAngle() * 57.2957795f;
                // The pixel position is the body position times PHYSICS_SCALE, shifted by half the
                // texture size to center it, and the texture is drawn at 75% scale.
                batch.draw(tex,
                        pos.x * PHYSICS_SCALE - width / 2,
                        pos.y * PHYSICS_SCALE - height / 2,
                        pos.x * PHYSICS_SCALE,
                        pos.y * PHYSICS_SCALE,
                        width,
                        height,
                        .75f,
                        .75f,
                        angleDeg,
                        0, 0, (int) width, (int) height,
                        false, false
                );
            }
        }

        customerController.drawFeedBack(batch);

        batch.end();
    }

    /**
     * Updating before drawing means each frame draws this frame's mouse position and physics
     * state.
     */
    @Override
    public void render(float dt) {
        update(dt);
        draw();
    }

    @Override
    public void resize(int width, int height) {
        // Centering the camera keeps the 1280x720 world fitted inside the new window.
        viewport.update(width, height, true); // Update viewport to match window size
    }

    @Override
    public void dispose() {
        if (font != null) {
            font.dispose(); // Dispose the font when done
        }
        if (attrLvlfont != null) {
            attrLvlfont.dispose();
        }
        // Disposing the world releases every body in it, walls and thrown items alike.
        physicsWorld.dispose();
    }

    /**
     * Method used to check if a scene switch is requested
     */
    public boolean getSwitchScene() {
        // The caller polls this each frame and calls completeSwitchScene once it has switched.
        return this.switchScene;
    }

    /**
     * Setters for tutorial
     */
    public void setCurrTutorialStage(int stage) {
        this.currTutorialStage = stage;
    }

    public void setIsTutorial(boolean b) {
        this.isTutorial = b;
    }

    public boolean getAdvanceTutorialStage() {
        return this.advanceTutorialStage;
    }

    public void setAdvanceTutorialStage(boolean b) {
        this.advanceTutorialStage = b;
    }

    public void completeSwitchScene() {
        this.switchScene = false;
    }

    /**
     * Steers every item flagged for retrieval toward its inventory slot. While moving it is a
     * gravity-free body whose velocity is 10 times its offset from the target, so it slows as it
     * nears: 2 meters away it moves at 20 m/s. Within 5 pixels on each axis it is removed from the
     * ring, queued for destruction and added back to the inventory.
     */
    public void applyItemRetrievalMovement() {
        for (ObstacleSprite obs : this.thrownItems.getBufferAsArray()) {
            if (obs == null) continue;

            Fixture fix = obs.getObstacle().getBody().getFixtureList().first();
            Object[] data = (Object[]) fix.getUserData();

            if ((boolean) data[2]) {
                // Item is in retrieval mode, retrieve it
                float[] slotPos = inventoryC.getSlotRetrievalPositionPotionInv((Item) data[0]);
                // With no free slot the item turns back into an ordinary falling body but keeps
                // its flag, so each later frame asks for a slot again.
                if (slotPos == null) {
                    // No slot is free for this item, revert to ingredient state
                    fix.setSensor(false);
                    obs.getObstacle().getBody().setGravityScale(1);
                    continue;
                }
                if (obs.getObstacle().getBody().getPosition().epsilonEquals(slotPos[0] / PHYSICS_SCALE, slotPos[1] / PHYSICS_SCALE, 5 / PHYSICS_SCALE)) {
                    // Within a certain range, delete the item and add it back to the inventory
                    this.thrownItems.remove((Integer) data[1]);
                    inventoryC.add((Item) data[0]);
                } else {
                    // still approaching the slot. Apply movement in direction of the slot
                    fix.setSensor(true);
                    // The fixture was made a sensor just above so the item passes through walls
                    // and other items on its way to the slot.
                    temp2.x = slotPos[0] / PHYSICS_SCALE;
                    temp2.y = slotPos[1] / PHYSICS_SCALE;
                    Vector2 retrievalVelocity = temp2.sub(obs.getObstacle().getBody().getPosition()).scl(10f);
                    obs.getObstacle().getBody().setGravityScale(0);
                    obs.getObstacle().getBody().setLinearVelocity(retrievalVelocity);
                }
            }
        }
    }

    /**
     * Reacts only to a thrown item touching a tagged static fixture; two items touching, or an
     * item hitting an untagged wall, are ignored. The pair is reordered so collision[0] is the
     * item's data array and collision[1] the tag. Touching the floor sets the retrieval flag in
     * place, which applyItemRetrievalMovement reads in the next update.
     */
    @Override
    public void beginContact(Contact contact) {
        Object dataA = contact.getFixtureA().getUserData();
        Object dataB = contact.getFixtureB().getUserData();

        Object[] collision = null;
        if (dataA instanceof Object[] && dataB instanceof String) {
            collision = new Object[]{dataA, dataB};
        } else if (dataA instanceof String && dataB instanceof Object[]) {
            collision = new Object[]{dataB, dataA};
        }
        if (collision != null) {
            Item item = (Item) ((Object[]) collision[0])[0];
            Integer throwID = (Integer) ((Object[]) collision[0])[1];
            boolean inRetrieval = (boolean) ((Object[]) collision[0])[2];
            // Items on their way back to the inventory cross the cauldron and delivery spot
            // without effect.
            if (collision[1].equals("cauldronHitbox") && !inRetrieval) {
                // Only ingredients are used; other items fall through the sensor. The body is
                // queued rather than destroyed here because the world is locked during contact
                // callbacks.
                if (item.isIngredient) {
                    AudioController.playSound(dropInCauldron, 0.8f);
                    currentPotion.addIngredient(item);
                    this.thrownItems.remove(throwID);
                    isMixing = true;
                    if (isTutorial && currTutorialStage == 12) advanceTutorialStage = true;
                }
            } else if (collision[1].equals("deliveryHitbox") && !inRetrieval) {
                // A potion is taken for delivery only when a customer is present and no other
                // potion is already waiting.
                if (!(customerController.noCustomers()) && item instanceof Potion && !customerController.hasPotionToDeliver()) {
                    // bring drop potion to the customer for delivery
                    customerController.setPotionToDeliver((Potion) item);
                    this.thrownItems.remove(throwID);
                }
            } else if (collision[1].equals("bottomBound")) {
                ((Object[]) collision[0])[2] = true;
            }
        }
    }

    /**
     * Only the start of a contact matters to this scene; the remaining callbacks do nothing.
     */
    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
