/*
 * Drives the real game through Harness frame by frame, so every test boots a fresh game, starts a
 * level and walks Alchie into the brewery before acting. Input is given as clicks and drags at
 * world points or sprite centres, and results are read from private state of PotionScene,
 * LevelController and CustomerController through Harness.field. The helpers name fields such as
 * "inventoryC", "currentPotion" and "thrownItemID", so renaming those fields in the game makes the
 * lookups throw IllegalArgumentException. Assertions cover slot contents and quantities, cauldron
 * attributes, Alchie's stirring state, customer arrival, feedback strings and strikes, and the
 * Potion and inventory rules on their own.
 */
package io.github.cydera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import io.github.cydera.Customer.CustomerController;
import io.github.cydera.Customer.CustomerModel;
import io.github.cydera.Inventory.InventoryController;
import io.github.cydera.Inventory.InventorySlot;
import io.github.cydera.Items.Fruit;
import io.github.cydera.Items.Item;
import io.github.cydera.Items.Potion;
import org.junit.jupiter.api.Test;


import static org.junit.jupiter.api.Assertions.*;

/** The brewery (PotionScene), its inventory and the customers it serves, played through GDXRoot */
class BreweryTest {
    // ---- helpers -------------------------------------------------------------------------

    /** Starts level n from the menu and dismisses its instructions */
    private static Harness level(int n) {
        // Harness.play clicks Understood when an instruction image shows, so a false getStarted
        // here means the level never began.
        Harness game = new Harness();
        assertTrue(game.play(n).getGardenScene().getStarted());
        return game;
    }

    /** Walks Alchie up from the start, through the garden door, into the brewery */
    private static PotionScene brewery(Harness game) {
        // W stays held until the screen becomes the PotionScene, for at most 120 frames (2 s);
        // otherwise until throws an AssertionError.
        game.keys.held.add(Input.Keys.W);
        game.until(() -> game.screen() instanceof PotionScene, 120);
        game.keys.held.remove(Input.Keys.W);
        // One more frame after letting go of W, so the brewery has run once before the caller acts
        // on it.
        game.frame();
        return (PotionScene) game.screen();
    }

    private static void clickSprite(Harness game, Button button) {
        // The centre is taken in world coordinates and Harness.move flips y against 720, so this
        // relies on the brewery's world matching the 1280x720 screen.
        Vector2 c = button.getSprite().getBoundingRectangle().getCenter(new Vector2());
        game.click(c.x, c.y);
    }

    /** Clicks one of the brewery's buttons: "exitButton", "brewButton" or "deliverButton" */
    private static void press(Harness game, PotionScene scene, String button) {
        // The button is found by field name on the scene, not by its Button name.
        clickSprite(game, Harness.field(scene, button));
    }

    private static InventoryController inventory(PotionScene scene) {
        return Harness.field(scene, "inventoryC");
    }

    private static Potion cauldron(PotionScene scene) {
        return Harness.field(scene, "currentPotion");
    }

    private static CustomerController customers(Harness game) {
        return Harness.field(game.level(), "customerController");
    }

    private static InventorySlot slotAt(PotionScene scene, int i) {
        // Empty slots read as null in this array.
        return inventory(scene).getSlots()[i];
    }

    /** Middle of the drop area of slot i, also when it is empty (5 columns of 4, odd ones lower) */
    private static Vector2 slot(int i) {
        // Example: slot 5 gives col 1, row 1, so (875 + 64 + 30, 450 - 79 - 40 + 30) = (969, 361);
        // slot 0 gives (905, 480). Five columns of four make the 20 slots the inventory holds.
        int col = i / 4, row = i % 4;
        return new Vector2(875 + 64 * col + 30, 450 - 79 * row - 40 * (col % 2) + 30);
    }

    /** Grabs the item drawn in slot i, drags it and lets go (without a flick) at (x, y) */
    private static void dragItem(Harness game, PotionScene scene, int i, float x, float y) {
        // The start point is the item's sprite, so slot i must hold something; the drop point is
        // free, and slot(i) gives one for empty slots.
        Vector2 from = slotAt(scene, i).getSprite().getBoundingRectangle().getCenter(new Vector2());
        game.drag(from.x, from.y, x, y);
    }

