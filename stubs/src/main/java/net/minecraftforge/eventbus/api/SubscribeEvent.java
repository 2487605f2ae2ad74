// Stand-in for Forge EventBus's SubscribeEvent: marks a method called by an event bus.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A one-parameter method called for every posted event of its parameter's type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether the method is still called once an earlier subscriber cancelled the event. */
    boolean receiveCanceled() default false;
}
