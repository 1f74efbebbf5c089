/*
 * Base for anything that occupies garden grid tiles: an id, a type id, an unrotated size, a facing
 * and an anchor tile that stays at -1, -1 until set. The rotated sizes are signed, so placement
 * code can walk the footprint from the anchor in either direction.
 */
package io.github.cydera.Garden;

public class GardenTileObject {
    public enum Direction
    {
        UP, DOWN, LEFT, RIGHT;
    }
    protected int gardenGridPosX = -1;
    protected int gardenGridPosY = -1;
    protected int gridDimX;
    protected int gridDimY;
    protected Direction direction;
    protected Integer id;
    protected Integer typeID;

    public Integer getID() {
        return id;
    }
    public Integer getTypeID(){
        return typeID;
    }
    public Direction getDirection() {
        return direction;
    }
    public int getGardenGridPosX() {
        return gardenGridPosX;
    }
    public int getGardenGridPosY() {
        return gardenGridPosY;
    }

    public int getGridDimX() {
        return gridDimX;
    }

    public int getGridDimY() {
        return gridDimY;
    }
    /**
     * A 2 by 3 object facing RIGHT gives 3 and -2, covering x to x+2 and y down to y-1; facing
     * DOWN it gives -2 and -3.
     */
    public int getDimXRotated() {
        return switch (this.direction) {
            case UP -> this.gridDimX;
            case RIGHT -> this.gridDimY;
            case LEFT -> -this.gridDimY;
            case DOWN -> -this.gridDimX;
        };
    }
    public int getDimYRotated() {
        return switch (this.direction) {
            case UP -> this.gridDimY;
            case RIGHT -> -this.gridDimX;
            case LEFT -> this.gridDimX;
            case DOWN -> -this.gridDimY;
        };
    }

    /**
     * A null coordinate keeps the current value.
     */
    public void setGardenGridPos(Integer gardenGridPosX, Integer gardenGridPosY) {
        this.gardenGridPosX = gardenGridPosX == null ? this.gardenGridPosX : gardenGridPosX;
        this.gardenGridPosY = gardenGridPosY == null ? this.gardenGridPosY : gardenGridPosY;
    }
}
