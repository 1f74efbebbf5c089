/*
 * Models one garden bed: its soil type, whether a plant is in it, and a frost level. The
 * constructor turns a type string into a BedType and a numeric typeID. plantAt puts a fresh
 * PlantedTile in the bed and marks it occupied, and plantDiedAt marks it empty again. PlantedTile
 * is a plain holder whose public fields carry a plant's growth state.
 */
package io.github.cydera.Garden;

import com.badlogic.gdx.graphics.g2d.Sprite;

import io.github.cydera.Items.Item;

public class GardenBed extends GardenTileObject {
    public enum GrowthStage {
        SPROUT, STALK, FLOWER, RIPENED, WITHERED
    }
    //type of the bed
    public enum BedType {
        DIRT, WATER, SAND, MAGIC, ICE
    }
    //tile that has a plant on it
    public static class PlantedTile {
        public String seedName;
        public Item.ItemFamily family;
        public GrowthStage stage;
        public boolean pollinate = false;
        public boolean needsWater = false;
        public boolean canHarvest = false;
        public float timer; //growth timer of the plant
        public float pausedTimer;
        public boolean paused;
        public Sprite sprite;
        public String position; //format x,y
        public int pollinateCount;

        public PlantedTile(String seedName, Item.ItemFamily family, Sprite sprite, String position) {
            this.seedName = seedName;
            this.stage = GrowthStage.SPROUT;
            this.timer = 0f;
            this.pausedTimer = 0f;
            this.paused = false;
            this.family = family;
            this.sprite = sprite;
            this.position = position;
        }
    }

    private PlantedTile plantedSeed; //plant currently in the bed
    private BedType bedType = null;
    private boolean isEmpty = true;
    /**
     * The setter keeps frozenProgress within 0 to 1; freezeSpeed has no setter here, so it stays
     * 0.05.
     */
    private float frozenProgress = 0f;
    private float freezeSpeed = 0.05f;

    /**
     * Replaces any plant already held; tiles 3 and 4 give the position string "3,4".
     */
    public void plantAt(int xTile, int yTile, String seedName, Item.ItemFamily family, Sprite sprite) {
        plantedSeed = new PlantedTile(seedName, family, sprite, xTile + "," + yTile);
        isEmpty = false;
    }

    /**
     * Only marks the bed empty; getPlantedSeed still returns the last plant until plantAt replaces
     * it.
     */
    public void plantDiedAt(int xTile, int yTile) {
        isEmpty = true;
    }

    public PlantedTile getPlantedSeed() {
        return plantedSeed;
    }
    public float getFrozenProgress(){
        return this.frozenProgress;
    }
    public void setFrozenProgress(float frozenProgress){
        // Clamps to 0..1, so 1.3 is stored as 1 and -0.2 as 0.
        if(frozenProgress < 0f)
            frozenProgress = 0f;
        else if(frozenProgress > 1f)
            frozenProgress = 1f;
        this.frozenProgress = frozenProgress;
    }
    public float getFreezeSpeed(){
        return this.freezeSpeed;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public BedType getBedType() {
        return bedType;
    }

    public String getBedTypeString() {
        return switch (bedType) {
            case DIRT -> "dirt";
            case WATER -> "water";
            case SAND -> "sand";
            case MAGIC -> "magic";
            case ICE -> "ice";
        };
    }


    /**
     * Type names must match exactly in lower case: "Dirt" matches no case, so both bedType and
     * typeID stay null. Bed typeIDs run 1 to 5, apart from the 0 used by Rock.
     */
    public GardenBed(Integer id, Direction direction, int gridDimX, int gridDimY, String bedType) {
        this.id = id;
        this.direction = direction;
        this.gridDimX = gridDimX;
        this.gridDimY = gridDimY;
        switch (bedType) {
            case "dirt" -> {
                this.bedType = BedType.DIRT;
                this.typeID = 1;
            }
            case "water" -> {
                this.bedType = BedType.WATER;
                this.typeID = 2;
            }
            case "sand" -> {
                this.bedType = BedType.SAND;
                this.typeID = 3;
            }
            case "magic" -> {
                this.bedType = BedType.MAGIC;
                this.typeID = 4;
            }
            case "ice" -> {
                this.bedType = BedType.ICE;
                this.typeID = 5;
            }
            // if default just let it stay null
        }
    }
}
