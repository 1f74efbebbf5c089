/*
 * Runs a day's customers: entries read from a JSON list wait in a pending queue, move to an active
 * list once elapsed time reaches their arrival, lose patience each frame and, on running out, add
 * a strike and a red message. update must be called every frame; it spawns and ticks customers,
 * handles arrow clicks through leftRightControl, and steps the sliding feedback box through its
 * states. deliverOrder grades potionToDeliver against the customer at currentCustomerIndex, queues
 * a message and removes that customer. The draw methods read the same activeCustomers,
 * currentCustomerIndex, feedbackList and currStrikes, so the index they draw from is the one
 * update last adjusted.
 */
package io.github.cydera.Customer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;

import io.github.cydera.AssetDirectoryBW;
import io.github.cydera.AudioController;
import io.github.cydera.InputController;
import io.github.cydera.Items.Potion;

/**
 * Every texture, sprite, font and sound it draws with is fetched once in the constructor, so the
 * asset directory must already hold each key asked for there.
 */
public class CustomerController {

    private InputController input;
     private SpriteBatch batch;

    /**
     * Customers read from the JSON file that have not yet arrived, in file order; update moves
     * each one to activeCustomers once elapsedTime reaches its arrival time.
     */
    private Array<CustomerModel> pendingCustomers;
    /**
     * Customers currently waiting, in arrival order; currentCustomerIndex indexes into this list,
     * and both delivery and leaving remove from it.
     */
    private Array<CustomerModel> activeCustomers;
    /**
     * Raised by one in update for each customer whose patience runs out; read by
     * hasReachedMaxStrikes and drawn by drawStrikes.
     */
    private int currStrikes = 0;
    private static int maxStrikes = 3;
    /**
     * Seconds since construction, summed from dt in update; compared with each pending customer's
     * arrival time and returned by getTotalTime.
     */
    private float elapsedTime;



    private Texture orderSlipGarden1;
    private Texture orderSlipGarden2;
    private Texture orderSlipGarden3;
    private Texture orderSlipPotion;
    private final Texture orderTitle;
    private Texture orderTimerBar;
    private Texture potionTimerOutline;
    /**
     * Drawn twice per timer: once untinted at full width as the bar backdrop, then tinted and
     * stretched by the fraction of patience left.
     */
    private Sprite potionTimerLiquid;
    private Sprite   leftArrow;
    private Sprite rightArrow;
    private Sprite   leftArrowOrder;
    private Sprite rightArrowOrder;
    private Sprite   deliverSlot;
    private Sprite emptyStar;
    private Sprite halfStar;
    private Sprite fullStar;
    private Sprite exclamationMark;
    private Sprite customerLeftX;
    private Sprite customerLeftXRed;

    private Texture noneHealth;
    private Texture noneMagic;
    private Texture noneStrength;
    private Texture lesserHealth;
    private Texture lesserMagic;
    private Texture lesserStrength;
    private Texture greaterHealth;
    private Texture greaterMagic;
    private Texture greaterStrength;
    private Texture masterHealth;
    private Texture masterMagic;
    private Texture masterStrength;
    private Texture trivialHealth;
    private Texture trivialMagic;
    private Texture trivialStrength;

    private Texture customerCardOrderBG;

    private Texture happyCustomer;
    private Texture annoyedCustomer;
    private Texture angryCustomer;
    private Texture happyCustomer2;
    private Texture annoyedCustomer2;
    private Texture angryCustomer2;
    private Texture happyCustomer3;
    private Texture annoyedCustomer3;
    private Texture angryCustomer3;
    private Texture happyCustomer4;
    private Texture annoyedCustomer4;
    private Texture angryCustomer4;
    private Texture happyCustomer5;
    private Texture annoyedCustomer5;
    private Texture angryCustomer5;

    private Texture redDot;
    private final Texture feedbackImg;


    private BitmapFont font;
    private BitmapFont customerNameGardenFont;
    private BitmapFont customerNamePotionFont;
    private BitmapFont orderTitleFont;
    private BitmapFont customerFeedbackFontGreen;
    private BitmapFont customerFeedbackFontYellow;
    private BitmapFont customerFeedbackFontRed;

    private SoundEffect customerArrival;
    private SoundEffect backOrNextButton;


    private int currentScene; // 0 = garden, 1 = potion
    /**
     * In the potion scene this is the customer whose order is shown; in the garden scene it is the
     * first customer of the visible page of three, which leftRightControl keeps at a multiple of
     * 3.
     */
    private int currentCustomerIndex = 0;

    private int totalTime = 0;


    /**
     * One queued message; customerID picks the face set through id % 5 in drawFeedBack, and color
     * picks the face and font.
     */
    private class FeedBackBox{
        int customerID;
        String customerName;
        String feedback;
        Color color;
    }

    /**
     * The box cycles HIDDEN, SLIDINGIN, STAYING, SLIDINGOUT and back to HIDDEN, advanced only in
     * update.
     */
    private enum feedbackBoxState{
        SLIDINGIN,STAYING,SLIDINGOUT,HIDDEN
    }

    /**
     * The head is the box being animated; it is removed only when its slide out ends, so
     * isDayComplete waits for every message to finish.
     */
    private Array<FeedBackBox> feedbackList; // queue of feedback boxes to show
    private feedbackBoxState currentfeedBackBoxState;
    /**
     * Taken from the head of feedbackList when leaving HIDDEN and never set back to null, so
     * drawFeedBack keeps drawing the last box at the start Y of 900 after it has slid out.
     */
    private FeedBackBox currentFeedback;



    /**
     * Set by setPotionToDeliver and cleared by deliverOrder; drawPotionOrderSlip draws it either
     * at the cursor or in the delivery slot.
     */
    private Potion potionToDeliver;
    /**
     * Public and set from outside; chooses whether drawPotionOrderSlip draws the potion at the
     * cursor or in the slot.
     */
    public boolean draggingPotion = false;
    public boolean hasPotionToDeliver() {
        return potionToDeliver != null;
    }

    public boolean isDraggingPotion() {
        return draggingPotion;
    }

