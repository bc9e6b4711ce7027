package com.belrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.junit.jupiter.api.Test;

/**
 * The plugin's start and stop, its /ucl commands and the cleanup schedule.
 */
class CommandsTest extends ServerHarness {

    /** Enabling writes the default files, detects the soft dependencies and starts the schedule; disabling cleans up. */
    @Test
    void enableAndDisable() {
        Path data = folder.resolve("plugins/BelroLix");
        assertTrue(Files.exists(data.resolve("config.yml")) && Files.exists(data.resolve("messages.yml")));
        assertTrue(console().contains("Performance Optimization"));
        assertTrue(console().contains("Floodgate detected") && console().contains("ProtocolLib not found"));
        assertTrue(console().contains("BelroLix v1.0.0 enabled"));
        tick(20);
        assertEquals(299, plugin.getCleanupTask().getCountdown());

        Player steve = join("Steve", "op");
        run("as Steve ucl admin", "ucl clear");
        tick(1);
        assertEquals(1, steve.activeBossBars().size());
        run("stop");
        assertTrue(steve.activeBossBars().isEmpty());
        assertNull(steve.getOpenInventory());
        tick(40);
        assertEquals(299, plugin.getCleanupTask().getCountdown());
    }

    /** /ucl and /ucl help list the commands, for any player. */
    @Test
    void help() {
        Player alex = join("Alex", "");
        run("as Alex ucl help", "ucl");
        assertTrue(shown(alex).contains("/ucl killmobs [type] — Kill mobs"));
        assertTrue(console().contains("/ucl unloadchunks — Unload idle chunks"));
    }

    /** /ucl tps shows TPS for three windows, MSPT and RAM. */
    @Test
    void tps() {
        tick(40);
        run("ucl tps");
        assertTrue(console().contains("TPS (1m, 5m, 15m): 20.00, 20.00, 20.00"));
        assertTrue(console().matches("(?s).*MSPT: \\d+\\.\\d\\d.*RAM: \\d+ MB / \\d+ MB.*"));
    }

