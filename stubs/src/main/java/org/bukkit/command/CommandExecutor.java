// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.command;

/**
 * Runs a command.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
