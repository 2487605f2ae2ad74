// Stand-in for TaCZ's JsonProperty: only the members this mod calls.
package com.tacz.guns.api.modifier;

/** A parsed attachment modifier value. */
public abstract class JsonProperty<T> {
    protected T value;

    public JsonProperty(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
