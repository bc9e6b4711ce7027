// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.plugin;

/**
 * A plugin the server enables and disables.
 */
public interface Plugin {

    String getName();

    void onEnable();

    void onDisable();
}
