// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * A key owned by a plugin, such as "belrolix:stack_size".
 */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}
