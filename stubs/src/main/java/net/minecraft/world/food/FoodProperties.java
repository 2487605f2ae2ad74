// Stand-in for Minecraft's FoodProperties: only the members this mod calls.
package net.minecraft.world.food;

/** What eating an item gives: nutrition, a saturation modifier and flags. */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final boolean fastFood;

    FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat, boolean fastFood) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
        this.fastFood = fastFood;
    }

    /** getNutrition. */
    public int m_38744_() { return nutrition; }

    /** getSaturationModifier. */
    public float m_38745_() { return saturationModifier; }

    /** canAlwaysEat. */
    public boolean m_38747_() { return canAlwaysEat; }

    /** isFastFood. */
    public boolean m_38748_() { return fastFood; }

    /** Builds food properties. */
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private boolean fastFood;

        public Builder() {}

        /** nutrition. */
        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationMod. */
        public Builder m_38758_(float modifier) {
            this.saturationModifier = modifier;
            return this;
        }

        /** alwaysEat. */
        public Builder m_38765_() {
            this.canAlwaysEat = true;
            return this;
        }

        /** fast. */
        public Builder m_38766_() {
            this.fastFood = true;
            return this;
        }

        /** build. */
        public FoodProperties m_38767_() {
            // Unlike Minecraft's builder, which also records a meat flag and any status effects,
            // this one builds properties holding only nutrition, the saturation modifier and the
            // two flags.
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat, fastFood);
        }
    }
}
