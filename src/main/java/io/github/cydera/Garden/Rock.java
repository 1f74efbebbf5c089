/*
 * A rock is a one-tile obstacle facing UP with type id 0.
 */
package io.github.cydera.Garden;

public class Rock extends GardenTileObject {
    public Rock(Integer id) {
        this.id = id;
        this.typeID = 0;
        this.direction = Direction.UP;
        this.gridDimX = 1;
        this.gridDimY = 1;
    }
}