    /** Drops the item of slot i above the cauldron and runs until it has fallen in */
    private static void throwIntoCauldron(Harness game, PotionScene scene, int i) {
        // thrownItemID rising by exactly one is the sign that the drop counted as a throw and not
        // as a move back into the inventory.
        int before = Harness.<Integer>field(scene, "thrownItemID");
        dragItem(game, scene, i, 630, 420);
        assertEquals(before + 1, (int) Harness.<Integer>field(scene, "thrownItemID"), "nothing was thrown");
        // The wait ends when the attribute sum changes, so the thrown item must carry a non-zero
        // attribute or until fails after 60 frames.
        Potion p = cauldron(scene);
        int sum = p.attribute1 + p.attribute2 + p.attribute3;
        game.until(() -> p.attribute1 + p.attribute2 + p.attribute3 != sum, 60);
    }

    private static int slotOf(InventoryController inv, String name) {
        // Returns the stored index of the first slot with that name, or -1 if none; it relies on
        // getIndex matching the array position.
        for (InventorySlot s : inv.getSlots()) if (s != null && s.getName().equals(name)) return s.getIndex();
        return -1;
    }

    private static InventorySlot held(InventoryController inv, String name) {
        int i = slotOf(inv, name);
        // Fails the test at once instead of handing back a null slot.
        assertNotEquals(-1, i, name + " is not in the inventory");
        return inv.getSlots()[i];
    }

    // ---- Job 8: the brewery ------------------------------------------------------------

    @Test
    void theGardenDoorLeadsIntoTheBreweryAndExitLeadsBack() {
        Harness game = level(1);
        PotionScene brewery = brewery(game);
        assertSame(game.level().getPotionScene(), brewery);

        press(game, brewery, "exitButton");
        // Ten frames give the scene change time to take effect before the screen is compared.
        game.frames(10);
        assertSame(game.level().getGardenScene(), game.screen());
    }

    @Test
    void fruitThrownIntoTheCauldronAddsItsAttributesAndAlchieStirsTwoSeconds() {
        Harness game = level(1);
        PotionScene brewery = brewery(game);   // level 1: tomatoe (3,0,0) x2 in slot 0, blueberry (2,1,0) in slot 1
        throwIntoCauldron(game, brewery, 0);
        // Slot 0 started with two tomatoes, so one throw leaves one.
        assertEquals(1, slotAt(brewery, 0).getQuantity());
        game.frame();
        assertEquals(PotionScene.AlchieState.MIXING, Harness.field(brewery, "currAlchieState"));
        // 1.9 s keeps Alchie mixing; 0.2 s more (2.1 s in all) must end it, bracketing the
        // two-second stir.
        game.seconds(1.9f);
        assertEquals(PotionScene.AlchieState.MIXING, Harness.field(brewery, "currAlchieState"));
        game.seconds(0.2f);
        assertEquals(PotionScene.AlchieState.NOTMIXING, Harness.field(brewery, "currAlchieState"));

        throwIntoCauldron(game, brewery, 1);
        Potion p = cauldron(brewery);
        // Tomatoe (3,0,0) plus blueberry (2,1,0) sum to (5,1,0).
        assertArrayEquals(new int[]{5, 1, 0}, new int[]{p.attribute1, p.attribute2, p.attribute3});
        assertNull(slotAt(brewery, 1), "the last blueberry left its slot");
    }

    @Test
    void aMissedThrowFliesBackIntoItsSlot() {
        Harness game = level(1);
        PotionScene brewery = brewery(game);
        // (300, 600) is neither a slot nor above the cauldron, so the blueberry is in flight and
        // its slot empties at once.
        dragItem(game, brewery, 1, 300, 600);
        assertNull(slotAt(brewery, 1));

        // The blueberry gets up to 300 frames (5 s) to fly back into its own slot with its
        // quantity and leave the cauldron untouched.
        game.until(() -> slotAt(brewery, 1) != null, 300);
        assertEquals("blueberry", slotAt(brewery, 1).getName());
        assertEquals(1, slotAt(brewery, 1).getQuantity());
        assertEquals(0, cauldron(brewery).attribute1);
    }

