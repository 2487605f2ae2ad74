// Stand-in for Forge EventBus's Event: the base of every posted event.
package net.minecraftforge.eventbus.api;

/** Holds the cancelled flag (for @Cancelable types) and the Result. */
public class Event {
    /** A subscriber's answer for events that carry one. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    /** Whether this event's class (or a superclass) is marked @Cancelable. */
    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Cancels the event; only a @Cancelable event can be cancelled. */
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Cannot cancel the event " + getClass().getName());
        }
        canceled = cancel;
    }

    public boolean hasResult() {
        return getClass().isAnnotationPresent(HasResult.class);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
