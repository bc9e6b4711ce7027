// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * A metadata value that does not change.
 */
public class FixedMetadataValue extends MetadataValue {

    public FixedMetadataValue(Plugin owner, Object value) {
        super(owner, value);
    }
}
