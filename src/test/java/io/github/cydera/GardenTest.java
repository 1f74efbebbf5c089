/*
 * Plays levels through Harness as a player would: holding and pressing keys, clicking and
 * dragging, and running frames until conditions hold or a frame limit fails the test. Each test
 * builds its own Harness in the game field through start or play, then reaches garden state by
 * reflection on LevelController, GardenScene, GardenModel and Player. Most plant tests first walk
 * Alchie to a bed with walkToBed, which needs the bed to end up highlighted, then use number keys
 * to pick a hotbar slot and SPACE, E or the right mouse button to act on it. Times in the tests
 * are read against the level files' values (growTime, witherTime, weather cooldown and duration),
 * so changing those files can shift or break the waits. GardenModel is also tested on its own for
 * its grid rules.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import edu.cornell.gdiac.physics2.ObstacleSprite;
import io.github.cydera.Customer.CustomerController;
import io.github.cydera.Customer.CustomerModel;
import io.github.cydera.Garden.GardenBed;
import io.github.cydera.Garden.GardenBed.GrowthStage;
import io.github.cydera.Garden.GardenModel;
import io.github.cydera.Garden.GardenScene;
import io.github.cydera.Garden.GardenTileObject;
import io.github.cydera.Garden.GardenScene.WeatherModifier;
import io.github.cydera.Inventory.InventoryController;
import io.github.cydera.Inventory.InventorySlot;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static io.github.cydera.Harness.field;
import static org.junit.jupiter.api.Assertions.*;

/** The garden as the player meets it: level start, walking, planting, growth rules and weather */
class GardenTest {
    /** Tile size and garden borders of GardenScene, in world pixels */
    private static final float TILE = 73.75f, LEFT = 123.75f, BOTTOM = 101.875f;

    /**
     * Set by start or play at the top of each test; the helpers read it.
     */
    private Harness game;

    // ---------------------------------------------------------------- level start (job 5)

    @Test
    void aLevelIsBuiltFromItsFileAndWaitsUntilTheInstructionIsUnderstood() {
        // start, unlike play, leaves the instruction image up, so the test can check that nothing
        // runs under it.
        start(1);
        LevelController level = game.level();
        GardenScene garden = level.getGardenScene();
        JsonValue file = new JsonReader().parse(Gdx.files.internal("levels/level1.JSON"));

        InventoryController inv = inventory();
        // Each fruit entry is an object with one key, the fruit name, whose value is the starting
        // quantity.
        for (JsonValue fruit : file.get("items").get("fruits")) {
            InventorySlot slot = slotNamed(inv.getSlots(), fruit.child().name());
            assertEquals(fruit.child().asInt(), slot.getQuantity(), fruit.child().name());
        }
        // names skips empty slots, so the hotbars must list the file's seeds and specials in the
        // same order.
        assertArrayEquals(file.get("items").get("seeds").asStringArray(), names(inv.getSeedHotbar()));
        assertArrayEquals(file.get("items").get("specials").asStringArray(), names(inv.getToolHotbar()));
        Array<String> customers = new Array<>();
        for (CustomerModel c : ((CustomerController) field(level, "customerController")).getPendingCustomers()) {
            customers.add(c.name);
        }
        // contains with false compares by equals; with the size check it means the same names, in
        // any order.
        for (JsonValue c : file.get("customers")) assertTrue(customers.contains(c.getString("name"), false));
        assertEquals(file.get("customers").size, customers.size);
        GardenModel model = field(garden, "gardenModel");
        assertEquals(file.get("garden").get("beds").size, model.getGardenBeds().size);
        for (JsonValue b : file.get("garden").get("beds")) {
            // Beds are looked up by their id, so the file's ids must index the model's bed list.
            GardenBed bed = model.getGardenBeds().get(b.getInt("id"));
            int[] at = b.get("gridLocation").asIntArray();
            assertEquals(at[0], bed.getGardenGridPosX());
            assertEquals(at[1], bed.getGardenGridPosY());
            assertEquals(b.getString("bedType"), bed.getBedTypeString());
        }
        assertEquals(1, (int) field(field(game.root, "music"), "current"), "level music is source 1");

        // While the instruction image shows, nothing runs: Alchie does not walk
        assertFalse(garden.getStarted());
        float x = feet().x;
        game.hold(Keys.D, 0.5f);
        // Holding D for half a second must not move Alchie's hitbox by even 0.001 pixels.
        assertEquals(x, feet().x, 0.001f);
        game.click((Button) field(garden, "understoodButton"), garden.getViewport());
        assertTrue(garden.getStarted());
        // Dismissing the image also drops its texture reference.
        assertNull(field(garden, "levelInstructionTex"));
    }

