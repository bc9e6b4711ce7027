// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * A player drops an item; cancelled, the item stays.
 */
public class PlayerDropItemEvent extends Event implements Cancellable {

    private final Player player;

    public PlayerDropItemEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
