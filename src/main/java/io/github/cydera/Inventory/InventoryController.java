package io.github.cydera.Inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.graphics.SpriteBatch;

import io.github.cydera.AssetDirectoryBW;
import io.github.cydera.Items.Fruit;
import io.github.cydera.Items.GardenTool;
import io.github.cydera.Items.Item;
import io.github.cydera.Items.Seed;

/**
 * The inventory controller controls the inventory logic & mechanics.
 */
public class InventoryController {
    /** Slots for items */
    private InventorySlot[] slots;
    /** Seed hotbar slots */
    private InventorySlot[] seedHotbar;
    /** Tool hotbar slots */
    private InventorySlot[] toolHotbar;

    /** Current selected hotbar slot */
    private InventorySlot selectedHotbarSlot;
    /** Index of current selected hotbar slot */
    private int selectedHotbarIndex;
    /** Tool slot that is displayed */
    private InventorySlot displayedToolSlot;
    /** Displays tools on hotbar */
    private boolean displayAllTools;
    /** Keeps track of size of tools in toolbar */
    private int currToolSize;
    /** Keeps track of current size of the Inventory */
    private int currSize;

    /** Reference to asset directory */
    private AssetDirectoryBW assets;

    /** Health attribute texture */
    private Texture health;
    /** Magic attribute texture */
    private Texture magic;
    /** Strength attribute texture */
    private Texture strength;
    /** General font */
    private BitmapFont font;
    /** Number on potion font */
    private BitmapFont numPotionFont;
    /** Number on garden font */
    private BitmapFont numGardenFont;

    /** An inventory slot being dragged */
    private InventorySlot draggingSlot = null;

    /** Scalar of the hotbar size */
    private float gardenHotbarSize = 0.7f;
    /** Scalar of the garden inv size */
    private float gardenInvSize = 1f;
    /** Scalar of the potion invsize*/
    private float potionInvSize = 1f;

    /** Seed hotbar sprite */
    private Sprite seedHotbarSprite;
    /** Tool hotbar sprite */
    private Sprite toolHotbarSprite;

    /** Tooltip background tex */
    private Texture tooltipTexture;
    /** Tool tooltip background tex */
    private Texture tooltipToolsTexture;
    /** Selected tool texture */
    private Texture selectedSlotTexture;
    /** Garden Inv bg texture*/
    private Texture gardInvBg;
    /** Garden inv slot texture */
    private Texture gardInvBox;

