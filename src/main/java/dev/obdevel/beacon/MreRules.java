package dev.obdevel.beacon;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The MRE maker's recipe, and the rules that are worth testing.
 *
 * <p>Up to six foods, every one a different kind, at most
 * {@link #MAX_NUTRITION} nutrition between them. What the box grants on eating
 * is the nutrition and saturation the foods inside totalled when it was packed.
 */
final class MreRules {
  private MreRules() {}

  /** Most nutrition one box may hold. */
  static final int MAX_NUTRITION = 20;

  /** Distinct foods in one box. */
  static final int FOOD_SLOTS = 6;

  /** Largest stack of boxes. */
  static final int STACK = 64;

  /** Player eat time, ticks. */
  static final int EAT_TICKS = 16;

  /** Most saturation one box may grant. */
  static final float MAX_SATURATION = 20f;

  /**
   * One food as the player would eat it: its nutrition, and the modifier
   * FoodProperties builds it with (restored saturation = nutrition × modifier
   * × 2).
   */
  record Food(int nutrition, float modifier) {
    boolean valid() {
      return nutrition >= 0 && Float.isFinite(modifier) && modifier >= 0f;
    }

    /** The saturation eating this food restores, uncapped — the rules' unit. */
    float saturation() {
      return MreRules.saturation(nutrition, modifier);
    }
  }

  /** What a box grants on eating: nutrition, and the saturation it restores. */
  record Totals(int nutrition, float saturation) {
    boolean valid() {
      return nutrition >= 1
          && nutrition <= MAX_NUTRITION
          && Float.isFinite(saturation)
          && saturation >= 0f
          && saturation <= MAX_SATURATION;
    }
  }

  /** Saturation restored by one fresh dose of a food. */
  static float saturation(int nutrition, float modifier) {
    // Example: bread, 5 nutrition with modifier 0.6, restores 5 × 0.6 × 2 = 6 saturation.
    return nutrition * modifier * 2f;
  }

  /** Total nutrition of the foods, in order. */
  static int nutrition(List<Food> foods) {
    int total = 0;
    for (Food food : foods) {
      total += food.nutrition();
    }
    return total;
  }

  /** Summed nutrition and saturation, the saturation capped at {@link #MAX_SATURATION}. */
  static Totals sum(List<Food> foods) {
    int nutrition = 0;
    // The sum is kept in double and capped before narrowing, so six large foods neither lose
    // precision nor pass 20.
    double saturation = 0;
    for (Food food : foods) {
      nutrition += food.nutrition();
      saturation += food.saturation();
    }
    // Nutrition is not capped here; callers must reject totals over MAX_NUTRITION, because
    // Totals.valid() would fail.
    return new Totals(nutrition, (float) Math.min(saturation, MAX_SATURATION));
  }

  /** One of everything: no two foods the same. */
  static boolean allDifferent(List<?> kinds) {
    // Relies on equals and hashCode of the elements; MreStation passes Item objects, so two stacks
    // of one item count as the same kind whatever their tags.
    return new HashSet<>(kinds).size() == kinds.size();
  }

  /** Room left to add these rations to nutrition already waiting. */
  static boolean fits(int current, int adding) {
    // A negative adding is refused, so a bad food cannot make room for more.
    return adding >= 0 && current + adding <= MAX_NUTRITION;
  }

  /**
   * The modifier for a target saturation, chosen so eating {@code nutrition}
   * nutrition' worth does not restore more than the target where a nearby
   * float allows it. {@code 0f} for no nutrition.
   */
  static float modifier(int nutrition, float saturation) {
    if (nutrition <= 0) {
      return 0f;
    }
    // Example: 6 saturation over 5 nutrition gives 0.6, which float cannot hold exactly.
    float exact = saturation / (2f * nutrition);
    // Float rounding decides whether this undershoots or overshoots; the
    // neighbouring floats are tried for the closest undershoot.
    float best = exact;
    float bestShortfall = Float.MAX_VALUE;
    for (float candidate :
        new float[] {exact, Math.nextDown(exact), Math.nextUp(exact),
            Math.nextDown(Math.nextDown(exact)), Math.nextUp(Math.nextUp(exact))}) {
      float got = saturation(nutrition, candidate);
      // Only undershoots are kept, so the eater never gets more than was packed. If none of the
      // five undershoots, exact is returned.
      if (got <= saturation && saturation - got < bestShortfall) {
        best = candidate;
        bestShortfall = saturation - got;
      }
    }
    return best;
  }

  /**
   * May a press write into the output? Empty output takes anything; otherwise
   * only the box already being made, and only while it has room.
   */
  static boolean outputTakes(Totals outputTotals, int outputCount, Totals made) {
    if (outputCount == 0) {
      return true;
    }
    // Equality of Totals compares nutrition and saturation as floats, so boxes are only merged
    // when both match exactly.
    return outputTotals != null && outputTotals.equals(made) && outputCount < STACK;
  }

  /** A number for the screen: two places, trailing zeros and stops trimmed away. */
  static String number(float value) {
    String s = String.format(Locale.ROOT, "%.2f", value);
    if (s.contains(".")) {
      // This runs only when a decimal point exists, so "20" keeps its zero while "20.00" becomes
      // "20".
      s = s.replaceAll("0+$", "");
      if (s.endsWith(".")) {
        s = s.substring(0, s.length() - 1);
      }
    }
    return s;
  }
}
