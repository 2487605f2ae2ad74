// Stand-in for Minecraft's FoodData: only the members this mod and the host call.
package net.minecraft.world.food;

/** A player's hunger: the food level (0 to 20) and the saturation, which never exceeds it. */
public class FoodData {
    /**
     * This stub has no exhaustion or tick, so food never drains, unlike Minecraft.
     */
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** eat: adds the nutrition (capped at 20) and nutrition times modifier times two of saturation. */
    public void m_38707_(int nutrition, float modifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * modifier * 2.0f, foodLevel);
    }

    /** getFoodLevel. */
    public int m_38702_() { return foodLevel; }

    /** setFoodLevel. */
    public void m_38705_(int level) { foodLevel = level; }

    /** getSaturationLevel. */
    public float m_38722_() { return saturationLevel; }

    /** setSaturation. */
    public void m_38717_(float saturation) { saturationLevel = saturation; }

    /** needsFood: below a full food level. */
    public boolean m_38721_() { return foodLevel < 20; }
}