    // ---------------------------------------------------------------- garden play and growth rules (job 6)

    @Test
    void wasdMovesAlchieAndShiftSprintsFasterWhileTheMeterDrains() {
        play(1);
        Vector2 p = feet();
        game.hold(Keys.S, 0.5f);
        // World y grows upward, so walking down lowers feet().y.
        float walked = p.y - feet().y;
        assertTrue(walked > 20, "S walks down " + walked);

        game.keys.held.add(Keys.SHIFT_LEFT);
        p = feet();
        game.hold(Keys.S, 0.5f);
        game.keys.held.remove(Keys.SHIFT_LEFT);
        float sprinted = p.y - feet().y;
        // Sprinting the same 0.5 s must cover over 1.3 times the walked distance, and the sprint
        // meter must fall below 100.
        assertTrue(sprinted > 1.3f * walked, "sprint " + sprinted + " vs walk " + walked);
        assertTrue(player().getSprintVal() < 100, "the sprint meter drains");

        p = feet();
        game.hold(Keys.W, 0.5f);
        assertTrue(feet().y > p.y, "W walks up");
        p = feet();
        game.hold(Keys.A, 0.5f);
        assertTrue(feet().x < p.x, "A walks left");
        p = feet();
        game.hold(Keys.D, 0.5f);
        assertTrue(feet().x > p.x, "D walks right");
    }

    /** Rule: a slip cut into the instrument's put-away leaves the next put-away its full 0.5 s clip */
    @Test
    void aSlipDuringThePutAwayLeavesTheNextPutAwayItsClip() {
        play(1);
        Player alchie = player();
        // Left alone for up to 6 s, Alchie starts playing his instrument.
        game.until(() -> alchie.getCurrPlayerState() == Player.PlayerState.IDLE_PLAYING, 6 * 60);
        game.press(Keys.W); // starts the put-away
        alchie.sendToSlippingState(); // as a wind gust does
        game.until(() -> alchie.getCurrPlayerState() == Player.PlayerState.IDLE_PLAYING, 9 * 60);
        alchie.stopIdlePlaying(); // as the flamethrower does
        // At 0.25 s the 0.5 s put-away clip is still running; at 0.75 s it has ended, so it was
        // not cut short by the earlier slip.
        game.seconds(0.25f);
        assertEquals(Player.PlayerState.IDLE_PLAYING, alchie.getCurrPlayerState());
        game.seconds(0.5f);
        assertEquals(Player.PlayerState.IDLE, alchie.getCurrPlayerState());
    }

    /** Rule: the tool slot cycles through the three hotbar tools, also when the level lists more */
    @Test
    void theToolSlotCyclesThroughTheHotbarToolsWhenMoreAreListed() {
        play(1);
        // Four specials with shovel listed twice; the hotbar keeps three tools.
        JsonValue items = new JsonReader().parse("{fruits: [], seeds: [], specials: [shovel, pollination, flamethrower, shovel]}");
        InventoryController inv = new InventoryController(items, field(game.level(), "assets"), field(game.level(), "constants"));
        for (String tool : new String[]{"pollination", "flamethrower", "shovel"}) {
            // Each switchTool moves on by one, and after flamethrower it wraps to shovel.
            assertTrue(inv.switchTool());
            assertEquals(tool, inv.getDisplayedToolSlot().getName());
        }
    }