    /**
     * X stays fixed; Y moves between feedbackBoxStartY (900) and feedbackBoxTargetY (600) as
     * feedbackBoxProgress runs from 0 to 1.
     */
    private float feedbackBoxX = 450;
    private float feedbackBoxY = 900;
    private float feedbackBoxTargetY = 600;
    private float feedbackBoxStartY = 900;
    /**
     * Seconds spent in STAYING; the box holds still for 3 seconds before sliding out.
     */
    private float timer = 0;
    /**
     * Runs 0 to 1 during each slide at 0.8 per second, so every slide in or out takes 1.25
     * seconds.
     */
    private float feedbackBoxProgress = 0f;


    /**
     * Number of entries loaded from the JSON file; used as the denominator of the "Order n/total"
     * title.
     */
    private int totalCustomers = 0;
    /**
     * One letter per delivery: "G" for a perfect on-time potion, "O" for a slow or slightly off
     * one, "N" for a bad one; customers who leave add no letter.
     */
    private Array<String> feedbackArray = new Array<>();

    public Array<String> getFeedbackArray() {
        return feedbackArray;
    }

    /**
     * Reports elapsedTime, the seconds update has accumulated.
     */
    public float getTotalTime() {
        return elapsedTime;
    }
    public int getTotalCustomers() { return totalCustomers; }


    /**
     * Shared by every text draw; each setText overwrites the previous layout, so it must be set
     * right before the matching draw call.
     */
    private GlyphLayout layout = new GlyphLayout();

    public Array<CustomerModel> getActiveCustomers() {
        return activeCustomers;

    }
    public Array<CustomerModel> getPendingCustomers() {
        return pendingCustomers;
    }

    /**
     * True only once no customer is waiting to arrive, none is active and every queued message has
     * slid out.
     */
    public boolean isDayComplete() {
        return pendingCustomers.isEmpty() && activeCustomers.isEmpty() && feedbackList.isEmpty();
    }

    public boolean hasReachedMaxStrikes() {
        return currStrikes >= maxStrikes;
    }


    public void setCurrentScene(int s) { this.currentScene = s;}
    public int getCurrentCustomerIndex() {return currentCustomerIndex;}
    /**
     * Looks only at active customers; pending ones may still arrive later.
     */
    public boolean noCustomers() {
        return activeCustomers.isEmpty();
    }


    /**
     * Set to true in update whenever at least one customer spawns and never cleared here, so the
     * caller resets it with setJustArrived.
     */
    private boolean justArrived =  false;
    public boolean getJustArrived() { return justArrived; }
    public void setJustArrived(boolean val) { justArrived = val;}

    public Potion getPotionToDeliver() { return potionToDeliver;}
    public void setPotionToDeliver(Potion p) {this.potionToDeliver = p;}

    /**
     * Fixed 70x70 area at (97, 339), covering the spot where drawPotionOrderSlip puts the
     * undragged potion at (105, 333) size 64; a new Rectangle is built on each call.
     */
    public Rectangle getSlotBounds(){
        return new Rectangle(97,339,70,70);
    }

