/*
 * Keeps the garden as a flat grid of object ids plus lookups of the objects placed on it. Placing
 * a bed or obstacle first checks that its whole rotated footprint is free. It then records the
 * object in the bed or obstacle map and in the shared list of all tile objects, sets its grid
 * position, and writes its id into every footprint tile. Removing a bed clears its id from the
 * grid and drops it from the map and the list. getBedAt goes from a tile to its bed through the
 * grid id.
 */
package io.github.cydera.Garden;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class GardenModel {
    /**
     * Row-major: tile (x, y) lives at index x + y * width, so (3, 2) on a 10 wide grid is index
     * 23; 0 means an empty tile and any other value is the id of the object covering it.
     */
    private int[] gardenGrid;
    private int gardenGridWidth;
    private int gardenGridHeight;

    private ObjectMap<Integer, GardenBed> gardenBeds;
    private ObjectMap<Integer, GardenTileObject> gardenObstacles;
    /**
     * Holds every placed bed and obstacle together, in placement order; beds are also in
     * gardenBeds and obstacles in gardenObstacles, both keyed by id.
     */
    private Array<GardenTileObject> gardenTileObjects;

    public ObjectMap<Integer, GardenBed> getGardenBeds() {
        return this.gardenBeds;
    }
    public ObjectMap<Integer, GardenTileObject> getGardenObstacles() {
        return this.gardenObstacles;
    }
    public Array<GardenTileObject> getAllGardenTileObjects() {
        return this.gardenTileObjects;
    }
    public int getGardenGridWidth(){
        return this.gardenGridWidth;
    }
    public int getGardenGridHeight(){
        return this.gardenGridHeight;
    }

    public GardenModel(int gridWidth, int gridHeight) {
        // -1 asks for the default size of 10.
        this.gardenGridWidth = gridWidth == -1 ? 10 : gridWidth;
        this.gardenGridHeight = gridHeight == -1 ? 10 : gridHeight;
        this.gardenGrid = new int[gardenGridWidth*gardenGridHeight];
        this.gardenBeds = new ObjectMap<>();
        this.gardenObstacles = new ObjectMap<>();
        this.gardenTileObjects = new Array<>();
    }

    /**
     * Tiles off the grid, such as (10, 0) on a 10 wide grid, return -1, which counts as occupied.
     */
    public int idAt(int x, int y) {
        int position = x + y * gardenGridWidth;
        // The separate x check stops a tile past the right edge from wrapping to the next row:
        // (10, 0) on a 10 wide grid gives index 10, which is the cell of (0, 1).
        if(x >= 0 && x < gardenGridWidth && position >= 0 && position < (gardenGridWidth*gardenGridHeight)){
            return gardenGrid[position];
        }
        return -1;
    }
    /**
     * Off-grid tiles are ignored without any signal, using the same bounds as idAt.
     */
    public void setIdAt(Integer id, int x, int y) {
        int position = x + y * gardenGridWidth;
        if(x >= 0 && x < gardenGridWidth && position >= 0 && position < (gardenGridWidth*gardenGridHeight)){
            gardenGrid[position] = id;
            return;
        }
    }
    /**
     * Scans a footprint that grows from (posX, posY) in the sign of each size: sizes -2 and 1 at
     * (5, 3) check (5, 3) and (4, 3). Any tile that is not 0, including off-grid tiles at -1,
     * makes the result true; a size of 0 checks no tiles and gives false.
     */
    public boolean checkOccupied(int tileDimX, int tileDimY, int posX, int posY) {
        if(tileDimX > 0) {
            for(int i=0; i<tileDimX; i++) {
                if(tileDimY > 0) {
                    for(int j=0; j<tileDimY; j++) {
                        if(idAt(posX+i, posY+j) != 0) {
                            return true;
                        }
                    }
                }
                else {
                    for(int j=0; j>tileDimY; j--) {
                        if(idAt(posX+i, posY+j) != 0) {
                            return true;
                        }
                    }
                }
            }
        }
        else {
            for(int i=0; i>tileDimX; i--) {
                if(tileDimY > 0) {
                    for(int j=0; j<tileDimY; j++) {
                        if(idAt(posX+i, posY+j) != 0) {
                            return true;
                        }
                    }
                }
                else {
                    for(int j=0; j>tileDimY; j--) {
                        if(idAt(posX+i, posY+j) != 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
    public boolean placeGardenBed(GardenBed gardenBed, int posX, int posY){
        int position = posX + posY * gardenGridWidth;
        // Only the anchor tile is bounds-checked here; footprint tiles past an edge read -1 in
        // checkOccupied, so the placement is refused.
        if(position >= 0 && position < (gardenGridWidth*gardenGridHeight)){
            int dimX = gardenBed.getDimXRotated();
            int dimY = gardenBed.getDimYRotated();
            if(checkOccupied(dimX , dimY, posX, posY)) {
                return false;
            }
            // Maps and list are updated before the grid is stamped; the id fill below uses the
            // same signed loops as checkOccupied, so it marks exactly the tiles that were just
            // checked.
            gardenBeds.put(gardenBed.getID(), gardenBed);
            gardenTileObjects.add(gardenBed);
            gardenBed.setGardenGridPos(posX, posY);
            if(dimX > 0) {
                for(int i=0; i<dimX; i++) {
                    if(dimY > 0) {
                        for(int j=0; j<dimY; j++) {
                            setIdAt(gardenBed.getID(), posX+i, posY+j);
                        }
                    }
                    else {
                        for(int j=0; j>dimY; j--) {
                            setIdAt(gardenBed.getID(), posX+i, posY+j);
                        }
                    }
                }
            }
            else {
                for(int i=0; i>dimX; i--) {
                    if(dimY > 0) {
                        for(int j=0; j<dimY; j++) {
                            setIdAt(gardenBed.getID(), posX+i, posY+j);
                        }
                    }
                    else {
                        for(int j=0; j>dimY; j--) {
                            setIdAt(gardenBed.getID(), posX+i, posY+j);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    public boolean removeGardenBed(GardenBed gardenBed, int posX, int posY){
        int position = posX + posY * gardenGridWidth;
        if(position >= 0 && position < (gardenGridWidth*gardenGridHeight)){
            int dimX = gardenBed.getDimXRotated();
            int dimY = gardenBed.getDimYRotated();
            // Fails unless some tile of the footprint holds an id; the bed's tiles are then freed.
            if(!checkOccupied(dimX , dimY, posX, posY)) {
                return false;
            }
            // Clears every grid cell holding this bed's id wherever it lies, not only within the
            // footprint at posX, posY.
            for(int i=0; i<gardenGrid.length; i++) {
                if(gardenGrid[i] == gardenBed.getID()) gardenGrid[i] = 0;
            }
            gardenBeds.remove(gardenBed.getID());
            gardenTileObjects.removeValue(gardenBed, true);
            return true;
        }
        return false;
    }
    public boolean placeGardenTileObject(GardenTileObject tileObject, int posX, int posY){
        int position = posX + posY * gardenGridWidth;
        if(position >= 0 && position < (gardenGridWidth*gardenGridHeight)){
            int dimX = tileObject.getDimXRotated();
            int dimY = tileObject.getDimYRotated();
            if(checkOccupied(dimX , dimY, posX, posY)) {
                return false;
            }
            // Obstacles go into gardenObstacles, not gardenBeds, so getBedAt returns null on their
            // tiles.
            gardenObstacles.put(tileObject.getID(), tileObject);
            gardenTileObjects.add(tileObject);
            tileObject.setGardenGridPos(posX, posY);
            if(dimX > 0) {
                for(int i=0; i<dimX; i++) {
                    if(dimY > 0) {
                        for(int j=0; j<dimY; j++) {
                            setIdAt(tileObject.getID(), posX+i, posY+j);
                        }
                    }
                    else {
                        for(int j=0; j>dimY; j--) {
                            setIdAt(tileObject.getID(), posX+i, posY+j);
                        }
                    }
                }
            }
            else {
                for(int i=0; i>dimX; i--) {
                    if(dimY > 0) {
                        for(int j=0; j<dimY; j++) {
                            setIdAt(tileObject.getID(), posX+i, posY+j);
                        }
                    }
                    else {
                        for(int j=0; j>dimY; j--) {
                            setIdAt(tileObject.getID(), posX+i, posY+j);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    public GardenBed getBedAt(int x, int y) {
        int objectId = idAt(x, y);
        // Empty tiles (0) and off-grid tiles (-1) give null here, and ObjectMap.get also gives
        // null for an obstacle id, since only beds are in gardenBeds.
        if(objectId <= 0) {
            return null;
        }
        return gardenBeds.get(objectId);
    }
}
