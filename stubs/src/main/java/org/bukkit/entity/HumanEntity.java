// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A human: it has a name, its own inventory and at most one open inventory view.
 */
public class HumanEntity extends LivingEntity {

    private final String name;
    private final Inventory inventory = new Inventory(null, 36, "Inventory");
    private volatile InventoryView openInventory;

    public HumanEntity(EntityType type, String name) {
        super(type);
        this.name = name;
    }

    public String getName() { return name; }
    public Inventory getInventory() { return inventory; }
    /** The open view, or null when only the human's own inventory is open. */
    public InventoryView getOpenInventory() { return openInventory; }

    /** Opens the inventory and prints its title and each named item by slot, with its lore lines. */
    public InventoryView openInventory(Inventory top) {
        openInventory = new InventoryView(this, top);
        StringBuilder line = new StringBuilder("[" + name + "] opens '" + plain(top.getTitle()) + "':");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || !item.getItemMeta().hasDisplayName()) continue;
            String itemName = PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
            if (itemName.isBlank()) continue;
            line.append(" ").append(slot).append("=").append(itemName);
            List<String> lore = item.getItemMeta().getLore() == null ? List.of()
                    : item.getItemMeta().getLore().stream().map(HumanEntity::plain).filter(l -> !l.isBlank()).toList();
            if (!lore.isEmpty()) line.append(" [").append(String.join(" | ", lore)).append("]");
            line.append(";");
        }
        Bukkit.getConsoleSender().print(line.toString());
        return openInventory;
    }

    /** Closes the open view, if any, and fires InventoryCloseEvent. */
    public void closeInventory() {
        InventoryView view = openInventory;
        if (view == null) return;
        openInventory = null;
        Bukkit.getConsoleSender().print("[" + name + "] closes '" + plain(view.getTopInventory().getTitle()) + "'");
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    private static String plain(String legacy) {
        return PlainTextComponentSerializer.plainText().serialize(LegacyComponentSerializer.legacySection().deserialize(legacy));
    }
}