    /**
     * Loads customers first, then looks up every asset by key and builds the fonts; currentScene
     * picks garden (0) or potion (1) paging.
     */
    public CustomerController(SpriteBatch batch, String jsonPath, AssetDirectoryBW assets,int currentScene, InputController input){

        this.batch = batch;
        this.input = input;
        this.pendingCustomers = new Array<>();
        this.activeCustomers = new Array<>();
        this.elapsedTime = 0f;
        loadCustomers(jsonPath);
        orderSlipGarden1 = assets.getEntry("orderOneCustomer", Texture.class);
        orderSlipGarden2 = assets.getEntry("orderTwoCustomers", Texture.class);
        orderSlipGarden3 = assets.getEntry("orderThreeCustomers", Texture.class);
        orderSlipPotion = assets.getEntry("customerOrder", Texture.class);
        happyCustomer = assets.getEntry("happyCustomer", Texture.class);
        annoyedCustomer = assets.getEntry("annoyedCustomer", Texture.class);
        angryCustomer = assets.getEntry("angryCustomer", Texture.class);
        happyCustomer2 = assets.getEntry("happyCustomer2", Texture.class);
        annoyedCustomer2 = assets.getEntry("annoyedCustomer2", Texture.class);
        angryCustomer2 = assets.getEntry("angryCustomer2", Texture.class);
        happyCustomer3 = assets.getEntry("happyCustomer3", Texture.class);
        annoyedCustomer3 = assets.getEntry("annoyedCustomer3", Texture.class);
        angryCustomer3 = assets.getEntry("angryCustomer3", Texture.class);
        happyCustomer4 = assets.getEntry("happyCustomer4", Texture.class);
        annoyedCustomer4 = assets.getEntry("annoyedCustomer4", Texture.class);
        angryCustomer4 = assets.getEntry("angryCustomer4", Texture.class);
        happyCustomer5 = assets.getEntry("happyCustomer5", Texture.class);
        annoyedCustomer5 = assets.getEntry("annoyedCustomer5", Texture.class);
        angryCustomer5 = assets.getEntry("angryCustomer5", Texture.class);
        this.orderTitle = assets.getEntry("orderTitle", Texture.class);
        this.leftArrow = new Sprite(assets.getEntry("leftArrow", Texture.class));
        this.rightArrow = new Sprite(assets.getEntry("rightArrow", Texture.class));
        this.leftArrowOrder = new Sprite(assets.getEntry("leftArrowOrder", Texture.class));
        this.rightArrowOrder = new Sprite(assets.getEntry("rightArrowOrder", Texture.class));
        this.deliverSlot = new Sprite(assets.getEntry("deliverSlot", Texture.class));
        this.emptyStar = new Sprite(assets.getEntry("emptyStar", Texture.class));
        this.halfStar = new Sprite(assets.getEntry("halfStar", Texture.class));
        this.fullStar = new Sprite(assets.getEntry("fullStar", Texture.class));
        this.feedbackImg = assets.getEntry("feedback", Texture.class);
        this.exclamationMark = new Sprite(assets.getEntry("exclamationMark", Texture.class));
        this.redDot = assets.getEntry("redDot", Texture.class);
        this.orderTimerBar = assets.getEntry("customerTimer", Texture.class);
        this.potionTimerOutline = assets.getEntry("potionCustomerTimerOutline", Texture.class);
        this.potionTimerLiquid = new Sprite(assets.getEntry("potionCustomerBarLevel", Texture.class));
        this.customerLeftX = new Sprite(assets.getEntry("customerLeftX", Texture.class));
        this.customerLeftXRed = new Sprite(assets.getEntry("customerLeftXRed", Texture.class));
        this.noneHealth = assets.getEntry("noneHealth", Texture.class);
        this.noneMagic = assets.getEntry("noneMagic", Texture.class);
        this.noneStrength = assets.getEntry("noneStrength", Texture.class);
        this.lesserHealth = assets.getEntry("lesserHealth", Texture.class);
        this.lesserMagic = assets.getEntry("lesserMagic", Texture.class);
        this.lesserStrength = assets.getEntry("lesserStrength", Texture.class);
        this.greaterHealth = assets.getEntry("greaterHealth", Texture.class);
        this.greaterMagic = assets.getEntry("greaterMagic", Texture.class);
        this.greaterStrength = assets.getEntry("greaterStrength", Texture.class);
        this.masterHealth = assets.getEntry("masterHealth", Texture.class);
        this.masterMagic = assets.getEntry("masterMagic", Texture.class);
        this.masterStrength = assets.getEntry("masterStrength", Texture.class);
        this.trivialHealth = assets.getEntry("trivialHealth", Texture.class);
        this.trivialMagic = assets.getEntry("trivialMagic", Texture.class);
        this.trivialStrength = assets.getEntry("trivialStrength", Texture.class);
        customerArrival = assets.getEntry("customerArrival", SoundEffect.class);
        backOrNextButton = assets.getEntry("pageFlip", SoundEffect.class);
        customerCardOrderBG = assets.getEntry("customerCardOrderBG", Texture.class);

        // One generator makes six fonts by changing the shared parameter between generateFont
        // calls; any size or color set for one font carries over to the later ones unless set
        // again.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/EpundaSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 15;
        // Ensure sharp rendering with linear filtering for crisp edges
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.color = Color.BLACK;
        font = generator.generateFont(parameter);

        // Color is still black from above; only the size changes for the two name fonts.
        parameter.size = 11;
        customerNameGardenFont = generator.generateFont(parameter);

        parameter.size = 12;
        customerNamePotionFont = generator.generateFont(parameter);

        // Size 16 is shared by the three feedback fonts; only the color changes between them.
        parameter.size = 16;
        parameter.color = new Color(0x1A8B31FF);
        customerFeedbackFontGreen = generator.generateFont(parameter);

        parameter.color = new Color(0xC58E27FF);
        customerFeedbackFontYellow = generator.generateFont(parameter);

        parameter.color = new Color(0x870F2BFF);
        customerFeedbackFontRed = generator.generateFont(parameter);

        // The generator is no longer needed once its fonts are made; the fonts themselves stay
        // usable.
        generator.dispose();

        FreeTypeFontGenerator generatorCaveatBrush = new FreeTypeFontGenerator(Gdx.files.internal("fonts/CaveatBrush-Regular.ttf"));
        // The parameter still holds the red color and size 16 from before, so both are set again
        // for the title font.
        parameter.borderColor = Color.CLEAR;
        parameter.color = Color.BLACK;
        parameter.size = 36;
        orderTitleFont = generatorCaveatBrush.generateFont(parameter);
        generatorCaveatBrush.dispose();

        this.currentScene = currentScene;

        // Starting HIDDEN with an empty queue means the first update shows whatever message is
        // queued first.
        this.currentfeedBackBoxState = feedbackBoxState.HIDDEN;
        this.feedbackList = new Array<>();

    }


    /**
     * Expects a root object with a "customers" array and adds one CustomerModel per entry in file
     * order; if that key is missing, get returns null and the loop throws a NullPointerException.
     */
    private void loadCustomers(String jsonPath) {
        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(Gdx.files.internal(jsonPath));
        JsonValue customerList = root.get("customers");
        for (JsonValue entry : customerList) {
            pendingCustomers.add(new CustomerModel(entry));
            totalCustomers++;
        }
    }

    /**
     * Handles arrow clicks at cursor (x, y): the potion scene steps one customer at a time, the
     * garden scene a page of three. Customers brought into view are marked seen, which clears them
     * from drawNewNotification.
     */
    private void leftRightControl(float x, float y) {
        if (input.isJustClickedLeft()) {
            if (currentScene == 1) {
                // The arrow rectangles use the bounds last set by the draw methods, and the index
                // checks here repeat the conditions under which those arrows are drawn.
                if (currentCustomerIndex > 0 &&
                        leftArrow.getBoundingRectangle().contains(x, y)) {
                    AudioController.playSound(backOrNextButton, 0.5f);
                    currentCustomerIndex--;
                }
                // Moving right is allowed only when a later customer exists; with 4 active and
                // index 3 the click is ignored.
                if (currentCustomerIndex < activeCustomers.size - 1 &&
                        rightArrow.getBoundingRectangle().contains(x, y)) {
                    AudioController.playSound(backOrNextButton, 0.5f);
                    currentCustomerIndex++;
                    activeCustomers.get(currentCustomerIndex).setSeen(true);
                }
            }
            if (currentScene == 0) {
                // An index above 2 means the view is past the first page.
                if (currentCustomerIndex > 2 &&
                        leftArrowOrder.getBoundingRectangle().contains(x, y)) {
                    AudioController.playSound(backOrNextButton, 0.5f);
                    currentCustomerIndex -= 3;
                }
                // Example: 5 active and index 0 gives 4 >= 3, so the view moves to index 3, a page
                // holding customers 3 and 4.
                if (activeCustomers.size - 1 >= currentCustomerIndex + 3 &&
                        rightArrowOrder.getBoundingRectangle().contains(x, y)) {
                    AudioController.playSound(backOrNextButton, 0.5f);
                    currentCustomerIndex += 3;
                    activeCustomers.get(currentCustomerIndex).setSeen(true);
                }
            }
        }
        // Runs every frame in the garden scene, click or not, so an index left between pages by
        // the potion scene or by a removal snaps down, for example 4 to 3.
        if (currentScene == 0) {
            // the garden slip pages through customers in rows of 3
            if (currentCustomerIndex % 3 != 0) {
                currentCustomerIndex = (currentCustomerIndex / 3) * 3;
            }
            // Marks the other customers on the visible page as seen.
            if (currentCustomerIndex + 1 < activeCustomers.size) {
                activeCustomers.get(currentCustomerIndex + 1).setSeen(true);
            }
            if (currentCustomerIndex + 2 < activeCustomers.size) {
                activeCustomers.get(currentCustomerIndex + 2).setSeen(true);
            }
        }
    }