    @Test
    void brewBottlesTheCauldronAsTheNextNumberedPotion() {
        Harness game = level(1);
        PotionScene brewery = brewery(game);
        InventoryController inv = inventory(brewery);
        throwIntoCauldron(game, brewery, 0);
        press(game, brewery, "brewButton");
        InventorySlot potion1 = held(inv, "Potion 1");
        // The potion takes the cauldron's tomatoe value of 3.
        assertEquals(3, potion1.getItem().attribute1);
        assertEquals(0, cauldron(brewery).attribute1, "the cauldron starts over");

        press(game, brewery, "brewButton");
        // The inventory still holds three names (tomatoe, blueberry, Potion 1), so brewing an
        // empty cauldron added none.
        assertEquals(3, inv.getCurrSize(), "an empty cauldron brews nothing");

        throwIntoCauldron(game, brewery, 1);
        press(game, brewery, "brewButton");
        Item potion2 = held(inv, "Potion 2").getItem();
        assertEquals(2, potion2.attribute1);
        // Potion 2 took a new slot; the count of Potion 1 stays 1 because names differ.
        assertEquals(1, potion1.getQuantity());
    }

    @Test
    void draggingAnItemOntoAnotherSlotSwapsThemAndOntoAnEmptyOneMovesIt() {
        Harness game = level(1);
        PotionScene brewery = brewery(game);
        Vector2 to = slot(1);
        // Dropping onto the occupied slot 1 swaps the two, and the tomatoe moves with both of its
        // units.
        dragItem(game, brewery, 0, to.x, to.y);
        assertEquals("blueberry", slotAt(brewery, 0).getName());
        assertEquals("tomatoe", slotAt(brewery, 1).getName());
        assertEquals(2, slotAt(brewery, 1).getQuantity());

        to = slot(5);
        // Slot 5 is empty, so this time the tomatoe moves and slot 1 is left null.
        dragItem(game, brewery, 1, to.x, to.y);
        assertNull(slotAt(brewery, 1));
        assertEquals("tomatoe", slotAt(brewery, 5).getName());
        assertEquals(5, slotAt(brewery, 5).getIndex(), "the slot is drawn where it now lies");
        assertEquals(0, Harness.<Integer>field(brewery, "thrownItemID"), "nothing was thrown");
    }

    // ---- Job 9: customers and delivery ---------------------------------------------------

    @Test
    void aCustomerArrivesAtHerArrivalTime() {
        Harness game = level(1);               // Mira arrives at 5 s, Tobin at 45 s
        CustomerController cc = customers(game);
        // 400 frames is about 6.7 s, enough for a 5 s arrival.
        game.until(() -> !cc.noCustomers(), 400);
        // The clock must read 5 s to within two frames.
        assertEquals(5f, cc.getTotalTime(), 2 * Harness.DT);
        assertEquals("Mira", cc.getActiveCustomers().first().name);
        // Tobin is still waiting to arrive.
        assertEquals(1, cc.getPendingCustomers().size);
        assertTrue(cc.getJustArrived(), "the arrival notice is raised");
    }