    /** Rules of the grid: a footprint may not run off a row's edge, and a removed bed frees its tile */
    @Test
    void aBedMayNotRunOffTheGridAndARemovedBedFreesItsTile() {
        // A 14 by 7 grid, so x runs 0 to 13.
        GardenModel model = new GardenModel(14, 7);
        // A bed two wide at x 13 would need column 14 and is refused; the tile read by idAt(0, 1)
        // still holds 0, so nothing of it was written there.
        assertFalse(model.placeGardenBed(new GardenBed(1, GardenTileObject.Direction.UP, 2, 1, "dirt"), 13, 0));
        assertEquals(0, model.idAt(0, 1));
        GardenBed bed = new GardenBed(2, GardenTileObject.Direction.UP, 1, 1, "magic");
        assertTrue(model.placeGardenBed(bed, 3, 3));
        // Placing a new bed on the same tile after removal shows the tile was freed.
        assertTrue(model.removeGardenBed(bed, 3, 3));
        assertTrue(model.placeGardenBed(new GardenBed(3, GardenTileObject.Direction.UP, 1, 1, "dirt"), 3, 3));
    }

    /** Rules: a stalk waits for water, a flower waits for pollen, a ripe plant harvests into the inventory */
    @Test
    void aSeedPlantedInItsBedGrowsWithWaterAndPollenIntoFruitForTheInventory() {
        play(1);
        GardenBed bed = walkToBed(4);
        // NUM_2 selects the second seed hotbar slot, which level 1 fills with the blueberry seed.
        game.press(Keys.NUM_2);
        assertEquals("blueberrySeed", inventory().getSelectedHotbarSlot().getName());
        int berries = count("blueberry");

        // SPACE acts by the plant's stage: it plants here, then waters, pollinates and harvests
        // below.
        game.press(Keys.SPACE);
        assertFalse(bed.isEmpty());
        GardenBed.PlantedTile plant = bed.getPlantedSeed();
        assertEquals("blueberrySeed", plant.seedName);

        game.until(() -> plant.stage == GrowthStage.STALK, 5 * 60);
        // 5 s after the stalk appears is longer than growTime 4 plus flowerStage 4 counted from
        // planting, so only the missing water holds it back.
        game.seconds(5); // longer than growTime 4 + flowerStage 4 since planting
        assertEquals(GrowthStage.STALK, plant.stage, "a thirsty stalk does not flower");
        game.press(Keys.SPACE);
        assertFalse(plant.needsWater);

        game.until(() -> plant.stage == GrowthStage.FLOWER, 5 * 60);
        // 4 s exceeds ripenStage 3, so only the missing pollen keeps the flower from ripening.
        game.seconds(4); // longer than ripenStage 3
        assertEquals(GrowthStage.FLOWER, plant.stage, "an unpollinated flower does not ripen");
        game.press(Keys.SPACE);
        assertFalse(plant.pollinate);

        // Once ripe, SPACE harvests one blueberry into the inventory and empties the bed.
        game.until(() -> plant.stage == GrowthStage.RIPENED, 4 * 60);
        game.press(Keys.SPACE);
        assertEquals(berries + 1, count("blueberry"));
        assertTrue(bed.isEmpty());
    }

    /** Rule: a plant left waiting longer than its witherTime withers and gives nothing */
    @Test
    void aStalkLeftUnwateredForItsWitherTimeWithers() {
        play(1);
        GardenBed.PlantedTile plant = plantTomatoStalk().getPlantedSeed();

        // The clock starts when the stalk appears; witherTime 16 s puts the change between 15.5 s
        // and 16.5 s.
        game.seconds(16 - 0.5f); // tomatoe witherTime is 16
        assertEquals(GrowthStage.STALK, plant.stage);
        game.seconds(1);
        assertEquals(GrowthStage.WITHERED, plant.stage);
        int tomatoes = count("tomatoe");
        game.press(Keys.SPACE);
        // A withered plant stays withered when watered and gives no tomatoe.
        assertEquals(GrowthStage.WITHERED, plant.stage, "water comes too late");
        assertEquals(tomatoes, count("tomatoe"));
    }

    /** Also the mended fault: a dug-up ripe plant was still harvested and kept withering */
    @Test
    void theShovelDigsUpARipePlantWhichThenNeitherHarvestsNorGrows() {
        play(1);
        GardenBed bed = plantTomatoStalk();
        GardenBed.PlantedTile plant = bed.getPlantedSeed();
        // Water the stalk, then pollinate the flower, so the plant ripens.
        game.press(Keys.SPACE);
        game.until(() -> plant.stage == GrowthStage.FLOWER, 5 * 60);
        game.press(Keys.SPACE);
        game.until(() -> plant.stage == GrowthStage.RIPENED, 4 * 60);

        // NUM_6 selects the tool slot, which shows the shovel first; E digs with it.
        game.press(Keys.NUM_6);
        assertEquals("shovel", inventory().getSelectedHotbarSlot().getName());
        game.press(Keys.E);
        assertTrue(bed.isEmpty());

        int tomatoes = count("tomatoe");
        // The test keeps the PlantedTile object after it leaves the bed; its pausedTimer must stay
        // frozen for a full second.
        float waited = plant.pausedTimer;
        game.press(Keys.SPACE);
        game.seconds(1);
        assertEquals(tomatoes, count("tomatoe"), "no fruit from a dug-up plant");
        assertEquals(waited, plant.pausedTimer, "a dug-up plant no longer grows or withers");
    }

