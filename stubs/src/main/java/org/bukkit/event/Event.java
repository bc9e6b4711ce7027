// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event;

/**
 * Something that happens on the server, passed to the listeners' handlers. Events that
 * implement {@link Cancellable} use the cancel flag kept here.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
