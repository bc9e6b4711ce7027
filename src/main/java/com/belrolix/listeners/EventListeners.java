/*
 * Routes Bukkit events to the plugin's managers and modules. While the GUI manager reports an open
 * GUI for a player, clicks, drags and item drops are cancelled, and clicks are then passed to that
 * manager. Inventory close and player quit both call the manager's close handler. Joining and
 * crossing chunk borders mark the player's chunk active in the world module, redstone changes and
 * TNT spawns go to the physics module, and hopper transfers are rate-limited by a tick kept as
 * block metadata. The module-backed handlers do nothing when their module is null or disabled.
 */
package com.belrolix.listeners;

import com.belrolix.BelroLix;
import com.belrolix.modules.PhysicsModule;
import com.belrolix.modules.WorldModule;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

/**
 * Central event listener registry.
 * Handles player events, redstone and TNT events, hopper transfers, and inventory interactions.
 */
public class EventListeners implements Listener {

    private final BelroLix plugin;

    public EventListeners(BelroLix plugin) {
        this.plugin = plugin;
    }

    // ===== GUI INTERACTION GUARDS =====

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // The pattern binds the clicker as a player; clicks by any other entity are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!plugin.getGuiManager().hasOpenGUI(player)) return;

        // CRITICAL: Block shift-click, number-key, drag-to-move exploits
        event.setCancelled(true);
        // The event is cancelled before handleClick, so the items stay in place whatever the
        // handler does, and the handler receives an already-cancelled event.
        plugin.getGuiManager().handleClick(event);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!plugin.getGuiManager().hasOpenGUI(player)) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Prevent dropping items while GUI is open
        if (plugin.getGuiManager().hasOpenGUI(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * MONITOR runs after every other priority, so the GUI manager's close handling happens after
     * all other listeners have seen the close.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        plugin.getGuiManager().onInventoryClose(player);
    }

    // ===== PLAYER EVENTS =====

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        WorldModule wm = plugin.getModuleManager().getWorldModule();
        if (wm != null && wm.isEnabled()) {
            wm.markChunkActive(event.getPlayer().getLocation().getChunk());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getNotificationManager().onPlayerQuit(player);
        // Quitting goes through the same close handler as an inventory close.
        plugin.getGuiManager().onInventoryClose(player);
    }

    /**
     * With ignoreCancelled, moves that another listener already cancelled never mark a chunk.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only update chunk cache on actual chunk transitions
        if (event.getFrom().getChunk().equals(event.getTo().getChunk())) return;
        WorldModule wm = plugin.getModuleManager().getWorldModule();
        if (wm != null && wm.isEnabled()) {
            wm.markChunkActive(event.getTo().getChunk());
        }
    }

    // ===== PHYSICS EVENTS =====

    @EventHandler(ignoreCancelled = true)
    public void onBlockRedstone(BlockRedstoneEvent event) {
        PhysicsModule pm = plugin.getModuleManager().getPhysicsModule();
        if (pm == null || !pm.isEnabled()) return;

        Block block = event.getBlock();
        // The pulse is recorded on every redstone change while the module is on, even when the
        // configured action is not DISABLE.
        boolean isClock = pm.recordPulse(block);

        if (isClock) {
            // Upper-casing makes the setting case-insensitive, so "disable" also matches; any
            // other action leaves the current unchanged here.
            String action = plugin.getConfigManager().getRedstoneClockAction().toUpperCase();
            if (action.equals("DISABLE")) {
                event.setNewCurrent(event.getOldCurrent()); // Revert signal change
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (!(event.getEntity() instanceof TNTPrimed)) return;
        PhysicsModule pm = plugin.getModuleManager().getPhysicsModule();
        if (pm == null || !pm.isEnabled()) return;

        // The physics module decides per world, from the spawned TNT's world.
        if (pm.shouldCancelTntIgnition(event.getEntity().getWorld())) {
            event.setCancelled(true);
        }
    }

    // ===== HOPPER THROTTLE =====
    @EventHandler(ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        WorldModule wm = plugin.getModuleManager().getWorldModule();
        if (wm == null || !wm.isEnabled() || !wm.shouldThrottleHopper()) return;

        // Only a source held by a hopper block is throttled; moves from other holders pass
        // untouched.
        if (event.getSource().getHolder() instanceof Hopper hopper) {
            // Last transfer tick is stored as block metadata on the hopper
            int tickRate = wm.getHopperTickRate();
            long currentTick = plugin.getServer().getCurrentTick();
            Block hopperBlock = hopper.getBlock();
            String metaKey = "ucl_last_transfer";
            // With no stored tick, lastTransfer stays 0, so the first transfer is allowed once the
            // server tick reaches tickRate.
            long lastTransfer = 0;
            if (hopperBlock.hasMetadata(metaKey)) {
                List<MetadataValue> meta = hopperBlock.getMetadata(metaKey);
                // Only the first metadata value under this key is read.
                if (!meta.isEmpty()) lastTransfer = meta.get(0).asLong();
            }
            // Example: with tickRate 8 and a stored tick of 100, a move at tick 105 gives 5 < 8
            // and is cancelled, while a move at tick 108 passes and stores 108.
            if (currentTick - lastTransfer < tickRate) {
                event.setCancelled(true);
                return;
            }
            // The tick is stored only when a transfer is allowed, so cancelled attempts do not
            // push the window forward.
            hopperBlock.setMetadata(metaKey, new FixedMetadataValue(plugin, currentTick));
        }
    }
}
