// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event;

/**
 * An object whose {@link EventHandler} methods receive events.
 */
public interface Listener {
}
