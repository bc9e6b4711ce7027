// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Whoever runs a command: the console or a player. Components come through {@link Audience}.
 */
public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);
}
