/*
 * Tool item that is never a brewing ingredient and shows a display name passed in by the caller
 * instead of one built from family and category.
 */
package io.github.cydera.Items;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class GardenTool extends Item {
    public String displayName;
    public String desc;
    public GardenTool(String name, ItemCategory category, Sprite img, String displayName) {
        super(name, category, img);
        this.isIngredient = false;
        this.displayName = displayName;
    }

    public String toDisplayName() {
        return this.displayName;
    }
}
