package io.github.cydera.Items;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class Potion extends Item {

  public Potion(String name, int attr1, int attr2, int attr3, Sprite img) {
    super(name, ItemCategory.POTION, img);
    this.attribute1 = attr1;
    this.attribute2 = attr2;
    this.attribute3 = attr3;
    this.isIngredient = true;
  }

  // this method will modulate attributes depending on what is added to the brew
  public void addIngredient(Item i) {
    // Each attribute is capped at 9; 4 plus 7 gives 9, not 11. Negative values are not floored.
    if (i.attribute1 + this.attribute1 <= 9) {
      this.attribute1 = this.attribute1 + i.attribute1;
    } else if (i.attribute1 + this.attribute1 > 9) {
      this.attribute1 = 9;
    }
    if (i.attribute2 + this.attribute2 <= 9) {
      this.attribute2 = this.attribute2 + i.attribute2;
    } else if (i.attribute2 + this.attribute2 > 9) {
      this.attribute2 = 9;
    }
    if (i.attribute3 + this.attribute3 <= 9) {
      this.attribute3 = this.attribute3 + i.attribute3;
    } else if (i.attribute3 + this.attribute3 > 9) {
      this.attribute3 = 9;
    }
  }

  /**
   * Maps an attribute to a band: 0 gives 0, 1 to 5 give 1, 6 to 8 give 2, and 9 or more give 3. An
   * attribute number other than 1 to 3 gives -2. A negative value falls into band 1.
   */
  public int getAttributeRange(int atrNum) {
      // atr range: -2 for invalid attribute number, 0 for not used, 1 for low, 2 for medium, and 3 for high
      int attr = 0;
      if (atrNum == 1) attr = attribute1;
      else if (atrNum == 2) attr = attribute2;
      else if (atrNum == 3) attr = attribute3;
      else return -2;
      
      // set atr range
      if (attr == 0) attr = 0;
      else if (attr < 6) attr = 1;
      else if (attr < 9) attr = 2;
      else attr = 3;
    return attr;
  }
}