    @Test
    void aBrewedPotionPutOnTheDeliverySpotAndDeliveredPleasesTheCustomer() {
        Harness game = level(1);               // Mira wants a little health and no magic
        PotionScene brewery = brewery(game);
        InventoryController inv = inventory(brewery);
        CustomerController cc = customers(game);
        throwIntoCauldron(game, brewery, 0);
        // Potion 1 is brewed from one tomatoe, (3,0,0), before Mira arrives.
        press(game, brewery, "brewButton");
        game.until(() -> !cc.noCustomers(), 400);

        // (132, 440) is taken here as the delivery spot; the potion must reach it within 30 frames
        // and leave the inventory.
        dragItem(game, brewery, held(inv, "Potion 1").getIndex(), 132, 440);
        game.until(cc::hasPotionToDeliver, 30);
        assertEquals(-1, slotOf(inv, "Potion 1"));

        // Dragged back onto a full inventory, the potion stays on the delivery spot
        Potion potion = cc.getPotionToDeliver();
        // Each filler has a new name and so takes a slot of its own, until all 20 are used.
        for (int i = 2; !inv.isFull(); i++) inv.add(new Potion("Potion " + i, 1, 0, 0, potion.getSprite()));
        Vector2 spot = potion.getSprite().getBoundingRectangle().getCenter(new Vector2());
        // Potion 1 is no longer held and a full inventory takes no new name, so the drag back
        // cannot place it.
        game.drag(spot.x, spot.y, slot(0).x, slot(0).y);
        assertSame(potion, cc.getPotionToDeliver());
        press(game, brewery, "deliverButton");
        // "G" is the feedback for a matching delivery.
        assertEquals("G", String.join("", cc.getFeedbackArray()));
        assertTrue(cc.noCustomers(), "Mira has left served");
        assertFalse(cc.hasPotionToDeliver());
    }

    @Test
    void threeCustomersLosingPatienceLoseTheLevel() {
        // Level 2 has three customers, leaving at 167 s, 206 s and 245 s.
        Harness game = level(2);               // three customers, leaving at 167 s, 206 s and 245 s
        brewery(game);
        CustomerController cc = customers(game);
        // The first customer's leaving must be reached within 170 s of frames.
        game.until(() -> cc.getTotalTime() >= 168, 60 * 170);
        // One customer lost so far is one strike, and the level goes on.
        assertEquals(1, (int) Harness.<Integer>field(cc, "currStrikes"));
        assertEquals(LevelController.LevelCode.ONGOING, game.level().getLevelStatus());

        // 80 more seconds take the clock past 245 s, when the third customer leaves.
        game.until(() -> game.level().getLevelStatus() != LevelController.LevelCode.ONGOING, 60 * 80);
        assertEquals(LevelController.LevelCode.LOST_CUSTOMERS, game.level().getLevelStatus());
        assertEquals(3, (int) Harness.<Integer>field(cc, "currStrikes"));
    }

    // ---- rules ---------------------------------------------------------------------------

    @Test
    void inventoryStacksByNameFreesTheLastUnitsSlotAndWhenFullTakesNoNewNameButStillSwaps() {
        Harness game = level(1);
        InventoryController inv = inventory(game.level().getPotionScene());
        InventorySlot[] slots = inv.getSlots();
        Item tomato = slots[0].getItem(), blueberry = slots[1].getItem();

        JsonValue constants = Harness.field(game.level(), "constants");
        // A new Fruit object with the held name stacks onto slot 0 (2 to 3 units) without using a
        // slot, so currSize counts slots, not units.
        assertTrue(inv.add(new Fruit("tomatoe", Item.ItemFamily.TOMATOE, null, constants)));
        assertEquals(3, slots[0].getQuantity());
        assertEquals(2, inv.getCurrSize());
        assertTrue(inv.remove(tomato));
        assertEquals(2, slots[0].getQuantity());
        // Removing the only blueberry frees its slot, and a second removal finds nothing and
        // returns false.
        assertTrue(inv.remove(blueberry));
        assertNull(slots[1]);
        assertEquals(1, inv.getCurrSize());
        assertFalse(inv.remove(blueberry));

        // One occupied slot plus 19 potions fills all 20; as each fills the lowest free slot,
        // Potion 5 ends in slot 5.
        for (int i = 1; i < 20; i++) assertTrue(inv.add(new Potion("Potion " + i, 1, 0, 0, null)));
        assertTrue(inv.isFull());
        // A full inventory refuses the blueberry because its name is no longer held.
        assertFalse(inv.add(blueberry));
        assertTrue(inv.add(tomato), "a name already held still stacks");
        assertEquals(3, slots[0].getQuantity());
        // move swaps slots 0 and 5 even when full.
        assertTrue(inv.move(0, 5), "a full inventory can still be rearranged");
        assertEquals("Potion 5", slots[0].getName());
        assertEquals("tomatoe", slots[5].getName());
    }

