/*
 * Base for every item kind, holding the name, category, sprite, ingredient flag and three integer
 * attributes that subclasses fill in. Both enums print as lowercase names, which Fruit and Seed
 * use as JSON keys and, capitalized, as display text.
 */
package io.github.cydera.Items;

import com.badlogic.gdx.graphics.g2d.Sprite;

public abstract class Item {
    public enum ItemCategory {
        TOOL, SEED, FRUIT, POTION;

        @Override
        public String toString() { return name().toLowerCase(); }

        /**
         * Only the first letter is raised, so SEED becomes "Seed".
         */
        public String toDisplayString() {
            String str = this.toString();
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
    }
    public enum ItemFamily {
        NONFRUIT,
        BLUEBERRY,
        BREADFRUIT,
        CRABAPPLE,
        CRYSANTHEMUM,
        DRAGONFRUIT,
        EGGPLANT,
        LAZYLILY,
        STARFRUIT,
        TOMATOE;

        @Override
        public String toString() { return name().toLowerCase(); }

        public String toDisplayString() {
            String str = this.toString();
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
    }
    public String name;
    public boolean isIngredient;
    public ItemCategory category;
    /**
     * This stays zero unless a subclass constructor sets it, as GardenTool never does.
     */
    public int attribute1;
    public int attribute2;
    public int attribute3;
    public Sprite img;

    public Item(String name, ItemCategory category, Sprite img) {
        this.name = name;
        this.category = category;
        this.img = img;
    }
    
    public Sprite getSprite() {
        return img;
    }

    /**
     * An empty name throws StringIndexOutOfBoundsException here.
     */
    public String toDisplayString() {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
