// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server: one world named "world", the players online, the scheduler, the plugins
 * and their commands, and the console. Time moves only through {@link #tick()}.
 */
public class Server {

    private final File folder;
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<UUID, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(this);
    private volatile int currentTick;
    private final long[] tickTimes = new long[100];
    final Thread mainThread = Thread.currentThread();

    /** Creates the server in the given folder and makes it the one {@link Bukkit} reaches. */
    public Server(File folder) {
        this.folder = folder;
        worlds.add(new World("world"));
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() { return new File(folder, "plugins"); }
    public List<World> getWorlds() { return worlds; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /** Ticks run so far. */
    public int getCurrentTick() { return currentTick; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayer(UUID id) { return players.get(id); }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** The command a plugin declared in its plugin.yml, or null. */
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public void registerCommand(PluginCommand command) { commands.put(command.getName(), command); }

    /** Sends the message to every player and the console; returns how many players got it. */
    public int broadcast(Component message) {
        Collection<Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    // ── Time ──────────────────────────────────────────────────────────────────

    /** One server tick: the worlds move on, then the tasks due at this tick run; its work is timed. */
    public void tick() {
        long start = System.nanoTime();
        currentTick++;
        worlds.forEach(World::tick);
        scheduler.runDue(currentTick);
        tickTimes[(currentTick - 1) % tickTimes.length] = System.nanoTime() - start;
    }

    /** The mean work time in milliseconds of the last 100 ticks (of all so far, if fewer). */
    public double getAverageTickTime() {
        return Arrays.stream(tickTimes).limit(Math.min(currentTick, tickTimes.length)).average().orElse(0) / 1_000_000.0;
    }

    // ── Players ───────────────────────────────────────────────────────────────

    /** A player logs in at the spawn of the first world. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        World world = worlds.get(0);
        player.teleport(world.getSpawnLocation());
        world.add(player);
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.remove();
    }

    // ── Commands ──────────────────────────────────────────────────────────────

    /** Runs a command line such as "ucl tps" for the sender; false when no plugin owns it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || command.getExecutor() == null) return false;
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** The completions for the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || command.getTabCompleter() == null || parts.length < 2) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, parts[0],
                Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Disables every plugin, last enabled first, and stops the worker threads. */
    public void stop() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }
}
