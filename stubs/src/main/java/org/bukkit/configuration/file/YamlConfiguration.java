// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A configuration read from a YAML file.
 */
public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; one that cannot be read gives an empty configuration and a logged error. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> map) {
                config.root = withStringKeys(map);
            }
        } catch (IOException | YAMLException e) {
            Bukkit.getConsoleSender().print("[SEVERE] Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** Section keys are read as strings, so the section "60:" is found by the path "60". */
    private static Map<String, Object> withStringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(String.valueOf(k), v instanceof Map<?, ?> m ? withStringKeys(m) : v));
        return result;
    }
}