    @Test
    void potionAttributesCapAtNineAndFallIntoBands() {
        Potion p = new Potion("", 8, 7, 6, null);
        // 8+3, 7+2 and 6+4 give 11, 9 and 10, each capped at 9.
        p.addIngredient(new Potion("", 3, 2, 4, null));
        assertArrayEquals(new int[]{9, 9, 9}, new int[]{p.attribute1, p.attribute2, p.attribute3});

        // Pairs of value and expected band: 0 is band 0, 1 to 5 band 1, 6 to 8 band 2 and 9 band
        // 3, with each boundary checked.
        int[][] valueBand = {{0, 0}, {1, 1}, {5, 1}, {6, 2}, {8, 2}, {9, 3}};
        for (int[] vb : valueBand) {
            assertEquals(vb[1], new Potion("", vb[0], 0, 0, null).getAttributeRange(1), "value " + vb[0]);
        }
        Potion q = new Potion("", 0, 6, 9, null);
        assertEquals(2, q.getAttributeRange(2));
        assertEquals(3, q.getAttributeRange(3));
        // An index outside 1 to 3 gives -2.
        assertEquals(-2, q.getAttributeRange(4));
    }

    @Test
    void deliveryFeedbackIsGoodOffByOneOrNotAndABadOneIsNoStrike() {
        Harness game = level(1);
        LevelController level = game.level();
        // level 10: four customers with patience 138 s, arriving at 5, 38, 71 and 104 s, wanting
        // (health, magic, strength) bands (1,0,1), (1,2,0), (1,1,2) and (2,1,0)
        CustomerController cc = new CustomerController(Harness.field(level, "batch"), "levels/level10.JSON",
            Harness.field(level, "assets"), 1, Harness.field(level, "input"));
        // Each run is one frame of DT with the pointer at (0, 0).
        Runnable second = () -> cc.update(Harness.DT, 0, 0);
        // 60 * 104 frames is 104 s, when the fourth customer arrives, so all four are active.
        for (int i = 0; i < 60 * 104; i++) second.run();
        assertEquals(4, cc.getActiveCustomers().size);

        // (3,0,4) falls in bands (1,0,1), exactly what the first customer wants, so "G".
        deliver(cc, 3, 0, 4);    // bands (1,0,1): exact
        // Bands (1,1,0) against a wish of (1,2,0) give "O"; (3,3,3) against (1,1,2) gives "N", and
        // even that adds no strike.
        deliver(cc, 3, 1, 0);    // bands (1,1,0): magic one band off
        deliver(cc, 9, 9, 9);    // bands (3,3,3): far off
        assertEquals("GON", String.join("", cc.getFeedbackArray()));
        assertEquals(0, (int) Harness.<Integer>field(cc, "currStrikes"));

        // Served customers leave, so the first active one is now the fourth, wanting (2,1,0).
        CustomerModel last = cc.getActiveCustomers().first();
        while (last.getTimeLeft() > 0.1f * last.getInitialPatience()) cc.update(Harness.DT, 0, 0);
        // (6,1,0) falls exactly in bands (2,1,0), yet with at most a tenth of the 138 s patience
        // left it earns "O", not "G".
        deliver(cc, 6, 1, 0);    // exact, but with a tenth of the patience left
        assertEquals("GONO", String.join("", cc.getFeedbackArray()));
    }

    private static void deliver(CustomerController cc, int a1, int a2, int a3) {
        // The potion is set on the controller directly, without the drag onto the delivery spot.
        cc.setPotionToDeliver(new Potion("Potion", a1, a2, a3, null));
        cc.deliverOrder();
    }
}
