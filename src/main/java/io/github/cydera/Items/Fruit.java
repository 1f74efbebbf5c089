/*
 * Builds fruit items whose three attributes come from a per-family JSON constants tree, turns
 * fruit name strings into families, and labels a fruit by its family and category. Fruits are
 * always ingredients, and stringToFamily can supply the family the constructor needs.
 */
package io.github.cydera.Items;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.JsonValue;

public class Fruit extends Item {

    public ItemFamily family;
    public Fruit(String name, ItemFamily family, Sprite img, JsonValue constants) {
        super(name, ItemCategory.FRUIT, img);
        this.isIngredient = true;
        this.family = family;
        // The lookup uses the lowercased family name, so BLUEBERRY reads
        // constants["blueberry"]["fruit"]["atr1"], and each key on that path has to be present.
        this.attribute1 = constants.get(family.toString()).get("fruit").get("atr1").asInt();
        this.attribute2 = constants.get(family.toString()).get("fruit").get("atr2").asInt();
        this.attribute3 = constants.get(family.toString()).get("fruit").get("atr3").asInt();
    }
    
    /**
     * Any unmatched name, including one for a non-fruit item, gives NONFRUIT instead of failing,
     * while a null name throws NullPointerException from the string switch.
     */
    public static ItemFamily stringToFamily(String familyName) {
        switch (familyName) {
            case "blueberryFruit":
                return ItemFamily.BLUEBERRY;
            case "breadfruitFruit":
                return ItemFamily.BREADFRUIT;
            case "crabappleFruit":
                return ItemFamily.CRABAPPLE;
            case "crysanthemumFruit":
                return ItemFamily.CRYSANTHEMUM;
            case "dragonfruitFruit":
                return ItemFamily.DRAGONFRUIT;
            case "eggplantFruit":
                return ItemFamily.EGGPLANT;
            case "lazylilyFruit":
                return ItemFamily.LAZYLILY;
            case "starfruitFruit":
                return ItemFamily.STARFRUIT;
            case "tomatoeFruit":
                return ItemFamily.TOMATOE;
            default:
                return ItemFamily.NONFRUIT;
        }
    }

    /**
     * BLUEBERRY, for example, gives "Blueberry Fruit".
     */
    public String toDisplayName() {
        return family.toDisplayString() + " " + category.toDisplayString();
    }
}