    /** Rule: a fully frozen bed stops its plant; the flamethrower (right mouse) thaws it */
    @Test
    void aFrozenBedHaltsItsPlantUntilTheFlamethrowerThawsIt() {
        play(20);
        GardenBed bed = walkToBed(5); // the water bed at (10, 2)
        // Level 20's bed freezes over time; the seed goes in once it is half frozen, within 50 s.
        game.until(() -> bed.getFrozenProgress() >= 0.5f, 50 * 60);
        game.press(Keys.NUM_3);
        assertEquals("lazylilySeed", inventory().getSelectedHotbarSlot().getName());
        game.press(Keys.SPACE);
        GardenBed.PlantedTile plant = bed.getPlantedSeed();
        assertFalse(bed.isEmpty());

        game.until(() -> bed.getFrozenProgress() >= 1, 15 * 60);
        float grown = plant.timer, waited = plant.pausedTimer;
        // Over 2 s of full freeze neither the growth timer nor the paused timer may move.
        game.seconds(2);
        assertEquals(grown, plant.timer);
        assertEquals(waited, plant.pausedTimer);

        game.press(Keys.NUM_6); // the tool slot, showing the shovel
        game.press(Keys.NUM_6); // again: the pollinator
        game.press(Keys.NUM_6); // and the flamethrower
        // Each further NUM_6 press moves the tool slot on by one tool.
        assertEquals("flamethrower", inventory().getDisplayedToolSlot().getName());
        Vector2 c = bedCenter(bed);
        game.move(c.x, c.y);
        // The press goes straight to the input processor so the right button stays down for 0.5 s
        // (30 frames); a click would release it after one frame.
        game.keys.processor.touchDown(game.keys.x, game.keys.y, 0, Input.Buttons.RIGHT);
        game.seconds(0.5f);
        game.keys.processor.touchUp(game.keys.x, game.keys.y, 0, Input.Buttons.RIGHT);
        assertTrue(bed.getFrozenProgress() < 1, "thawed to " + bed.getFrozenProgress());
        game.seconds(0.5f);
        // Either timer may have moved, so their sum is compared.
        assertTrue(plant.timer + plant.pausedTimer > grown + waited, "the plant grows again");
    }

    // ---------------------------------------------------------------- weather (job 7)

    @Test
    void rainComesAfterItsCooldownWatersAThirstyStalkAndLeavesAfterItsDuration() {
        // Level 5's rain has a 43 s cooldown and lasts 16 s.
        play(5); // rain: cooldown 43 s, duration 16 s
        GardenScene garden = game.level().getGardenScene();
        GardenBed bed = walkToBed(8); // the dirt bed at (9, 4)
        // Waiting 25 s makes the stalk turn thirsty a few seconds before the rain, so the rain,
        // not the player, must be what waters it.
        game.seconds(25); // so the stalk turns thirsty some seconds before the rain
        assertEquals(WeatherModifier.NONE, garden.getWeatherStatus());
        game.press(Keys.NUM_1);
        game.press(Keys.SPACE);
        GardenBed.PlantedTile plant = bed.getPlantedSeed();
        game.until(() -> plant.stage == GrowthStage.STALK, 6 * 60);
        assertTrue(plant.needsWater);

        // Up to 15 s for the rain to begin; it must clear needsWater by the time it is seen.
        game.until(() -> garden.getWeatherStatus() == WeatherModifier.RAIN, 15 * 60);
        assertFalse(plant.needsWater, "the rain waters the stalk");
        // Up to 17 s, one more than the 16 s duration, for the weather to return to NONE.
        game.until(() -> garden.getWeatherStatus() == WeatherModifier.NONE, 17 * 60);
    }