    /**
     * Grades the potion against the customer at currentCustomerIndex, queues the message, removes
     * that customer and clears the potion; with no potion it does nothing, and it needs at least
     * one active customer.
     */
    public void deliverOrder() {
        if (potionToDeliver == null) return;  // nothing to deliver

        AudioController.playSound(customerArrival, 0.7f);
        CustomerModel currentCustomer = activeCustomers.get(currentCustomerIndex);
        FeedBackBox feedback = new FeedBackBox();
        feedback.customerID = currentCustomer.getId();
        feedback.customerName = currentCustomer.name;
        // 1 when the customer has just arrived, falling toward 0 as patience runs out.
        float timeLeftRatio = currentCustomer.getTimeLeft() / currentCustomer.getInitialPatience();

        // get the name of the problematic attribute
        String offAttribute = "";
        // Ids 1, 2 and 3 are graded and named health, magic and strength below.
        Integer[] allAttributes = {1,2,3};
        int totalDifference = 0;
        for (Integer attr : allAttributes){
            int orderAttr = currentCustomer.getAttribute(attr);
            int potionAttr = potionToDeliver.getAttributeRange(attr);
            // An order value of -1 (drawn with the trivial icon) is skipped, so any amount of that
            // attribute is accepted.
            if (orderAttr != -1) {
                // Example: order (2, -1, 1) against potion (2, 3, 3) gives 0 for health, skips
                // magic and adds 2 for strength, so the total of 2 earns a bad grade.
                totalDifference += Math.abs(orderAttr-potionAttr);
                // this is the attribute that's off
                if(totalDifference >= 1 && offAttribute.equals("")){
                    if(attr==1){
                        offAttribute = "health";
                    }
                    else if(attr==2) {
                        offAttribute = "magic";
                    }
                    else{
                        offAttribute = "strength";
                    }



                }
            }
        }

        String[] goodFeedbackArr = {"This is exactly what I wanted! Thanks.", "Thank you! It's perfect.", "Excellent!","Splendid!","Awesome!"};
        String[] tooLongFeedbackArr = {"This is what I wanted, but you took too long", "I'm late to my appointment because you took too long..."};
        // Used only when the total difference is exactly 1, in which case exactly one attribute
        // differs and offAttribute holds its name.
        String[] okFeedbackArr ={"Hm. The " + offAttribute +" is off." , "It's a bit off, did you check how much "+ offAttribute + " you put in here?"};
        String[] badFeedbackArr = {"This is not at all what I wanted!", "This isn't not what I ordered.", "You are going to go out of business."};
        // MathUtils.random(n) is inclusive of n, so length - 1 lets every message be picked.
        String randomGood = goodFeedbackArr[MathUtils.random(goodFeedbackArr.length-1)];
        String randomTooLong = tooLongFeedbackArr[MathUtils.random(tooLongFeedbackArr.length-1)];
        String randomOk = okFeedbackArr[MathUtils.random(okFeedbackArr.length-1)];
        String randomBad = badFeedbackArr[MathUtils.random(badFeedbackArr.length-1)];


        // Exact match with more than 10% patience left is green; exact match but slower is yellow;
        // a difference of 1 is yellow; 2 or more is red. Example: exact match at ratio 0.05 gives
        // "O".
        if (totalDifference == 0) {
            if (timeLeftRatio > 0.1) {
                feedback.feedback =  randomGood;
                feedback.color = Color.GREEN;
                feedbackArray.add("G");
            } else {
                feedback.feedback =  randomTooLong;
                feedback.color = Color.YELLOW;
                feedbackArray.add("O");
            }
            Gdx.app.log("CustomerController", "feedback: " + feedback.feedback);
        }
        else if (totalDifference == 1){
            feedback.feedback =  randomOk;
            feedback.color = Color.YELLOW;
            feedbackArray.add("O");
            Gdx.app.log("CustomerController", "feedback: " + feedback.feedback);
        }
        else {
            feedback.feedback =  randomBad;
            feedback.color = Color.RED;
            feedbackArray.add("N");
            Gdx.app.log("CustomerController", "feedback: " + feedback.feedback);
        }
        // The customer is read above before being removed; when the last entry is removed the
        // index is pulled back to the new last one, and an empty list leaves it unchanged.
        activeCustomers.removeIndex(currentCustomerIndex);
        potionToDeliver = null;
        if (currentCustomerIndex >= activeCustomers.size && activeCustomers.size > 0) {
            currentCustomerIndex = activeCustomers.size - 1;
        }
        // Added at the tail, so it appears after every message already queued.
        feedbackList.add(feedback);
    }


