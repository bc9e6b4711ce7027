// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.command;

import java.util.List;

/**
 * Completes a partly typed command.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
