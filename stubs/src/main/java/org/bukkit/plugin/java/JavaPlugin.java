// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The base of a plugin's main class, made by the server from its plugin.yml.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;

    /** Hands the plugin its server, description and data folder; its log goes to the console. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.getConsoleSender().print("[" + record.getLevel() + "] [" + description.getName() + "] "
                        + record.getMessage() + (record.getThrown() != null ? " " + record.getThrown() : ""));
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    @Override public String getName() { return description.getName(); }
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies a resource bundled with the plugin into its data folder, unless it is there and replace is false. */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (target.exists() && !replace) return;
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e);
        }
    }
}
