/*
 * Builds seed items with a type string and fields for sprout and stalk sprites, taking their
 * attributes from the family's JSON constants in the same way Fruit does.
 */
package io.github.cydera.Items;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.JsonValue;

public class Seed extends Item {

    public String type;
    public ItemFamily family;
    public Sprite sproutImg;
    public Sprite stalkImg;
    public Seed(String name, ItemFamily family, String type, Sprite img, JsonValue constants) {
        super(name, ItemCategory.SEED, img);
        this.family = family;
        // This reads the "fruit" node, so a seed gets the same three values as its family's fruit.
        this.attribute1 = constants.get(family.toString()).get("fruit").get("atr1").asInt();
        this.attribute2 = constants.get(family.toString()).get("fruit").get("atr2").asInt();
        this.attribute3 = constants.get(family.toString()).get("fruit").get("atr3").asInt();
        this.isIngredient = false;
        this.type = type;
    }

    public String getType() { return this.type; }

    public String toDisplayName() {
        return family.toDisplayString() + " " + category.toDisplayString();
    }
}
