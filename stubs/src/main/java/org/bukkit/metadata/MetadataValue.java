// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * A value a plugin keeps on a block.
 */
public class MetadataValue {

    private final Object value;

    public MetadataValue(Plugin owner, Object value) {
        this.value = value;
    }

    public long asLong() { return value instanceof Number n ? n.longValue() : 0L; }
}