    /**
     * The figures are coloured by band: idle waits between ticks leave MSPT green, slow ticks
     * turn TPS yellow and MSPT red.
     */
    @Test
    void tpsColours() throws InterruptedException {
        plugin.getConfigManager().getMessages().set("tps-display", "\\{0} \\{3}");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            tick(1);
        }
        run("ucl tps");
        List<String> lines = server.getConsoleSender().getLines();
        String idle = lines.get(lines.size() - 1);
        assertTrue(idle.matches("\\S+ <green>\\S+</green>"), idle);
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }, 1, 1);
        tick(60);
        run("ucl tps");
        String line = lines.get(lines.size() - 1);
        assertTrue(line.matches("<yellow>1[6-8]\\.\\d\\d</yellow> <red>\\d+\\.\\d\\d</red>"), line);
    }

    /** /ucl clear runs every module once and reports by chat, action bar and a boss bar that goes away. */
    @Test
    void clear() {
        Player steve = join("Steve", "");
        run("drop DIRT 3", "place STONE 5 70 5", "spawn ARROW 2 5 70 5", "spawn COW 12 40 64 40");
        run("ucl clear");
        tick(1);
        assertTrue(shown(steve).contains("Cleanup complete! Removed 3 items, 2 mobs, 2 projectiles."), shown(steve));
        assertTrue(shown(steve).contains("(action bar) Cleanup complete!"));
        assertEquals(1, steve.activeBossBars().size());
        tick(60);
        assertTrue(steve.activeBossBars().isEmpty());
    }

    /** /ucl killmobs [type] removes the mobs of that type, or all, and reports the count. */
    @Test
    void killMobs() {
        run("spawn ZOMBIE 3", "spawn COW 2", "ucl killmobs zombie");
        assertTrue(console().contains("Removed 3 mobs of type ZOMBIE."));
        assertEquals(0, count(EntityType.ZOMBIE));
        assertEquals(2, count(EntityType.COW));
        run("ucl killmobs");
        assertTrue(console().contains("Removed 2 mobs of type ALL."));
    }

    /** Named and tamed mobs are protected from killmobs; a world left out by the filter is skipped. */
    @Test
    void killMobsProtection() {
        Location at = world().getSpawnLocation();
        world().spawnEntity(at, EntityType.ZOMBIE).customName(Component.text("Bob"));
        ((Tameable) world().spawnEntity(at, EntityType.WOLF)).setTamed(true);
        run("spawn WOLF 1", "ucl killmobs");
        assertTrue(console().contains("Removed 1 mobs of type ALL."));
        assertEquals(1, count(EntityType.ZOMBIE));

        set("entity-management.mob-culling.respect-named", false);
        set("world-filter.mode", "whitelist");
        set("world-filter.worlds", List.of("other"));
        run("ucl killmobs");
        assertTrue(console().contains("Removed 0 mobs of type ALL."));
        set("world-filter.worlds", List.of("world"));
        run("ucl killmobs");
        assertEquals(0, count(EntityType.ZOMBIE));
        assertEquals(1, count(EntityType.WOLF));
    }

    /** /ucl reload picks up a changed config.yml and rebuilds the schedule. */
    @Test
    void reload() throws Exception {
        Path config = folder.resolve("plugins/BelroLix/config.yml");
        Files.writeString(config, Files.readString(config).replace("interval: 300", "interval: 42"));
        tick(40);
        run("ucl reload");
        assertTrue(console().contains("Configuration reloaded successfully."));
        assertEquals(42, plugin.getCleanupTask().getCountdown());
        tick(20);
        assertEquals(41, plugin.getCleanupTask().getCountdown());
    }

    /** /ucl unloadchunks unloads the idle chunks on the main thread and reports how many. */
    @Test
    void unloadChunks() {
        set("world-optimization.chunk-unloading.idle-time", 0);
        run("place STONE 100 64 100", "place STONE 200 64 200", "ucl unloadchunks");
        assertTrue(console().contains("Scanning for idle chunks..."));
        tick(2);
        assertTrue(console().contains("Unloaded 2 idle chunks."), console());
        assertEquals(0, world().getLoadedChunks().length);
    }

    /** A player without permission, the console asking for the GUI and an unknown subcommand are refused. */
    @Test
    void senderChecks() {
        Player alex = join("Alex", "");
        run("spawn COW 1", "as Alex ucl killmobs", "ucl admin", "ucl bogus");
        assertTrue(shown(alex).contains("You do not have permission to do that."));
        assertEquals(1, count(EntityType.COW));
        assertTrue(console().contains("Only players can use this command."));
        assertTrue(console().contains("Unknown subcommand. Use /ucl help."));
    }

    /** Tab completion offers subcommands, then entity types after killmobs. */
    @Test
    void tabCompletion() {
        run("tab ucl ", "tab ucl k", "tab ucl killmobs zom", "tab ucl tps x");
        List<String> lines = server.getConsoleSender().getLines();
        assertEquals(List.of("admin, clear, killmobs, tps, reload, unloadchunks, help", "killmobs",
                "ZOMBIE, ZOMBIE_VILLAGER", ""), lines.subList(lines.size() - 4, lines.size()));
    }

    /**
     * The schedule counts down, warns at the configured seconds and cleans up at zero;
     * quitting drops a boss bar, and with the clear bar off the warning bar goes at cleanup.
     */
    @Test
    void scheduledCleanup() {
        set("notifications.on-clear.bossbar.enabled", false);
        configure("cleanup-schedule.interval", 12);
        configure("cleanup-schedule.warnings", List.of(10, 5));
        Player steve = join("Steve", "");
        run("drop DIRT 1");
        tick(60);
        assertTrue(shown(steve).contains("Ground items will be cleared in 10 seconds!"));
        assertTrue(shown(steve).contains("(action bar) Ground items will be cleared in 10 seconds!"));
        assertTrue(shown(steve).contains("(boss bar) Cleanup in 10 seconds"));
        assertEquals(1, count(EntityType.ITEM));

        run("quit Steve");
        steve = join("Steve", "");
        tick(100);
        assertEquals(1, steve.activeBossBars().size());
        tick(101);
        assertTrue(shown(steve).contains("Cleanup complete! Removed 1 items"), shown(steve));
        assertEquals(0, count(EntityType.ITEM));
        assertTrue(steve.activeBossBars().isEmpty());
    }

    /** Each warning tier sends only the channels switched on for it. */
    @Test
    void warningTiersPerChannel() {
        set("notifications.warnings.30.chat.enabled", false);
        set("notifications.warnings.30.bossbar.enabled", false);
        Player steve = join("Steve", "");
        plugin.getNotificationManager().sendWarning(30);
        assertEquals(List.of("(action bar) Ground items will be cleared in 30 seconds!"), steve.getReceived());
        assertFalse(steve.activeBossBars().iterator().hasNext());
    }
}