    /**
     * Order matters: spawn arrivals, tick and drop departed customers, clamp the index, handle
     * arrow clicks against the updated list, then advance the feedback box.
     */
    public void update(float dt, float x, float y) {
        elapsedTime += dt;

        // spawn pending customers whose arrival time has passed
        Array<CustomerModel> toSpawn = new Array<>();
        // Arrivals are collected first and removed in a second loop so pendingCustomers is not
        // changed while it is being iterated.
        for (CustomerModel customer : pendingCustomers) {
            if (elapsedTime >= customer.getArrival()) {
                toSpawn.add(customer);
            }
        }
        for (CustomerModel customer : toSpawn) {
            pendingCustomers.removeValue(customer, true);
            activeCustomers.add(customer);
            justArrived = true;
            Gdx.app.log("CustomerController", "Customer " + customer.getId() + " has arrived");
        }

        // update all active customers and remove those who have left
        String[] leftArray = {"I am leaving, you are taking too long!", "I'm being ignored... I'll come back another day", "I'm leaving this store a 1 star on Foogle Reviews for not attending to customers on time."};
        String randomLeft = leftArray[MathUtils.random(leftArray.length-1)];
        Array<CustomerModel> toRemove = new Array<>();
        for (CustomerModel customer : activeCustomers) {
            // Ticks this customer's patience; once hasLeft reports true it is dropped below.
            customer.update(dt);
            if (customer.hasLeft()) {
                // Each departure adds a strike and a red box but no entry in feedbackArray.
                currStrikes++;
                toRemove.add(customer);
                FeedBackBox customerLeftBox = new FeedBackBox();
                customerLeftBox.feedback = randomLeft;
                customerLeftBox.customerID = customer.getId();
                customerLeftBox.customerName = customer.name;
                customerLeftBox.color = Color.RED;
                feedbackList.add(customerLeftBox);
            }
        }
        for (CustomerModel customer : toRemove) {
            activeCustomers.removeValue(customer, true);
        }
        // Example: with 3 active and index 2, if customer 2 leaves the size becomes 2 and the
        // index drops to 1.
        if (currentCustomerIndex >= activeCustomers.size && activeCustomers.size > 0) {
            currentCustomerIndex = activeCustomers.size - 1;
        }






        // Runs after removals so its bounds checks and page snapping see the current list size.
        leftRightControl(x,y);


        switch (currentfeedBackBoxState){
            case SLIDINGIN:
                // At 0.8 per second the slide takes 1.25 seconds; progress is capped at 1 before
                // the position is set.
                feedbackBoxProgress += dt * 0.8f;

                if (feedbackBoxProgress >= 1.0f){

                    feedbackBoxProgress = 1;
                    timer = 0;
                    currentfeedBackBoxState = feedbackBoxState.STAYING;
                }
                // Linear move from 900 down to 600; at progress 0.5 the box sits at 750.
                feedbackBoxY = feedbackBoxStartY + (feedbackBoxTargetY - feedbackBoxStartY) * feedbackBoxProgress;
                break;

            case STAYING:
                timer += dt;
                // Progress is reset here so the slide out starts from the target position.
                if (timer >= 3){
                    feedbackBoxProgress = 0;
                    currentfeedBackBoxState = feedbackBoxState.SLIDINGOUT;
                    break;
                }
                break;
            case SLIDINGOUT:
                feedbackBoxProgress += dt * 0.8f;

                if (feedbackBoxProgress >= 1.0f){
                    feedbackBoxProgress = 1;
                    timer = 0;
                    // The head leaves the queue only here, so a box added during an animation
                    // waits its turn.
                    feedbackList.removeIndex(0);
                    currentfeedBackBoxState = feedbackBoxState.HIDDEN;
                }
                // Mirror of the slide in, moving from 600 back up to 900.
                feedbackBoxY = feedbackBoxTargetY + (feedbackBoxStartY - feedbackBoxTargetY) * feedbackBoxProgress;
                break;

            case HIDDEN:
                // Takes the head without removing it, so it stays queued until its slide out
                // completes.
                if (!feedbackList.isEmpty()){
                    currentFeedback = feedbackList.first();
                    currentfeedBackBoxState = feedbackBoxState.SLIDINGIN;
                    feedbackBoxProgress = 0;
                }
                break;

        }




    }

    /**
     * Draws the current feedback box at its animated Y position. The face and font are chosen by
     * comparing color with Color.GREEN, YELLOW or RED by reference, so a box has to hold one of
     * those exact constants to show its face and message; the name line is always drawn.
     */
    public void drawFeedBack(SpriteBatch batch){

        if (currentFeedback != null ) {
            // The background is 356x95; face and text are placed by offsets from the same corner
            // so they move with it.
            batch.draw(feedbackImg, feedbackBoxX, feedbackBoxY, 356,95);

            int customerID = currentFeedback.customerID;
            Texture happy;
            Texture annoyed;
            Texture angry;

            // id % 5 chooses one of five face sets: 1 to 4 pick sets 2 to 5, and 0 or a negative
            // remainder picks the first set; id 7 gives 2 and the third set.
            switch (customerID%5){
                case 1:
                    happy = happyCustomer2;
                    annoyed = annoyedCustomer2;
                    angry = angryCustomer2;
                    break;
                case 2:
                    happy = happyCustomer3;
                    annoyed = annoyedCustomer3;
                    angry = angryCustomer3;
                    break;
                case 3:
                    happy = happyCustomer4;
                    annoyed = annoyedCustomer4;
                    angry = angryCustomer4;
                    break;
                case 4:
                    happy = happyCustomer5;
                    annoyed = annoyedCustomer5;
                    angry = angryCustomer5;
                    break;
                default:
                    happy = happyCustomer;
                    annoyed = annoyedCustomer;
                    angry = angryCustomer;
                    break;
            }

            if(currentFeedback.color==Color.GREEN) {
                batch.draw(happy, feedbackBoxX + 20, feedbackBoxY + 15, 60, 60);
                // Wraps the message to 240 px, left aligned, to the right of the 60 px face.
                layout.setText(customerFeedbackFontGreen, currentFeedback.feedback, currentFeedback.color, 240, Align.left, true);
                customerFeedbackFontGreen.draw(batch, layout, feedbackBoxX + 90, feedbackBoxY + 75);
            }
            else if(currentFeedback.color==Color.YELLOW){
                batch.draw(annoyed,feedbackBoxX+20, feedbackBoxY + 15, 60,60);
                layout.setText(customerFeedbackFontYellow, currentFeedback.feedback, currentFeedback.color, 240, Align.left, true);
                customerFeedbackFontYellow.draw(batch, layout,feedbackBoxX+90,feedbackBoxY+75);
            }
            else if(currentFeedback.color==Color.RED){
                batch.draw(angry,feedbackBoxX+20, feedbackBoxY + 15, 60,60);
                layout.setText(customerFeedbackFontRed, currentFeedback.feedback, currentFeedback.color, 240, Align.left, true);
                customerFeedbackFontRed.draw(batch, layout,feedbackBoxX+90,feedbackBoxY+75);
            }
            // The name is prefixed with "- " and right aligned within 200 px near the bottom of
            // the box.
            layout.setText(font, "- " + currentFeedback.customerName, Color.BLACK, 200, Align.right, true);
            font.draw(batch, layout,feedbackBoxX+135,feedbackBoxY+30);


        }


    }


    /**
     * Only levels of exactly 0, 0.5 or 1 draw a star; any other value draws nothing.
     */
    private void drawStar(float x, float y, float level, float size){
        if (level == 0){
            batch.draw(emptyStar, x, y, size, size);
        }else if (level == 0.5){
            batch.draw(halfStar, x, y, size, size);
        }else if (level == 1){
            batch.draw(fullStar, x, y, size, size);
        }
    }