    // ---------------------------------------------------------------- debug view (job 12)

    @Test
    void zTogglesTheDebugView() {
        play(1);
        GardenScene garden = game.level().getGardenScene();
        // debugging is read by reflection and must flip on each Z press.
        assertFalse((boolean) field(garden, "debugging"));
        game.press(Keys.Z);
        assertTrue((boolean) field(garden, "debugging"));
        game.press(Keys.Z);
        assertFalse((boolean) field(garden, "debugging"));
    }

    // ---------------------------------------------------------------- helpers

    /** Boots the game and starts level n from the level selector */
    private void start(int n) {
        game = new Harness();
        // The level name must match the level asked for, so a wrong pick in the selector fails
        // here.
        assertEquals("level" + n, game.start(n).getLevelName());
    }

    /** Starts level n and dismisses its instruction image */
    private void play(int n) {
        game = new Harness();
        assertTrue(game.play(n).getGardenScene().getStarted());
    }

    /** Walks to bed 4, plants the tomato seed (hotbar 1) there and waits for its stalk */
    private GardenBed plantTomatoStalk() {
        GardenBed bed = walkToBed(4);
        game.press(Keys.NUM_1);
        game.press(Keys.SPACE);
        // The stalk must appear within 6 s of planting.
        game.until(() -> bed.getPlantedSeed().stage == GrowthStage.STALK, 6 * 60);
        return bed;
    }

    /** Walks Alchie from the door (top right) left until just right of the bed, then down beside it */
    private GardenBed walkToBed(int id) {
        // Beds are fetched by id from the scene's GardenModel.
        GardenBed bed = ((GardenModel) field(game.level().getGardenScene(), "gardenModel")).getGardenBeds().get(id);
        Vector2 c = bedCenter(bed);
        // Example for the bed at grid (9, 4): centre (824.375, 433.75), so Alchie walks left until
        // x is at most 896.25, 35 pixels right of the bed's edge, then down until y is at most
        // 433.75.
        walk(Keys.A, () -> feet().x <= c.x + TILE / 2 + 35);
        walk(Keys.S, () -> feet().y <= c.y);
        // The bed must then be highlighted, or SPACE and E would act on nothing.
        assertSame(bed, field(game.level().getGardenScene(), "highlightedBed"));
        return bed;
    }

    private void walk(int key, BooleanSupplier arrived) {
        game.keys.held.add(key);
        // Each leg may take up to 20 s of frames.
        game.until(arrived, 20 * 60);
        game.keys.held.remove(key);
        // Two frames after the key is released let the game take in the release before the caller
        // reads state.
        game.frames(2);
    }

    private static Vector2 bedCenter(GardenBed bed) {
        // Grid to world: 123.75 + 73.75 * (x + 0.5) across, and the same with 101.875 upward.
        return new Vector2(LEFT + TILE * (bed.getGardenGridPosX() + 0.5f), BOTTOM + TILE * (bed.getGardenGridPosY() + 0.5f));
    }

    /** Centre of Alchie's physics hitbox, in world pixels */
    private Vector2 feet() {
        ObstacleSprite hitbox = field(game.level().getGardenScene(), "playerHitboxSprite");
        // The obstacle's position is in physics units; times 64 gives world pixels.
        return new Vector2(hitbox.getObstacle().getX() * 64, hitbox.getObstacle().getY() * 64);
    }

    private Player player() { return field(game.level(), "player"); }

    private InventoryController inventory() { return player().getInventory(); }

    private int count(String fruit) {
        InventorySlot slot = slotNamed(inventory().getSlots(), fruit);
        // A fruit with no slot counts as 0, so counts still compare after a harvest empties or
        // fills a slot.
        return slot == null ? 0 : slot.getQuantity();
    }

    private static InventorySlot slotNamed(InventorySlot[] slots, String name) {
        // The first slot with that name, or null if none holds it.
        return Arrays.stream(slots).filter(s -> s != null && s.getName().equals(name)).findFirst().orElse(null);
    }

    private static String[] names(InventorySlot[] slots) {
        // Empty slots are left out, so the result lines up with the level file's lists.
        return Arrays.stream(slots).filter(s -> s != null).map(InventorySlot::getName).toArray(String[]::new);
    }
}
