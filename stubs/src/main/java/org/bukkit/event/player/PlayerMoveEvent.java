// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * A player moves; cancelled, the player stays where it was.
 */
public class PlayerMoveEvent extends Event implements Cancellable {

    private final Location from;
    private final Location to;

    public PlayerMoveEvent(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}