    /**
     * Draws three stars left to right for ratings in half steps from 0 to 3, matched exactly; 2.5
     * gives full, full, half, and anything at or below 0 gives three empty stars. A value between
     * steps, such as 1.25, or above 3 draws nothing.
     */
    public void drawRating(float stars, float xStart, float y, float xSpacing, float size){

        if (stars <= 0 ){
            drawStar(xStart, y, 0, size);
            drawStar(xStart + xSpacing, y, 0, size);
            drawStar(xStart + 2 * xSpacing, y, 0, size);
        } else if (stars == 0.5){
            drawStar(xStart, y, 0.5f, size);
            drawStar(xStart + xSpacing, y, 0, size);
            drawStar(xStart + 2 * xSpacing, y, 0, size);
        } else if (stars == 1){
            drawStar(xStart, y, 1, size);
            drawStar(xStart + xSpacing, y, 0, size);
            drawStar(xStart + 2 * xSpacing, y, 0, size);
        } else if (stars == 1.5){
            drawStar(xStart, y, 1, size);
            drawStar(xStart + xSpacing, y, 0.5f, size);
            drawStar(xStart + 2 * xSpacing, y, 0, size);
        } else if (stars == 2){
            drawStar(xStart, y, 1, size);
            drawStar(xStart + xSpacing, y, 1, size);
            drawStar(xStart + 2 * xSpacing, y, 0, size);
        } else if (stars == 2.5){
            drawStar(xStart, y, 1, size);
            drawStar(xStart + xSpacing, y, 1, size);
            drawStar(xStart + 2 * xSpacing, y, 0.5f, size);
        } else if (stars == 3){
            drawStar(xStart, y, 1, size);
            drawStar(xStart + xSpacing, y, 1, size);
            drawStar(xStart + 2 * xSpacing, y, 1, size);
        }
    }

    /**
     * Draws one 198x110 card on the garden slip. lowerOpacity halves the alpha of the background,
     * timer fill, face and attribute icons. The batch color is set back to opaque white at the end.
     */
    public void drawCustomerCard(SpriteBatch batch, CustomerModel customer, float x, float y, boolean lowerOpacity){

        float opacity = 1;
        if(lowerOpacity) opacity = 0.5f;

        batch.setColor(1, 1, 1, opacity);
        batch.draw(customerCardOrderBG, x,y, 198, 110);

        batch.draw(potionTimerLiquid,x+10, y+90, 89, 12);
        // Calculate timer bar color and fill based on time remaining
        Color full = new Color(0.5372549f, 0.6862745f, 0.12941177f, opacity); // Light Green
        Color half = new Color(1f, 0.7019608f, 0.25490198f, opacity); // Orange
        Color empty = new Color(0.92156863f, 0.2901961f, 0.28627452f, opacity); // Red

        float timeLeftRatio = customer.getTimeLeft() / customer.getInitialPatience();

        // Interpolate color
        Color currLerpColor;
        // Example: a ratio of 0.75 gives a color halfway from green to orange, and 0.25 gives one
        // halfway from orange to red.
        if (timeLeftRatio >= 0.5f) {
            // Interpolate between 'full' and 'half' colors
            currLerpColor = full.cpy().lerp(half, (1 - timeLeftRatio) / 0.5f);
        } else {
            // Interpolate between 'half' and 'empty' colors
            currLerpColor = half.cpy().lerp(empty, (0.5f - timeLeftRatio) / 0.5f);
        }

        int customerID = customer.getId();
        Texture happy;
        Texture annoyed;
        Texture angry;

        // Same id % 5 face-set choice as drawFeedBack, so a customer's face matches across the
        // card, slip and feedback box.
        switch (customerID%5){
            case 1:
                happy = happyCustomer2;
                annoyed = annoyedCustomer2;
                angry = angryCustomer2;
                break;
            case 2:
                happy = happyCustomer3;
                annoyed = annoyedCustomer3;
                angry = angryCustomer3;
                break;
            case 3:
                happy = happyCustomer4;
                annoyed = annoyedCustomer4;
                angry = angryCustomer4;
                break;
            case 4:
                happy = happyCustomer5;
                annoyed = annoyedCustomer5;
                angry = angryCustomer5;
                break;
            default:
                happy = happyCustomer;
                annoyed = annoyedCustomer;
                angry = angryCustomer;
                break;
        }

        // A ratio of 0.3 or more shows the happy face, above 0.1 the annoyed one, and 0.1 or less
        // the angry one.
        if (timeLeftRatio >= 0.3) {
            batch.draw(happy, x+18, y+20,66,66);
        }
        else if(timeLeftRatio > 0.1f){
            batch.draw(annoyed, x+18, y+20,66,66);
        }
        else if(timeLeftRatio <= 0.1f){
            batch.draw(angry, x+18, y+20,66,66);
        }

        // Draw timer liquid
        batch.setColor(currLerpColor);
        // The fill width scales with time left: at ratio 0.5 it is 44.5 of the 89 px.
        batch.draw(potionTimerLiquid, x+10, y+90, 89 * timeLeftRatio, 12);
        // White restores full alpha, so the outline and name are drawn opaque even on a faded
        // card.
        batch.setColor(Color.WHITE);
        batch.draw(potionTimerOutline, x+10, y+90, 89, 12);

        // Centered within 100 px under the face.
        layout.setText(customerNameGardenFont, customer.name, Color.BLACK, 100, Align.center, true);
        customerNameGardenFont.draw(batch, layout, x+1, y+ 16);


        int space = 0;
        // The three icons stack 33 px apart at y 665, 632 and 599, set apart from the y parameter.
        drawAttribute( x+105, 665, customer, 1, 84, 28, lowerOpacity);
        space += 33;
        drawAttribute( x+105, 665 - space, customer, 2, 84, 28, lowerOpacity);
        space += 33;
        drawAttribute( x+105, 665 - space, customer, 3, 84, 28, lowerOpacity);

        batch.setColor(1, 1, 1, 1); // reset
    }