    /**
     * Creates an inventory controller
     * @param itemsJSON Items from JSON in theme folder
     * @param assets Asset Directory
     * @param constants JSON constants
     */
    public InventoryController(JsonValue itemsJSON, AssetDirectoryBW assets, JsonValue constants) {
        int maxSize = 20;
        slots = new InventorySlot[maxSize];
        seedHotbar = new InventorySlot[5];
        toolHotbar = new InventorySlot[3];
        displayAllTools = false;
        currSize = 0; currToolSize = 0;
        this.assets = assets;

        seedHotbarSprite = new Sprite(assets.getEntry("seedHotbar",Texture.class));
        toolHotbarSprite = new Sprite(assets.getEntry("toolHotbar", Texture.class));
        tooltipTexture = assets.getEntry("tooltipBG", Texture.class);
        tooltipToolsTexture = assets.getEntry("tooltipBGTools",Texture.class);
        selectedSlotTexture = assets.getEntry("selectedHotbar",Texture.class);
        health = assets.getEntry("healthAttr", Texture.class);
        magic = assets.getEntry("magicAttr", Texture.class);
        strength = assets.getEntry("strengthAttr", Texture.class);
        // This black pixmap is filled and then disposed without being used for any texture.
        Pixmap pixmap = new Pixmap(81, 81, Pixmap.Format.RGBA8888);
        pixmap.setColor(0f, 0f, 0f, 1f); // Set fill color with alpha
        pixmap.fill();
        gardInvBg = assets.getEntry("gardInvBg",Texture.class);
        gardInvBox = assets.getEntry("gardInvBox",Texture.class);
        pixmap.dispose();

        // Fruits
        for (JsonValue fruit: itemsJSON.get("fruits")) {
            // Each entry in "fruits" is an object with a single name-to-count pair. For example, a
            // blueberry count of 3 adds three blueberries, which stack into one slot with quantity
            // 3.
            JsonValue actualFruit = fruit.child();
            String fruitName = actualFruit.name();
            int fruitValue = actualFruit.asInt();
            if (fruitName.equals("blueberry")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.BLUEBERRY, new Sprite(assets.getEntry("blueberryFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("breadfruit")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.BREADFRUIT, new Sprite(assets.getEntry("breadfruitFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("crabapple")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.CRABAPPLE, new Sprite(assets.getEntry("crabappleFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("crysanthemum")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.CRYSANTHEMUM, new Sprite(assets.getEntry("crysanthemumFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("dragonfruit")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.DRAGONFRUIT, new Sprite(assets.getEntry("dragonfruitFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("eggplant")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.EGGPLANT, new Sprite(assets.getEntry("eggplantFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("lazylily")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.LAZYLILY, new Sprite(assets.getEntry("lazylilyFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("starfruit")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.STARFRUIT, new Sprite(assets.getEntry("starfruitFruit", Texture.class)), constants));
            }
            else if (fruitName.equals("tomatoe")) {
                for (int i = 0; i < fruitValue; i++)
                    add(new Fruit(fruitName, Item.ItemFamily.TOMATOE, new Sprite(assets.getEntry("tomatoeFruit", Texture.class)), constants));
            }
            else
                Gdx.app.log("error", "initializing inventory: fruit not found");

        }

        // Seeds
        JsonValue seed = itemsJSON.get("seeds");
        String[] seedArray = seed.asStringArray();
        for (int i = 0; i < seedArray.length; i++) {
            String seedName = seedArray[i];
            // Drops the last four characters, so for example "blueberrySeed" looks up "blueberry"
            // in constants. A name shorter than four characters would throw.
            JsonValue seedInfo = constants.get(seedName.substring(0, seedName.length() - 4));
            // Seeds past the fifth entry are ignored. A seed with no constants entry leaves its
            // hotbar slot null, and the list index still decides which slot each later seed lands
            // in.
            if (i < seedHotbar.length) {
                if (seedInfo == null)
                    continue;
                if (seedName.equals("blueberrySeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.BLUEBERRY, seedInfo.getString("bed"), new Sprite(assets.getEntry("blueberrySeed", Texture.class)), constants));
                }
                else if (seedName.equals("breadfruitSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.BREADFRUIT, seedInfo.getString("bed"), new Sprite(assets.getEntry("breadfruitSeed", Texture.class)), constants));
                }
                else if (seedName.equals("crabappleSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.CRABAPPLE, seedInfo.getString("bed"), new Sprite(assets.getEntry("crabappleSeed", Texture.class)), constants));
                }
                else if (seedName.equals("crysanthemumSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.CRYSANTHEMUM, seedInfo.getString("bed"), new Sprite(assets.getEntry("crysanthemumSeed", Texture.class)), constants));
                }
                else if (seedName.equals("dragonfruitSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.DRAGONFRUIT, seedInfo.getString("bed"), new Sprite(assets.getEntry("dragonfruitSeed", Texture.class)), constants));
                }
                else if (seedName.equals("eggplantSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.EGGPLANT, seedInfo.getString("bed"), new Sprite(assets.getEntry("eggplantSeed", Texture.class)), constants));
                }
                else if (seedName.equals("lazylilySeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.LAZYLILY, seedInfo.getString("bed"), new Sprite(assets.getEntry("lazylilySeed", Texture.class)), constants));
                }
                else if (seedName.equals("starfruitSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.STARFRUIT, seedInfo.getString("bed"), new Sprite(assets.getEntry("starfruitSeed", Texture.class)), constants));
                }
                else if (seedName.equals("tomatoeSeed")) {
                    setSeedHotbarSlot(i, new Seed(seedName, Item.ItemFamily.TOMATOE, seedInfo.getString("bed"), new Sprite(assets.getEntry("tomatoeSeed", Texture.class)), constants));
                }
                else
                    Gdx.app.log("error", "initializing hotbar: seed not found");
            }
        }

        // Tools
        JsonValue tools = itemsJSON.get("specials");
        String[] toolArray = tools.asStringArray();
        for (int i = 0; i < toolArray.length; i++) {
            String toolName = toolArray[i];
            // Only the first three tools get slots, while currToolSize below counts every entry.
            if (i < toolHotbar.length)  {
                if (toolName.equals("shovel")) {
                    GardenTool tool = new GardenTool(toolName, Item.ItemCategory.TOOL, new Sprite(assets.getEntry("shovel",Texture.class)),"Shovel");
                    tool.desc = "Digs up a plant";
                    setToolHotbarSlot(i, tool);
                }
                else if (toolName.equals("wateringCan")) {
                    GardenTool tool = new GardenTool(toolName, Item.ItemCategory.TOOL,  new Sprite(assets.getEntry("wateringCan",Texture.class)), "Watering Can");
                    tool.desc = "Placeholder";
                    setToolHotbarSlot(i, tool);
                }
                else if (toolName.equals("blahaj")) {
                    GardenTool tool = new GardenTool(toolName, Item.ItemCategory.TOOL,  new Sprite(assets.getEntry("blahaj",Texture.class)), "Blahaj");
                    tool.desc = "Placeholder";
                    setToolHotbarSlot(i, tool);
                }
                else if(toolName.equals("pollination")) {
                    GardenTool tool = new GardenTool(toolName, Item.ItemCategory.TOOL,  new Sprite(assets.getEntry("pollinationTool",Texture.class)), "Pollinator");
                    tool.desc = "Speeds up plant growth";
                    setToolHotbarSlot(i, tool);
                }
                else if (toolName.equals("flamethrower")) {
                    // The "flamethrower" entry is shown with the dragonfruit texture and display
                    // name.
                    GardenTool tool = new GardenTool(toolName, Item.ItemCategory.TOOL,  new Sprite(assets.getEntry("dragonfruitFruit",Texture.class)), "Dragon Fruit");
                    tool.desc = "Spews flames to defrost beds";
                    setToolHotbarSlot(i, tool);
                }
                else
                    Gdx.app.log("error", "initializing hotbar: tool not found");
            }
            // This runs for every listed tool, even ones skipped or not recognised, so
            // currToolSize can exceed the number of filled tool slots.
            currToolSize++;
        }

        // Text
        FreeTypeFontGenerator generator =
                new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.size = 24;
        parameter.color = Color.WHITE;
        parameter.borderColor = Color.BLACK;
        parameter.borderWidth = 3;
        // One generator produces two sizes: 24 px with a 3 px border for potion counts, then 18 px
        // with a 2 px border for garden counts.
        numPotionFont = generator.generateFont(parameter);
        parameter.size = 18;
        parameter.borderWidth = 2;
        numGardenFont = generator.generateFont(parameter);
        generator.dispose();

        FreeTypeFontGenerator generatorCaveatBrush =
                new FreeTypeFontGenerator(Gdx.files.internal("fonts/CaveatBrush-Regular.ttf"));
        // This reuses the same parameter object, so the linear filters carry over. The tooltip
        // font becomes 20 px black with no border.
        parameter.size = 20;
        parameter.color = Color.BLACK;
        parameter.borderWidth = 0;

        this.font = generatorCaveatBrush.generateFont(parameter);
        generatorCaveatBrush.dispose();

        // With an empty or skipped first seed or tool entry, these start out null.
        selectedHotbarSlot = seedHotbar[0];
        selectedHotbarIndex = 0;
        displayedToolSlot = toolHotbar[0];

    }

    public InventorySlot getSlot(int n) {
        return slots[n];
    }

    /** Releases the three fonts generated in the constructor */
    public void dispose() {
        numPotionFont.dispose();
        numGardenFont.dispose();
        font.dispose();
    }

    /**  Setters   */

    /** Sets the selected hotbar slot
     * @return True if the method was successful
     * @param index Index of hotbar slot
     */
    public boolean setSelectedHotbarIndex(int index) {
        // Indices 0 to 4 are seed hotbar slots and 5 is the single displayed tool slot, so
        // anything outside 0..5 is rejected.
        if (index < 0 || index > 5)
            return false;
        this.selectedHotbarIndex = index;
        // When no tool is shown, index 5 is still stored but the selected slot becomes null, so
        // callers must handle a null selection.
        if (index == 5 && displayedToolSlot != null) // Tools
            selectedHotbarSlot = displayedToolSlot;
        else if(index == 5) // Empty tools
            selectedHotbarSlot = null;
        else if(seedHotbar[index] != null) // Seeds
            selectedHotbarSlot = seedHotbar[index];
        else
            selectedHotbarSlot = null;
        return true;
    }

    /**
     * Gets the selected hotbar index
     * @return int index
     */
    public int getSelectedHotbarIndex() {
        return selectedHotbarIndex;
    }

    /**
     * Gets the selected hotbar slot
     * @return Inventory slot that is selected in hotbar
     */
    public InventorySlot getSelectedHotbarSlot() {
        return selectedHotbarSlot;
    }

    /**
     * Sets the displayed tool slot
     * @param displayedToolSlot the tool slot that is selected
     */
    public void setDisplayedToolSlot(InventorySlot displayedToolSlot) {
        this.displayedToolSlot = displayedToolSlot;
    }

    /**
     * Gets the displayed tool slot
     * @return InvSlot
     */
    public InventorySlot getDisplayedToolSlot() {
        return displayedToolSlot;
    }

    /**
     * Set display all tools on the hotbar
     * @param displayAllTools boolean - should display all tools or not
     */
    public void setDisplayAllTools(boolean displayAllTools) {
        this.displayAllTools = displayAllTools;
    }

    /**
     * Gets if we should display all tools on the hotbar
     * @return boolean
     */
    public boolean isDisplayAllTools() {
        return displayAllTools;
    }

    /**
     * Sets the slot currently being dragged
     * @param slot Slot that is being dragged
     */
    public void setDraggingSlot(InventorySlot slot){
        this.draggingSlot = slot;
    }

    /**
     * Gets the slot currently being dragged
     * @return Inventory slot
     */
    public InventorySlot getDraggingSlot() {
        return draggingSlot;
    }

    /**
     * Creates and adds a new tool to the hotbar
     * @param index Index to be placed in hotbar
     * @param item Item to add
     * @return True if successful
     */
    public boolean setToolHotbarSlot(int index, Item item) {
        if (index < 0 || index >= toolHotbar.length) {
            return false;
        }

        InventorySlot newSlot = new InventorySlot(index, item, true);
        toolHotbar[index] = newSlot;
        return true;
    }

    /**
     * Creates and adds a new seed to the hotbar
     * @param index Index to be placed seed hotbar
     * @param item Item to add
     * @return True if successful
     */
    public boolean setSeedHotbarSlot(int index, Item item) {
        if (index < 0 || index >= seedHotbar.length) {
            return false;
        }

        InventorySlot newSlot = new InventorySlot(index, item, true);
        seedHotbar[index] = newSlot;
        return true;
    }

    /**
     * Adds item to inventory
     * @param newItem Item to add
     * @return True if successful
     */
    public boolean add(Item newItem) {
        // Items stack by name. A second item with an existing name only raises that slot's count,
        // even when the inventory is full.
        for (InventorySlot slot : slots) {
            if (slot != null && slot.getName().equals(newItem.name)) {
                slot.incrementQuantity();
                return true;
            }
        }
        // A new stack goes into the lowest empty index, because removals and moves can leave gaps
        // anywhere in the array.
        if (!isFull()) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    InventorySlot newSlot = new InventorySlot(i, newItem, false);
                    slots[i] = newSlot;
                    currSize++;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes item from inventory
     * @param item Item to remove
     * @return True if successful
     */
    public boolean remove(Item item) {
        for (int i = 0; i < slots.length; i++) {
            InventorySlot slot = slots[i];
            if (slot != null && slot.getName().equals(item.name)) {
                // The last unit of a stack clears its slot and lowers currSize. The first stack
                // whose name matches is the one reduced.
                if (slot.getQuantity() > 1) {
                    slot.decrementQuantity();
                } else {
                    slots[i] = null;
                    currSize--;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Moves an item from initial index to target index (Used for dragging)
     * @param from Initial index
     * @param to Target index
     * @return True if successful
     */
    public boolean move (int from, int to) {
        // A slot outside the array, such as a delivery potion's temporary index -1 when the
        // inventory is full, moves nothing.
        if (from == to || from < 0) {
            return true;
        }
        // from and to must both lie in 0..slots.length-1. Only an empty start slot gives false; an
        // empty target gets the slot moved into it, and a filled target gets the two slots
        // swapped.
        if (slots[from] != null) { // check to see if start slot is empty
            if (slots[to] == null) { // check to see if end slot is empty
                slots[to] = slots[from];
                // Each slot keeps its own index for drawing and hit tests, so it has to be updated
                // whenever the slot changes position in the array.
                slots[to].setIndex(to);
                slots[from] = null;
            } else { // Swapping
                InventorySlot temp = slots[from];
                slots[from] = slots[to];
                slots[to] = temp;
                slots[from].setIndex(from);
                slots[to].setIndex(to);
            }
            return true;
        }
        return false;
    }

    /** Getters */

    /**
     * Get an empty slot in the potion inventory.
     * @return Index of an empty slot in the inventory, or -1 if none
     */
    public int getEmptySlot() {
        // n follows the array position, so the first null slot gives its index.
        int n = -1;
        for (InventorySlot slot : getSlots()) {
            n++;
            if (slot == null)
                return n;
        }
        return -1;
    }

    /**
     * Gives the centre of the potion inventory slot that a retrieved item flies back to
     * @param item to retrieve
     * @return float position of that slot, or null if no slot is free
     */
    public float[] getSlotRetrievalPositionPotionInv(Item item) {
        int slotIdx = -1;
        // Potions never stack onto an existing slot here and always aim for the first empty index.
        // Other items aim for their existing stack first.
        if (item.name.contains("Potion")) {
            // stick it in the first free slot
            for (int i = 0; i < slots.length; i++) {
                InventorySlot slot = slots[i];
                if (slot == null) {
                    slotIdx = i;
                    break;
                }
            }
        }
        else { // check if there's an existing stack
            for (InventorySlot slot : slots) {
                if (slot != null && slot.getName().equals(item.name)) {
                    slotIdx = slot.getIndex();
                    break;
                }
            }
            if (slotIdx == -1) { // otherwise put it in the first free slot
                for (int i = 0; i < slots.length; i++) {
                    InventorySlot slot = slots[i];
                    if (slot == null) {
                        slotIdx = i;
                        break;
                    }
                }
            }
        }
        // These values must match potionMouseToIndex. The grid is 5 columns of 4 rows, and every
        // odd column is shifted down by alternatingSpace. For slot 5 (column 1, row 1) at scale 1,
        // the corner is (939, 331).
        float startX = 875*potionInvSize;
        float startY = 450*potionInvSize;
        float xSpacing = 64*potionInvSize;
        float ySpacing = 79*potionInvSize;
        float alternatingSpace = 40*potionInvSize;
        float itemSize = 60f;
        int invSize = getMaxSize();
        Vector2[] slotBounds = new Vector2[invSize];

        // The 5x4 grid fills exactly 20 bounds, matching maxSize. If the slot array changes size,
        // these loops must change too, or entries will be null or out of range.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                if (i%2 == 0)
                    slotBounds[i*4+j] = new Vector2(startX+(xSpacing*i), startY-(ySpacing*j));
                else
                    slotBounds[i*4+j] = new Vector2(startX+(xSpacing*i), startY-(ySpacing*j)-alternatingSpace);
            }
        }

        if (slotIdx != -1) {
            // Returns the slot's centre, half of the 60 px item size from the corner. It returns
            // null when no slot fits.
            return new float[]{slotBounds[slotIdx].x + itemSize/2, slotBounds[slotIdx].y + itemSize/2};
        }
        return null;
    }

    /**
     * Cycles through available tools in hotbar and sets current tool to drawn
     * @return True if successful
     */
    public boolean switchTool() {
        if (displayedToolSlot == null) {
            return false;
        }
        int currIndex = displayedToolSlot.getIndex();
        // currToolSize counts every entry in the "specials" list, including those past the three
        // hotbar slots and those logged as not found, so the cycle is kept to the hotbar. A null
        // slot returns false without advancing. If the list was empty, displayedToolSlot is null
        // and the method has already returned false before the modulo by zero.
        int next = (currIndex + 1) % Math.min(currToolSize, toolHotbar.length);
        if (toolHotbar[next] != null) {
            displayedToolSlot = toolHotbar[next];
            return true;
        }
        return false;
    }

    /**
     * Gets the slots
     * @return Inventory slots for item display
     */
    public InventorySlot[] getSlots() {
        return slots;
    }

    /**
     * Gets the seed hotbar
     * @return Returns the inventory slots for seed hotbar slots
     */
    public InventorySlot[] getSeedHotbar() {
        return seedHotbar;
    }

    /**
     * Gets the tool hotbar
     * @return Returns the inventory slots for tool hotbar slots
     */
    public InventorySlot[] getToolHotbar() {
        return toolHotbar;
    }

    /**
     * Gets the current size of the inventory
     * @return int currSize
     */
    public int getCurrSize() {
        return currSize;
    }

    /**
     * Gets the current size of the tool inventory
     * @return int currToolSize
     */
    public int getCurrToolSize(){ return currToolSize; }

    /**
     * Gets the max size of the inventory
     * @return Max size
     */
    public int getMaxSize() {
        return slots.length;
    }

    /**
     * Checks to see if the inventory is full
     * @return True if full
     */
    public boolean isFull() {
        return currSize >= slots.length;
    }

    /**
     * Draws the garden inventory slots and displays stuff
     * @param batch HUD spritebatch
     * @param mouseX Mouse x coordinate
     * @param mouseY Mouse y coordinate
     * @param startX Start drawing X coordinate
     * @param startY Start drawing Y coordinate
     */
    public void drawGardenInventory(SpriteBatch batch, float mouseX, float mouseY, float startX, float startY) {
        float xSpacing = 46 * gardenInvSize;
        float ySpacing = 56 * gardenInvSize;
        float alternatingSpace = 28 * gardenInvSize;
        int itemPerCol = 4;

        float offset = 16f;
        batch.draw(gardInvBg, startX-offset, startY - itemPerCol * ySpacing+offset, gardInvBg.getWidth()/1.2f, gardInvBg.getHeight()/1.25f);

        InventorySlot hoveredSlot = null;

        for (int i = 0; i < slots.length; i++) {
            // Slots run down each column first, 4 per column. For example, slot 6 is column 1, row
            // 2, and sits one alternatingSpace lower because its column is odd.
            float x = startX + (i/itemPerCol) * xSpacing;
            float y = startY - (i%itemPerCol) * ySpacing - ((i / itemPerCol) % 2) * alternatingSpace;

            batch.draw(gardInvBox, x, y, 56*gardenInvSize, 56*gardenInvSize);

            // Item
            InventorySlot slot = slots[i];
            if (slot != null && slot.getSprite() != null) {
                // The item is inset by 7 px in the 56 px box and drawn at 42 px. Alpha is set back
                // to 1 afterwards because the same sprite is shared with the potion view.
                slot.getSprite().setBounds(x+7, y+7, 42*gardenInvSize, 42*gardenInvSize);
                slot.getSprite().setAlpha(0.75f);
                slot.getSprite().draw(batch);
                slot.getSprite().setAlpha(1f);

                numGardenFont.draw(batch, "x" + slot.getQuantity(), x+12, y+12);

                // Tooltip
                if (draggingSlot == null && slot.isHovered()) {
                    // The hovered slot is recorded here, but this method draws no tooltip.
                    hoveredSlot = slot;
                }
            }
        }
    }

    /**
     * Draws the potion inventory slots and displays stuff
     * @param batch HUD spritebatch
     * @param mouseX Mouse x coordinate
     * @param mouseY Mouse y coordinate
     * @param startX Start drawing X coordinate
     * @param startY Start drawing Y coordinate
     */
    public void drawPotionInventory(SpriteBatch batch, float mouseX, float mouseY, float startX, float startY) {
        float xSpacing = 63 * potionInvSize;
        float ySpacing = 85 * potionInvSize;
        float alternatingSpace = 40 * potionInvSize;
        int itemPerCol = 4;

        // Used for drawing tooltips after everything, so it is always in front
        InventorySlot hoveredSlot = null;

        for (InventorySlot slot : slots) {
            if (slot != null && slot.getSprite() != null) {
                // Position comes from the slot's stored index, not its array position, which is
                // why move keeps the two in sync.
                float x = startX + (slot.getIndex()/itemPerCol) * xSpacing;
                float y = startY - (slot.getIndex()%itemPerCol) * ySpacing - ((slot.getIndex() / itemPerCol) % 2) * alternatingSpace;

                slot.getSprite().setBounds(x, y, 60*potionInvSize, 60*potionInvSize);
                slot.getSprite().draw(batch);

                numPotionFont.draw(batch, "x" + slot.getQuantity(), x+15, y+10);

                // Tooltip
                if (draggingSlot == null && slot.isHovered()) {
                    hoveredSlot = slot;
                }
            }
        }
        // Drawn after the grid so the dragged item appears on top of the slots.
        if (draggingSlot != null) {
            draggingSlot.getSprite().setCenter(mouseX, mouseY);
            draggingSlot.getSprite().draw(batch);
        }

       // The tooltip is drawn last so it covers the slots. Attribute lines show only for
       // ingredients, and "pts" is used only for values above 1.
       if (hoveredSlot != null) {

           batch.draw(tooltipTexture, mouseX-112, mouseY-10, 124, 174);
           batch.draw(health, mouseX-88, mouseY+80, 77, 32);
           batch.draw(magic, mouseX-88, mouseY+45, 77, 32);
           batch.draw(strength, mouseX-88, mouseY+10, 77, 32);
           GlyphLayout layout = new GlyphLayout();
           layout.setText(font, hoveredSlot.getItem().toDisplayString(), Color.BLACK, 110, Align.center, true);
           String atr1 = "";
           if (hoveredSlot.getItem().attribute1 > 1) {
               atr1 = hoveredSlot.getItem().attribute1 + " pts";
           }
           else {
               atr1 = hoveredSlot.getItem().attribute1 + " pt";
           }
           String atr2 = "";
           if (hoveredSlot.getItem().attribute2 > 1) {
               atr2 = hoveredSlot.getItem().attribute2 + " pts";
           }
           else {
               atr2 = hoveredSlot.getItem().attribute2 + " pt";
           }
           String atr3 = "";
           if (hoveredSlot.getItem().attribute3 > 1) {
               atr3 = hoveredSlot.getItem().attribute3+ " pts";
           }
           else {
               atr3 = hoveredSlot.getItem().attribute3 + " pt";
           }
           if (hoveredSlot.getItem().isIngredient) {
               font.draw(batch, layout, mouseX-105, mouseY+140);
               font.draw(batch, atr1, mouseX-60, mouseY+105);
               font.draw(batch, atr2, mouseX-60, mouseY+70);
               font.draw(batch, atr3, mouseX-60, mouseY+35);
           }
           else {
               font.draw(batch, layout, mouseX-105, mouseY+140);
           }
       }
    }

    /**
     * Draws garden hotbar slots and displays stuff
     * @param batch HUD spritebatch
     * @param mouseX Mouse x coordinate
     * @param mouseY Mouse y coordinate
     */
    public void drawGardenHotbar(SpriteBatch batch, float mouseX, float mouseY) {
        toolHotbarSprite.setSize(134*gardenHotbarSize, 134*gardenHotbarSize);
        // The tool panel sits at y=90 with the seed panel 2 px above it. gardenMouseToHotbarIdx
        // and mouseInToolsBounds depend on this layout.
        toolHotbarSprite.setPosition(0, 90);
        toolHotbarSprite.draw(batch);
        seedHotbarSprite.setSize(134*gardenHotbarSize, 536*gardenHotbarSize);
        seedHotbarSprite.setPosition(0, 90+toolHotbarSprite.getHeight()+2);
        seedHotbarSprite.draw(batch);

        float x = 27 * gardenHotbarSize;
        float toolStartY = toolHotbarSprite.getY() + 27 * gardenHotbarSize;
        // Seed slot 0 is at the top, and later seeds step downward by ySpacing. gardenMouseToHotbarIdx
        // uses the same offsets (111, 99).
        float seedStartY = seedHotbarSprite.getY() + seedHotbarSprite.getHeight() - 111*gardenHotbarSize;

        float ySpacing = 99 * gardenHotbarSize;

        // Selected index highlight box
        if (selectedHotbarIndex == 5)
            batch.draw(selectedSlotTexture, x-8, toolStartY-8, 103*gardenHotbarSize, 103*gardenHotbarSize);
        else {
            float y = seedStartY - ((selectedHotbarIndex) * ySpacing);
            batch.draw(selectedSlotTexture, x-8, y-8, 103*gardenHotbarSize, 103*gardenHotbarSize);
        }

        InventorySlot hoveredSlot = null;

        // Draw seed slots
        for (int i = 0; i < seedHotbar.length; i++) {
            if (seedHotbar[i] != null && seedHotbar[i].getSprite() != null) {
                float y = seedStartY - i * ySpacing;
                seedHotbar[i].getSprite().setBounds(x, y, 81*gardenHotbarSize, 81*gardenHotbarSize);
                seedHotbar[i].getSprite().draw(batch);
                if (draggingSlot == null && seedHotbar[i].isHovered()) {
                    hoveredSlot = seedHotbar[i];
                }
            }
        }

        // Draw tools
        if (displayAllTools) {
            // When expanded, the tools are drawn left to right starting from the displayed one and
            // wrapping around. Empty slots are skipped without leaving a gap.
            int initIndex = displayedToolSlot != null ? displayedToolSlot.getIndex() : 0;
            int displayIndex = 0;
            for (int i = 0; i < toolHotbar.length; i++) {
                InventorySlot toolItem = toolHotbar[(initIndex + i) % toolHotbar.length];
                if (toolItem != null) {
                    toolItem.getSprite().setBounds(x+displayIndex*ySpacing, toolStartY, 81*gardenHotbarSize, 81*gardenHotbarSize);
                    toolItem.getSprite().draw(batch);
                    if (draggingSlot == null && toolItem.isHovered()) {
                        hoveredSlot = toolItem;
                    }
                    displayIndex++;
                }
            }
        } else if (displayedToolSlot != null) {
            displayedToolSlot.getSprite().setBounds(x, toolStartY, 81*gardenHotbarSize, 81*gardenHotbarSize);
            displayedToolSlot.getSprite().draw(batch);
            if (draggingSlot == null && displayedToolSlot.isHovered()) {
                hoveredSlot = displayedToolSlot;
            }
        }

        // Tooltip
        if (hoveredSlot != null) {
            GlyphLayout layout = new GlyphLayout();
            layout.setText(font, hoveredSlot.getItem().toDisplayString(), Color.BLACK, 110, Align.center, true);
            String atr1 = "";
            if (hoveredSlot.getItem().attribute1 > 1) {
                atr1 = hoveredSlot.getItem().attribute1 + " pts";
            }
            else {
                atr1 = hoveredSlot.getItem().attribute1 + " pt";
            }
            String atr2 = "";
            if (hoveredSlot.getItem().attribute2 > 1) {
                atr2 = hoveredSlot.getItem().attribute2 + " pts";
            }
            else {
                atr2 = hoveredSlot.getItem().attribute2 + " pt";
            }
            String atr3 = "";
            if (hoveredSlot.getItem().attribute3 > 1) {
                atr3 = hoveredSlot.getItem().attribute3 + " pts";
            }
            else {
                atr3 = hoveredSlot.getItem().attribute3 + " pt";
            }

            // Seeds get the tall tooltip with attributes and species. Every other category shows
            // only its name.
            if (hoveredSlot.getItem().category == Item.ItemCategory.SEED) {
                batch.draw(tooltipTexture, mouseX-2, mouseY-170, 124, 174);
                batch.draw(health, mouseX+22, mouseY-80, 77, 32);
                batch.draw(magic, mouseX+22, mouseY-115, 77, 32);
                batch.draw(strength, mouseX+22, mouseY-150, 77, 32);
                font.draw(batch, atr1, mouseX + 50,mouseY - 55);
                font.draw(batch, atr2, mouseX + 50 ,mouseY - 90);
                font.draw(batch, atr3, mouseX + 50, mouseY - 125);
                layout.setText(font, hoveredSlot.getSpecies(), Color.BLACK, 100, Align.center, true);
                font.draw(batch, layout, mouseX + 9, mouseY-12);
                layout.setText(font,"Seeds", Color.BLACK, 100, Align.center, true);
                font.draw(batch, layout, mouseX + 7, mouseY - 28);
            }
            else {
                batch.draw(tooltipToolsTexture, mouseX-10, mouseY - 50, 120, 47);
                layout.setText(font, hoveredSlot.getName(), Color.BLACK, 100, Align.center, true);
                font.draw(batch, layout, mouseX, mouseY-17);
            }
        }
    }

    /** Mouse stuff */

    /**
     * True if the mouse is in tools bound (Use for scrolling)
     * @param mouseX Mouse x coordinate
     * @param mouseY Mouse y coordinate
     * @return True if mouse is in the bounds of the tools list
     */
    public boolean mouseInToolsBounds(float mouseX, float mouseY) {
        // The width grows with currToolSize, so it counts tools that have no slot. With
        // currToolSize 0, the right edge falls left of the left edge and the result is always
        // false.
        return mouseX > 27*gardenHotbarSize && mouseX < (27+(currToolSize-1)*99+81)*gardenHotbarSize &&
                mouseY > toolHotbarSprite.getY() + 27*gardenHotbarSize && mouseY < toolHotbarSprite.getY() + 108*gardenHotbarSize ;
    }

    /**
     * Converts the mouse coordinates to garden hotbar slot index
     * @param mouseX Mouse x coordinate
     * @param mouseY Mouse y coordinate
     * @return the index pointed to by mouse within the garden hotbar
     */
    public int gardenMouseToHotbarIdx(float mouseX, float mouseY) {
        float toolStartY = toolHotbarSprite.getY() + 27 * gardenHotbarSize;
        float seedStartY = seedHotbarSprite.getY() + seedHotbarSprite.getHeight() - 111*gardenHotbarSize;
        float x = 27 * gardenHotbarSize;
        float ySpacing = 99 * gardenHotbarSize;

        // Tool
        if (mouseX > x && mouseX < x + 81*gardenHotbarSize && mouseY > toolStartY && mouseY < toolStartY + 81*gardenHotbarSize)
            return 5;
        // Seeds
        for (int i = 0; i < seedHotbar.length; i++) {
            if (mouseX > x && mouseX < x + 81*gardenHotbarSize && mouseY > seedStartY - (ySpacing*i) && mouseY < (seedStartY  - (ySpacing*i)) + 81*gardenHotbarSize)
                return i;
        }

        return -1;
    }

    /**
     * Converts the mouse coordinates to potion inventory slot index
     * @param mouseX Mouse x coordinate
     * @param mouseY Mouse y coordinate
     * @return the index pointed to by mouse within the potion inventory
     */
    public int potionMouseToIndex(float mouseX, float mouseY) {
        float startX = 875*potionInvSize;
        float startY = 450*potionInvSize;
        float xSpacing = 64*potionInvSize;
        float ySpacing = 79*potionInvSize;
        float alternatingSpace = 40*potionInvSize;
        float itemSize = 60f;
        int invSize = getMaxSize();
        Vector2[] slotBounds = new Vector2[invSize];

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                if (i%2 == 0)
                    slotBounds[i*4+j] = new Vector2(startX+(xSpacing*i), startY-(ySpacing*j));
                else
                    slotBounds[i*4+j] = new Vector2(startX+(xSpacing*i), startY-(ySpacing*j)-alternatingSpace);
            }
        }

        // Returns the first slot whose 60 px box strictly contains the mouse, or -1 if none does.
        // The index is returned whether or not that slot holds an item.
        for (int i = 0; i < slotBounds.length; i++) {
            Vector2 slotPoint = slotBounds[i];
            if (mouseX > slotPoint.x && mouseX < slotPoint.x + itemSize && mouseY > slotPoint.y && mouseY < slotPoint.y + itemSize) {
                return i;
            }
        }
        return -1;
    }
}
