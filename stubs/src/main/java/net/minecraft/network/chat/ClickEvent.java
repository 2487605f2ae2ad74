// Stand-in for Minecraft's ClickEvent: only the members this mod calls.
package net.minecraft.network.chat;

/** What clicking a piece of chat text does. */
public class ClickEvent {
    /** The kinds of click actions. */
    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        // A null value throws here. The game's equals allows null.
        return o instanceof ClickEvent c && c.action == action && c.value.equals(value);
    }

    @Override
    public int hashCode() { return 31 * action.hashCode() + value.hashCode(); }

    @Override
    public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }
}
