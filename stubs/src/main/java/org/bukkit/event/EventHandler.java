// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a listener method that handles the event type of its one parameter.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {

    EventPriority priority() default EventPriority.NORMAL;

    /** When true, the handler is skipped once the event is cancelled. */
    boolean ignoreCancelled() default false;
}
