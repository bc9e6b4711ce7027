// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event;

/**
 * An event whose outcome a handler can cancel.
 */
public interface Cancellable {

    boolean isCancelled();
}
