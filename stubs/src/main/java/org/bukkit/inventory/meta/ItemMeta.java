// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * An item's display name and lore.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }

    /** Takes a name with legacy section-sign colour codes. */
    public void setDisplayName(String name) {
        displayName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name);
    }

    public List<String> getLore() { return lore; }
    public void setLore(List<String> lines) { lore = lines == null ? null : List.copyOf(lines); }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
