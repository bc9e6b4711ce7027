// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.plugin;

import java.util.Map;

/**
 * What a plugin.yml says: name, version, main class, commands and permissions.
 */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    /** Command name to its settings. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() { return (Map<String, Object>) yaml.getOrDefault("commands", Map.of()); }

    /** Permission name to its settings, such as "default". */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
    }
}
