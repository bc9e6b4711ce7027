// Stand-in for a Paper server's start, written for the BelroLix plugin: it does what the server
// does for the plugin and no more.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Starts the stand-in server in the working folder with the Floodgate stand-in and the plugins
 * on the classpath, ticks 20 times a second and runs console lines from standard input on the
 * main thread, between ticks. The end of standard input acts as "stop".
 */
public final class Main {

    static final String USAGE = "usage: <command line> | join NAME [op] [bedrock] | quit NAME | as NAME <command line>"
            + " | click NAME SLOT | drag NAME SLOT | toss NAME MATERIAL | tab <command line> | spawn TYPE COUNT [X Y Z] | drop MATERIAL COUNT [name]"
            + " | place MATERIAL X Y Z | redstone X Y Z [PULSES] | hopper X Y Z | move NAME X Y Z"
            + " | form NAME ANSWER | stop";

    private final Server server;
    private final Map<Block, Integer> currents = new HashMap<>();

    private Main(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Main main = start(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server below
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!main.console(line)) return;
            }
            main.server.tick();
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** Makes the server in the folder, enables the Floodgate stand-in, then loads the plugins. */
    public static Main start(File folder) throws Exception {
        Server server = new Server(folder);
        server.getPluginManager().enablePlugin(new FloodgateApi());
        server.getPluginManager().loadPlugins();
        return new Main(server);
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean console(String line) {
        String[] a = line.trim().split(" +");
        ConsoleCommandSender console = server.getConsoleSender();
        World world = server.getWorlds().get(0);
        try {
            switch (a[0]) {
                case "" -> { }
                case "stop" -> {
                    server.stop();
                    console.print("Server stopped.");
                    return false;
                }
                case "join" -> {
                    List<String> flags = Arrays.asList(a).subList(2, a.length);
                    Player probe = new Player(a[1], false);
                    if (flags.contains("bedrock")) FloodgateApi.getInstance().addPlayer(probe.getUniqueId());
                    server.join(a[1], flags.contains("op"));
                    console.print(a[1] + " joined the game");
                }
                case "quit" -> {
                    server.quit(player(a[1]));
                    console.print(a[1] + " left the game");
                }
                case "as" -> {
                    if (!server.dispatchCommand(player(a[1]), rest(a, 2))) console.print(USAGE);
                }
                case "click" -> {
                    InventoryClickEvent event = new InventoryClickEvent(view(player(a[1])), Integer.parseInt(a[2]));
                    server.getPluginManager().callEvent(event);
                    console.print("click " + a[2] + (event.isCancelled() ? ": cancelled" : ": passed"));
                }
                case "drag" -> {
                    InventoryDragEvent event = new InventoryDragEvent(view(player(a[1])));
                    server.getPluginManager().callEvent(event);
                    console.print("drag " + Integer.parseInt(a[2]) + (event.isCancelled() ? ": cancelled" : ": passed"));
                }
                case "toss" -> {
                    Player player = player(a[1]);
                    ItemStack stack = new ItemStack(Material.valueOf(a[2].toUpperCase()));
                    PlayerDropItemEvent event = new PlayerDropItemEvent(player);
                    server.getPluginManager().callEvent(event);
                    // Paper spawns the item first and passes it in the drop event, while this
                    // stub's event names only the player and the item appears afterwards if the
                    // event was not cancelled.
                    if (!event.isCancelled()) player.getWorld().dropItem(player.getLocation(), stack);
                    console.print("toss " + stack.getType() + (event.isCancelled() ? ": cancelled" : ": passed"));
                }
                case "tab" -> console.print(String.join(", ", server.tabComplete(console, line.stripLeading().substring(3))));
                case "spawn" -> {
                    Location at = a.length > 3 ? location(world, a, 3) : world.getSpawnLocation();
                    int spawned = 0;
                    for (int i = 0; i < Integer.parseInt(a[2]); i++) {
                        Entity entity = world.spawnEntity(at, EntityType.valueOf(a[1].toUpperCase()));
                        if (!entity.isDead()) spawned++;
                    }
                    console.print("spawned " + spawned + " " + a[1].toUpperCase());
                }
                case "drop" -> {
                    for (int i = 0; i < Integer.parseInt(a[2]); i++) {
                        ItemStack stack = new ItemStack(Material.valueOf(a[1].toUpperCase()));
                        if (a.length > 3) {
                            ItemMeta meta = stack.getItemMeta();
                            meta.setDisplayName(rest(a, 3));
                            stack.setItemMeta(meta);
                        }
                        world.dropItem(world.getSpawnLocation(), stack);
                    }
                    console.print("dropped " + a[2] + " " + a[1].toUpperCase());
                }
                case "place" -> {
                    location(world, a, 2).getBlock().setType(Material.valueOf(a[1].toUpperCase()));
                    console.print("placed " + a[1].toUpperCase());
                }
                case "redstone" -> {
                    Block block = location(world, a, 1).getBlock();
                    for (int i = 0; i < (a.length > 4 ? Integer.parseInt(a[4]) : 1) && block.getType() != Material.AIR; i++) {
                        int old = currents.getOrDefault(block, 0);
                        // A real server derives the new current from wiring, while here each pulse
                        // flips the block between 0 and 15, and listeners may change that value
                        // before it is kept.
                        BlockRedstoneEvent event = new BlockRedstoneEvent(block, old, old == 0 ? 15 : 0);
                        server.getPluginManager().callEvent(event);
                        currents.put(block, event.getNewCurrent());
                    }
                    console.print(block.getType() == Material.AIR ? "no block there"
                            : "current " + currents.getOrDefault(block, 0));
                }
                case "hopper" -> {
                    Hopper hopper = (Hopper) location(world, a, 1).getBlock().getState();
                    // Paper's move event also carries the item, the destination and which side
                    // started the move, while this stub's event is built from the hopper's
                    // inventory alone.
                    InventoryMoveItemEvent event = new InventoryMoveItemEvent(hopper.getInventory());
                    server.getPluginManager().callEvent(event);
                    console.print(event.isCancelled() ? "held" : "moved");
                }
                case "move" -> {
                    Player player = player(a[1]);
                    PlayerMoveEvent event = new PlayerMoveEvent(player.getLocation(), location(world, a, 2));
                    server.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) player.teleport(event.getTo());
                    console.print(a[1] + (event.isCancelled() ? " stays" : " moved"));
                }
                case "form" -> FloodgateApi.getInstance().answer(player(a[1]).getUniqueId(), rest(a, 2));
                default -> {
                    // A real console answers an unknown command with its own error message, while
                    // this stub prints the usage line instead, as it also does below when any line
                    // throws a runtime exception.
                    if (!server.dispatchCommand(console, line)) console.print(USAGE);
                }
            }
        } catch (RuntimeException e) {
            console.print(USAGE);
        }
        return true;
    }

    /** The server this start runs. */
    public Server getServer() { return server; }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** The player's open view; with none open, the player is looking at its own inventory. */
    private static InventoryView view(Player player) {
        InventoryView open = player.getOpenInventory();
        return open != null ? open : new InventoryView(player, player.getInventory());
    }

    private static String rest(String[] a, int from) {
        return String.join(" ", Arrays.copyOfRange(a, from, a.length));
    }

    private static Location location(World world, String[] a, int from) {
        return new Location(world, Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }
}