    /**
     * Picks the slip width from how many customers are on the current page (1, 2 or 3), fades it
     * while the player is over it, then draws up to three cards and the page arrows. Needs at
     * least one active customer, since the first card reads currentCustomerIndex.
     */
    public void drawGardenOrderSlip(SpriteBatch batch, float x, float y, float playerX, float playerY){

        boolean lowerOpacity = false;

        // Example: 3 active with index 0 gives 2 < 3, so the three-card slip 622 px wide is used.
        if (currentCustomerIndex + 2 < activeCustomers.size) {
            // fade the slip when the player stands behind it
            if (playerX <= (x + 622 + 50) && playerY >= 450) {
                batch.setColor(1f, 1f, 1f, 0.5f);
                lowerOpacity = true;
            }
            else{
                batch.setColor(1f, 1f, 1f, 1f);
            }
            batch.draw(orderSlipGarden3, x, y, 622, 124);
        } else if (currentCustomerIndex + 1 < activeCustomers.size) {
            // fade the slip when the player stands behind it
            if (playerX <= (x + 417 + 50) && playerY >= 450) {
                batch.setColor(1f, 1f, 1f, 0.5f);
                lowerOpacity = true;
            }
            else{
                batch.setColor(1f, 1f, 1f, 1f);
            }
            batch.draw(orderSlipGarden2, x, y, 417, 124);
        } else {
            // fade the slip when the player stands behind it
            if (playerX <= (x + 214 + 50) && playerY >= 450) {
                batch.setColor(1f, 1f, 1f, 0.5f);
                lowerOpacity = true;
            }
            else{
                batch.setColor(1f, 1f, 1f, 1f);
            }
            batch.draw(orderSlipGarden1, x, y, 214, 124);
        }
        // each row is 3 customers
        if (currentCustomerIndex % 3 == 0 ) {

            if (lowerOpacity){
                drawCustomerCard(batch, activeCustomers.get(currentCustomerIndex), x+8, y+7, true);
            }
            else{
                drawCustomerCard(batch, activeCustomers.get(currentCustomerIndex), x+8, y+7, false);
            }

        }

        if (currentCustomerIndex + 1 < activeCustomers.size) {
            if (lowerOpacity){
                drawCustomerCard(batch, activeCustomers.get(currentCustomerIndex + 1), x+211, y+7, true);
            }
            else{
                drawCustomerCard(batch, activeCustomers.get(currentCustomerIndex + 1), x+211, y+7, false);
            }
        }

        if (currentCustomerIndex + 2 < activeCustomers.size) {
            if (lowerOpacity){
                drawCustomerCard(batch, activeCustomers.get(currentCustomerIndex + 2), x+415, y+7, true);
            }
            else{
                drawCustomerCard(batch, activeCustomers.get(currentCustomerIndex + 2), x+415, y+7, false);
            }
        }



        // Arrow conditions match those in leftRightControl, so an arrow is shown exactly when
        // clicking it would turn the page.
        if(currentCustomerIndex > 2){
            // Setting bounds here also fixes the rectangle that leftRightControl tests clicks
            // against.
            leftArrowOrder.setBounds(14, 585, 32, 32);
            leftArrowOrder.draw(batch);
        }
        if(activeCustomers.size - 1 >= currentCustomerIndex + 3){
            rightArrowOrder.setBounds(66, 585, 32, 32);
            rightArrowOrder.draw(batch);
        }


        // Restores opaque white so a faded slip does not tint later draws.
        batch.setColor(1f, 1f, 1f, 1f);



    }


    /**
     * Draws the single-order view for one customer at mostly fixed screen positions; x only
     * offsets the time text. Also draws the strikes, the browse arrows and the potion waiting to
     * be delivered.
     */
    public void drawPotionOrderSlip(SpriteBatch batch, CustomerModel customer, float x, float y, float mouseX, float mouseY){
        batch.draw(orderSlipPotion, 67, 300, 365, 370);
        // draw timer liquid
        batch.draw(potionTimerLiquid,180, 780-255, 230, 20);
        // Calculate timer bar color and fill based on time remaining


        Color full = new Color(0x89AF21FF); // Light Green
        Color half = new Color(0xFFB341FF); // Orange
        Color empty = new Color(0xEB4A49FF); // Red

        float timeLeftRatio = customer.getTimeLeft() / customer.getInitialPatience();

        // Interpolate color
        Color currLerpColor;
        if (timeLeftRatio >= 0.5f) {
            // Interpolate between 'full' and 'half' colors
            currLerpColor = full.cpy().lerp(half, (1 - timeLeftRatio) / 0.5f);
        } else {
            // Interpolate between 'half' and 'empty' colors
            currLerpColor = half.cpy().lerp(empty, (0.5f - timeLeftRatio) / 0.5f);
        }


        batch.setColor(currLerpColor);
        batch.draw(potionTimerLiquid, 181, 780-255, 230 * timeLeftRatio, 18);
        batch.setColor(Color.WHITE);
        batch.draw(potionTimerOutline, 180, 780-255, 230, 21);



        String time = "";
        // Example: 125.7 s left gives 2 and "2 mins 5s"; 75 s gives "1 min 15s"; 42.3 s gives
        // "42s".
        int mins = (int)(customer.getTimeLeft() / 60.0f);
        if (mins > 1){
            time = mins + " mins "+ (int) (customer.getTimeLeft()%60) + "s";
        }
        else if (mins == 1){
            time = mins + " min "+ (int) (customer.getTimeLeft()%60) + "s";
        }
        else{
            time = (int) (customer.getTimeLeft()%60) + "s";
        }

        int customerID = customer.getId();
        Texture happy;
        Texture annoyed;
        Texture angry;

        switch (customerID%5){
            case 1:
                happy = happyCustomer2;
                annoyed = annoyedCustomer2;
                angry = angryCustomer2;
                break;
            case 2:
                happy = happyCustomer3;
                annoyed = annoyedCustomer3;
                angry = angryCustomer3;
                break;
            case 3:
                happy = happyCustomer4;
                annoyed = annoyedCustomer4;
                angry = angryCustomer4;
                break;
            case 4:
                happy = happyCustomer5;
                annoyed = annoyedCustomer5;
                angry = angryCustomer5;
                break;
            default:
                happy = happyCustomer;
                annoyed = annoyedCustomer;
                angry = angryCustomer;
                break;
        }

        // Same face thresholds as drawCustomerCard: 0.3 and 0.1 of initial patience.
        if (timeLeftRatio >= 0.3) {
            batch.draw(happy, 100, 780-337,75,75);
        }
        else if(timeLeftRatio > 0.1f){
            batch.draw(annoyed, 100, 780-337,75,75);
        }
        else if(timeLeftRatio <= 0.1f){
            batch.draw(angry, 100, 780-337,75,75);
        }

        layout.setText(font, time, Color.BLACK, 200, Align.left, true);
        font.draw(batch, layout, x +35, 541);
        // Bounds are set every frame, drawn or not, so click tests always use these positions;
        // leftRightControl's index checks keep a hidden arrow from acting.
        leftArrow.setBounds(100, 575 , 31, 42);
        rightArrow.setBounds( 270, 575, 31, 42);
        if(currentCustomerIndex > 0){
            leftArrow.draw(batch);
        }
        if(currentCustomerIndex < activeCustomers.size-1){
            rightArrow.draw(batch);
        }

        // draw order title
        layout.setText(orderTitleFont, "Order "+ customer.id +"/"+totalCustomers, font.getColor(), 200, Align.center, true);
        orderTitleFont.draw(batch, layout, 100, 610);



        // The order text is quoted and wrapped to 230 px.
        layout.setText(font, "\"" + customer.getOrder() +  "\"" , font.getColor(), 230, Align.left, true);
        font.draw(batch,layout, 185,780-270);

        layout.setText(customerNamePotionFont, customer.name, font.getColor(), 100, Align.center, true);
        customerNamePotionFont.draw(batch, layout, 85, 780-346);

        drawStrikes(320,580,32,30);

        int space = 0;
        // The three attribute icons sit in a row 80 px apart at y 400.
        drawAttribute( 180, 400, customer, 1, 75, 25, false);
        space += 80;
        drawAttribute( 180+space, 400, customer, 2, 75, 25, false);
        space += 80;
        drawAttribute( 180+space, 400, customer, 3, 75, 25, false);


        // While the potion is being dragged it follows the cursor; otherwise it sits in the
        // delivery slot.
        if(potionToDeliver!=null & draggingPotion){

            // Draw the potion centered on cursor
            Potion p = potionToDeliver;
            // setCenter puts the sprite's middle on the cursor each frame.
            p.getSprite().setCenter(mouseX, mouseY);
            p.getSprite().draw(batch);

        }
        else if(potionToDeliver != null & !draggingPotion){
            // These bounds sit inside the area returned by getSlotBounds.
            potionToDeliver.img.setBounds(105, 333, 64, 64);
            potionToDeliver.img.draw(batch);
        }

    }



