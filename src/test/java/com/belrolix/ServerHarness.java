package com.belrolix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.bukkit.Main;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder and enables BelroLix from its plugin.yml, the way
 * the start does; tests drive it with the start's console lines and advance ticks by hand.
 */
abstract class ServerHarness {

    @TempDir
    Path folder;
    Main main;
    Server server;
    BelroLix plugin;

    @BeforeEach
    void boot() throws Exception {
        main = Main.start(folder.toFile());
        server = main.getServer();
        plugin = BelroLix.getInstance();
    }

    @AfterEach
    void stop() {
        main.console("stop");
    }

    void run(String... lines) {
        for (String line : lines) main.console(line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** Ticks until the condition holds, for work the plugin hands to a worker thread. */
    void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    Player join(String name, String flags) {
        run("join " + name + " " + flags);
        return server.getPlayerExact(name);
    }

    /** Everything printed on the console so far. */
    String console() {
        return String.join("\n", server.getConsoleSender().getLines());
    }

    /** Everything the player has been shown so far. */
    static String shown(Player player) {
        return String.join("\n", player.getReceived());
    }

    /** Changes a setting in memory; most settings are read when used. */
    void set(String path, Object value) {
        plugin.getConfigManager().getConfig().set(path, value);
    }

    /** Changes a setting in config.yml on disk and reloads, for settings read at load time. */
    void configure(String path, Object value) {
        set(path, value);
        plugin.getConfigManager().saveConfig();
        run("ucl reload");
    }

    World world() {
        return server.getWorlds().get(0);
    }

    long count(EntityType type) {
        return world().getEntities().stream().filter(e -> e.getType() == type).count();
    }
}
