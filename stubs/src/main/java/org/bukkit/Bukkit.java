// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the running stand-in server.
 */
public final class Bukkit {

    /**
     * Each setServer call replaces this reference, whereas Bukkit's own setter refuses a second
     * server; so every new Server here takes over all static calls.
     */
    private static Server server;

    private Bukkit() {}

    /** Makes the given server the one every static call reaches. */
    public static void setServer(Server newServer) { server = newServer; }

    public static Server getServer() { return server; }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static int broadcast(Component message) { return server.broadcast(message); }
    public static double getAverageTickTime() { return server.getAverageTickTime(); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