    /**
     * n 1 is health, 2 magic and any other n strength; values 1 to 3 pick lesser, greater or
     * master, 0 none and -1 trivial, and any other value draws nothing. It draws with the batch
     * given to the constructor rather than a parameter.
     */
    public void drawAttribute(float x, float y, CustomerModel customer, int n, int sizeX, int sizeY, boolean lowerOpacity){

        float opacity = 1;
        if(lowerOpacity) opacity = 0.5f;
        batch.setColor(1,1,1, opacity);
        if(n==1){
            if (customer.getAttribute(n) == 1){
                batch.draw(lesserHealth, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 2){
                batch.draw(greaterHealth, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 3){
                batch.draw(masterHealth, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 0){
                batch.draw(noneHealth, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == -1){
                batch.draw(trivialHealth, x, y, sizeX, sizeY);
            }
        }
        else if(n==2){
            if (customer.getAttribute(n) == 1){
                batch.draw(lesserMagic, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 2){
                batch.draw(greaterMagic, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 3){
                batch.draw(masterMagic, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 0){
                batch.draw(noneMagic, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == -1){
                batch.draw(trivialMagic, x, y, sizeX, sizeY);
            }
        }
        else{
            if (customer.getAttribute(n) == 1){
                batch.draw(lesserStrength, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 2){
                batch.draw(greaterStrength, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 3){
                batch.draw(masterStrength, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == 0){
                batch.draw(noneStrength, x, y, sizeX, sizeY);
            }else if (customer.getAttribute(n) == -1){
                batch.draw(trivialStrength, x, y, sizeX, sizeY);
            }
        }
        batch.setColor(1,1,1, 1); // reset for next draw calls


    }

    /**
     * Draws one red dot if any customer after currentCustomerIndex has not been seen; the loop
     * stops at the first unseen one, so the dot is never drawn twice.
     */
    public void drawNewNotification(SpriteBatch batch, float x, float y, int width, int height){

        int i = currentCustomerIndex +1;

        while(i < activeCustomers.size){
            CustomerModel customer = activeCustomers.get(i);

            if(!customer.getSeen()){
                batch.draw(redDot, x,y, width, height);
                break;
            }
            i++;


        }


    }

    /**
     * Draws three marks left to right, the first currStrikes of them red; 1 strike gives red,
     * plain, plain, and 3 or more gives all red. Each mark is 10 px narrower than size, and a
     * negative count draws nothing.
     */
    public void drawStrikes(float xStart, float y, float xSpacing, float size){

        if(currStrikes == 0){
            batch.draw(customerLeftX, xStart, y, size - 10, size);
            batch.draw(customerLeftX, xStart + xSpacing, y, size - 10, size);
            batch.draw(customerLeftX, xStart + 2 * xSpacing, y, size - 10, size);
        }
        else if(currStrikes == 1){
            batch.draw(customerLeftXRed, xStart, y, size - 10, size);
            batch.draw(customerLeftX, xStart + xSpacing, y, size - 10, size);
            batch.draw(customerLeftX, xStart + 2 * xSpacing, y, size - 10, size);
        }
        else if (currStrikes == 2){
            batch.draw(customerLeftXRed, xStart, y, size - 10, size);
            batch.draw(customerLeftXRed, xStart + xSpacing, y, size - 10, size);
            batch.draw(customerLeftX, xStart + 2 * xSpacing, y, size - 10, size);
        }
        else if (currStrikes >= 3){
            batch.draw(customerLeftXRed, xStart, y, size - 10, size);
            batch.draw(customerLeftXRed, xStart + xSpacing, y, size - 10, size);
            batch.draw(customerLeftXRed, xStart + 2 * xSpacing, y, size - 10, size);
        }


    }

}
