// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player is leaving.
 */
public class PlayerQuitEvent extends Event {

    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
