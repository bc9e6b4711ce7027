// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads, enables and disables plugins, and passes events to their listeners.
 */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {}

    private final Server server;
    private final Map<String, Plugin> enabled = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    // ── Plugins ───────────────────────────────────────────────────────────────

    /**
     * Reads each plugin.yml in the classpath's folders, which hold the plugins built here (a
     * library jar's plugin.yml, such as ProtocolLib's, needs a real server and is not loaded),
     * creates its main class with its data folder plugins/&lt;name&gt;/, registers its commands
     * and permissions, and enables it.
     */
    @SuppressWarnings("unchecked")
    public void loadPlugins() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
            if (!"file".equals(url.getProtocol())) continue;
            PluginDescriptionFile description;
            try (InputStream in = url.openStream()) {
                description = new PluginDescriptionFile((Map<String, Object>) new Yaml().load(in));
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()));
            description.getCommands().keySet().forEach(name -> server.registerCommand(new PluginCommand(name)));
            description.getPermissions().forEach((name, settings) ->
                    permissionDefaults.put(name, String.valueOf(settings.getOrDefault("default", "op"))));
            enablePlugin(plugin);
        }
    }

    /** Enables the plugin; one that fails to enable, such as a plugin made for another server, is dropped. */
    public void enablePlugin(Plugin plugin) {
        enabled.put(plugin.getName(), plugin);
        server.getConsoleSender().print("[INFO] Enabling " + plugin.getName());
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            enabled.remove(plugin.getName());
            server.getConsoleSender().print("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
        }
    }

    /** Disables the plugin, cancels its tasks and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin.getName()) == null) return;
        server.getConsoleSender().print("[INFO] Disabling " + plugin.getName());
        plugin.onDisable();
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /** Disables every plugin, last enabled first. */
    public void disablePlugins() {
        List<Plugin> plugins = new ArrayList<>(enabled.values());
        Collections.reverse(plugins);
        plugins.forEach(this::disablePlugin);
    }

    /** An enabled plugin by name, or null. */
    public Plugin getPlugin(String name) { return enabled.get(name); }

    /** The plugin.yml default of a permission: "true", "false", "op", or null when undeclared. */
    public String getPermissionDefault(String permission) { return permissionDefaults.get(permission); }

    // ── Events ────────────────────────────────────────────────────────────────

    /** Registers each method of the listener marked {@link EventHandler}. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, settings));
            }
        }
    }

    /**
     * Runs the handlers of this event type from NORMAL to MONITOR; a handler that ignores
     * cancelled events is skipped once the event is cancelled.
     */
    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(h -> h.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(h -> h.settings().priority()))
                .toList();
        for (Handler handler : matching) {
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.getConsoleSender().print("[SEVERE] Could not pass " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
