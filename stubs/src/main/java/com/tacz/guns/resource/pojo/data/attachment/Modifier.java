// Stand-in for TaCZ's attachment Modifier: only the members this mod calls.
package com.tacz.guns.resource.pojo.data.attachment;

import com.google.gson.annotations.SerializedName;

/** One numeric modifier of an attachment: addend, percent, multiplier and an optional function. */
public class Modifier {
    @SerializedName("addend")
    private double addend = 0;
    @SerializedName("percent")
    private double percent = 0;
    @SerializedName("multiplier")
    private double multiplier = 1;
    @SerializedName("function")
    private String function = null;

    public Modifier() {}

    /** A host-built modifier with the given values. */
    public Modifier(double addend, double percent, double multiplier, String function) {
        this.addend = addend;
        this.percent = percent;
        this.multiplier = multiplier;
        this.function = function;
    }

    public double getAddend() { return addend; }

    public double getPercent() { return percent; }

    public double getMultiplier() { return multiplier; }

    public String getFunction() { return function; }
}
