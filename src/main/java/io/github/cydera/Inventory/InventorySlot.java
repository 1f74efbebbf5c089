package io.github.cydera.Inventory;

import com.badlogic.gdx.graphics.g2d.Sprite;

import io.github.cydera.Items.Item;
import io.github.cydera.Items.Seed;

/** A stack of items of one name at a place in the inventory or a hotbar */
public class InventorySlot {

    /** Place of this slot in its array, kept in step by InventoryController.move */
    private int index;
    private final Item item;
    private int quantity;
    private boolean hovered;

    /**
     * @param index Place of the slot
     * @param item Item held by the slot
     * @param isHotbar True for hotbar slots, false for inventory slots
     */
    public InventorySlot(int index, Item item, boolean isHotbar) {
        this.index = index;
        this.item = item;
        // A new slot always starts with one unit, and more units are only added through
        // incrementQuantity.
        this.quantity = 1;
    }

    public Item getItem() { return item; }
    /**
     * Stacks are matched by this name, so two items that share a name share one slot.
     */
    public String getName() { return item.name; }
    public Sprite getSprite() { return item.getSprite(); }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }

    public int getQuantity() { return quantity; }
    public void incrementQuantity() { quantity++; }
    /**
     * No lower bound is kept here, so the count can reach zero or go below it.
     */
    public void decrementQuantity() { quantity--; }

    public boolean isHovered() { return hovered; }
    public void setHovered(boolean hovered) { this.hovered = hovered; }

    /**
     * For example "Blueberry" for a blueberry seed
     */
    public String getSpecies() { return ((Seed) item).family.toDisplayString(); }
}
