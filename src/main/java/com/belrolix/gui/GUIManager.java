/*
 * Builds chest-inventory menus for Java players: an admin dashboard with live TPS, MSPT, RAM,
 * entity and countdown stats plus module toggles, a module settings page, a read-only view of
 * notification tiers, and a help list. Bedrock players are sent to a form handler instead when one
 * could be created. Each open records the player's UUID with a menu key in openGuis. handleClick
 * looks that key up and sends the raw slot number to a per-menu handler, so the slot positions in
 * the builders and the handlers must stay in step. Actions close the inventory first, then act and
 * report back through messages parsed by Utils.parse. Switching to a submenu reopens one tick
 * later.
 */
package com.belrolix.gui;

import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Manages all server-side Java edition GUI inventories for BelroLix.
 * Detects and routes Bedrock players through BedrockFormHandler when Floodgate is present.
 */
public class GUIManager {

    /**
     * Source of the TPS monitor, cleanup task, module manager and config manager that every menu
     * and action reads.
     */
    private final BelroLix plugin;
    /**
     * Stays null when Floodgate is not enabled or the handler's constructor threw;
     * openAdminDashboard then always builds the Java inventory.
     */
    private BedrockFormHandler bedrockHandler;

    // Track open GUIs per player: UUID -> GUI type
    private final Map<UUID, String> openGuis = new HashMap<>();

    // GUI Titles
    public static final String TITLE_ADMIN = "§6BelroLix Admin";
    /**
     * isUCLInventory compares titles by exact equality, colour codes included, so editing any
     * title changes which inventories it recognises.
     */
    public static final String TITLE_MODULES = "§6Module Settings";
    public static final String TITLE_NOTIF = "§6Notification Settings";
    public static final String TITLE_HELP = "§6Help & Commands";

    // Dashboard icons
    private static final Material MAT_TPS = Material.COMPARATOR;
    /**
     * Picked in openJavaAdminDashboard: MSPT up to 25 is green, up to 40 is yellow, and anything
     * above is red.
     */
    private static final Material MAT_MSPT_OK = Material.GREEN_DYE;
    private static final Material MAT_MSPT_WARN = Material.YELLOW_DYE;
    private static final Material MAT_MSPT_BAD = Material.RED_DYE;
    /**
     * RAM icons by load percentage: under 60 is green, under 80 is yellow, and 80 or more is red.
     */
    private static final Material MAT_RAM_OK = Material.GREEN_CONCRETE;
    private static final Material MAT_RAM_WARN = Material.YELLOW_CONCRETE;
    private static final Material MAT_RAM_BAD = Material.RED_CONCRETE;
    private static final Material MAT_ENTITIES = Material.ZOMBIE_HEAD;
    private static final Material MAT_COUNTDOWN = Material.CLOCK;
    private static final Material MAT_PLAYERS = Material.SKELETON_SKULL;
    /**
     * Module icons are shared by the dashboard toggles and the detailed toggles on the module
     * settings page.
     */
    private static final Material MAT_ENTITY_MOD = Material.ENDER_CHEST;
    private static final Material MAT_PHYSICS_MOD = Material.REDSTONE;
    private static final Material MAT_WORLD_MOD = Material.GRASS_BLOCK;
    private static final Material MAT_ANTILAG_MOD = Material.SHIELD;
    private static final Material MAT_MODULES = Material.REPEATER;
    private static final Material MAT_CLEAR_NOW = Material.BLAZE_POWDER;
    private static final Material MAT_NOTIF = Material.BELL;
    private static final Material MAT_HELP = Material.BOOK;
    private static final Material MAT_RELOAD = Material.COMMAND_BLOCK;
    private static final Material MAT_CHUNKS = Material.HOPPER;
    private static final Material MAT_KILLMOBS = Material.BONE;
    private static final Material MAT_CLOSE = Material.BARRIER;
    private static final Material MAT_BACK = Material.ARROW;
    private static final Material MAT_NOTIF_ITEM = Material.PAPER;

    /**
     * Any exception from BedrockFormHandler is logged by message only, leaving bedrockHandler
     * null, so the Java menus keep working.
     */
    public GUIManager(BelroLix plugin) {
        this.plugin = plugin;
        if (plugin.isFloodgateEnabled()) {
            try {
                this.bedrockHandler = new BedrockFormHandler(plugin);
            } catch (Exception e) {
                plugin.getLogger().warning("[GUI] Bedrock handler failed: " + e.getMessage());
            }
        }
    }

    // ==================================================================
    // PUBLIC OPEN METHODS
    // ==================================================================

    public void openAdminDashboard(Player player) {
        // The Bedrock check runs only when the handler exists; otherwise every player gets the
        // Java inventory.
        if (bedrockHandler != null && bedrockHandler.isBedrockPlayer(player)) {
            bedrockHandler.sendMainForm(player);
        } else {
            openJavaAdminDashboard(player);
        }
    }

    /**
     * Skips Bedrock detection entirely, and doOpenSub calls it directly for back navigation.
     */
    public void openJavaAdminDashboard(Player player) {
        // 54 slots form six rows of nine, so the slot index is row times 9 plus column; slot 18 is
        // the first cell of the third row.
        Inventory inv = Bukkit.createInventory(null, 54, TITLE_ADMIN);

        double t1  = plugin.getTpsMonitor().getTps1m();
        double t5  = plugin.getTpsMonitor().getTps5m();
        double t15 = plugin.getTpsMonitor().getTps15m();
        double mspt = plugin.getTpsMonitor().getMspt();
        long ramUsed = Utils.getUsedRamMB();
        long ramMax  = Utils.getMaxRamMB();
        // Guards against a zero max. For example, 3072 of 4096 MB gives 75.0, which selects the
        // yellow RAM icon below.
        double ramPct = ramMax > 0 ? (double) ramUsed / ramMax * 100.0 : 0;
        // Counts entities across all loaded worlds once, when the menu opens; the item is a
        // snapshot and is not refreshed while the menu stays open.
        int entities  = Bukkit.getWorlds().stream().mapToInt(w -> w.getEntities().size()).sum();
        int countdown = plugin.getCleanupTask().getCountdown();

        // Row 1: Stats
        inv.setItem(1, buildItem(MAT_TPS,
            "§e⚡ Server TPS",
            "§71m:  " + colorTps(t1),
            "§75m:  " + colorTps(t5),
            "§715m: " + colorTps(t15)
        ));

        // For example, an MSPT of 32.4 is above 25 but not above 40, so it shows the yellow dye.
        Material msptMat = mspt <= 25 ? MAT_MSPT_OK : (mspt <= 40 ? MAT_MSPT_WARN : MAT_MSPT_BAD);
        inv.setItem(2, buildItem(msptMat,
            "§e⏱ MSPT", "§7Current: §f" + String.format("%.2f", mspt) + "ms"
        ));

        Material ramMat = ramPct < 60 ? MAT_RAM_OK : (ramPct < 80 ? MAT_RAM_WARN : MAT_RAM_BAD);
        inv.setItem(3, buildItem(ramMat,
            "§e💾 RAM",
            "§7Used: §f" + ramUsed + " MB",
            "§7Max:  §f" + ramMax + " MB",
            "§7Load: §f" + String.format("%.1f", ramPct) + "%"
        ));

        inv.setItem(4, buildItem(MAT_ENTITIES, "§e🐾 Entities", "§7Total: §f" + entities));

        // Slot 5 is the only clickable stats item; handleAdminSlot maps it to doResetTimer.
        inv.setItem(5, buildItem(MAT_COUNTDOWN,
            "§e⏰ Next Cleanup",
            "§7In: §f" + formatTime(countdown),
            "",
            "§e[Click] Reset Timer"
        ));

        inv.setItem(6, buildItem(MAT_PLAYERS,
            "§e👥 Players", "§7Online: §f" + Bukkit.getOnlinePlayers().size()
        ));

        // Row 3: Module toggles
        ModuleManager mm = plugin.getModuleManager();
        // When a module key is unknown, buildToggleItem puts a bare barrier here. Clicking that
        // slot still calls doToggle, which stops early when toggleModule returns null.
        inv.setItem(18, buildToggleItem(mm.getModule("entity"), MAT_ENTITY_MOD,
            "§bEntity Management", "Items, Mobs, Stacking"));
        inv.setItem(19, buildToggleItem(mm.getModule("physics"), MAT_PHYSICS_MOD,
            "§bPhysics & Redstone", "Clocks, TNT, Falling"));
        inv.setItem(20, buildToggleItem(mm.getModule("world"), MAT_WORLD_MOD,
            "§bWorld Optimization", "Chunks, Tiles, Hoppers"));
        inv.setItem(21, buildToggleItem(mm.getModule("antilag"), MAT_ANTILAG_MOD,
            "§bAnti-Lag Machine", "AI, Packets, GC"));

        // Row 3: Actions
        inv.setItem(22, buildItem(MAT_MODULES,
            "§bModule Settings", "§7Detailed module toggles", "", "§e[Click] to open"));
        // Slot 23 maps to doClearNow in handleAdminSlot; each action slot here must match a case
        // there.
        inv.setItem(23, buildItem(MAT_CLEAR_NOW,
            "§c§lCLEAR NOW", "§7Run all cleanup modules", "", "§e[Click] to execute"));
        inv.setItem(24, buildItem(MAT_NOTIF,
            "§eNotification Settings", "§7View warning tier config", "", "§e[Click] to open"));
        inv.setItem(25, buildItem(MAT_HELP,
            "§aHelp & Commands", "§7View all commands", "", "§e[Click] to open"));

        // Row 5: Quick actions
        inv.setItem(36, buildItem(MAT_RELOAD,
            "§6Reload Config", "§7Reload all config files", "", "§e[Click] to reload"));
        // Slots 36, 38, 40 and 44 sit in the fifth row, leaving gaps that fillGlass covers.
        inv.setItem(38, buildItem(MAT_CHUNKS,
            "§bUnload Chunks", "§7Unload idle chunks", "", "§e[Click] to execute"));
        inv.setItem(40, buildItem(MAT_KILLMOBS,
            "§cKill Mobs", "§7Remove non-protected mobs", "", "§e[Click] to execute"));
        inv.setItem(44, buildItem(MAT_CLOSE,
            "§cClose", "§7Close this menu"));

        // Fill with glass
        fillGlass(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Runs after fillGlass, so the menu is complete before the player sees it.
        trackAndOpen(player, inv, "admin");
    }

    public void openModuleSettings(Player player) {
        // 27 slots form three rows; the back button at 22 is the middle of the bottom row.
        Inventory inv = Bukkit.createInventory(null, 27, TITLE_MODULES);
        ModuleManager mm = plugin.getModuleManager();

        inv.setItem(10, buildDetailedToggle(mm.getModule("entity"), MAT_ENTITY_MOD));
        inv.setItem(12, buildDetailedToggle(mm.getModule("physics"), MAT_PHYSICS_MOD));
        inv.setItem(14, buildDetailedToggle(mm.getModule("world"), MAT_WORLD_MOD));
        inv.setItem(16, buildDetailedToggle(mm.getModule("antilag"), MAT_ANTILAG_MOD));
        inv.setItem(22, buildItem(MAT_BACK, "§7← Back", "§7Return to dashboard"));

        fillGlass(inv, Material.GRAY_STAINED_GLASS_PANE);
        trackAndOpen(player, inv, "modules");
    }

    public void openNotificationSettings(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, TITLE_NOTIF);

        // times and slots are paired by index, so both arrays need the same length; each entry is
        // a warning tier in seconds passed to the config manager.
        int[] times = {60, 30, 10, 5};
        int[] slots = {10, 12, 14, 16};

        for (int i = 0; i < times.length; i++) {
            int wt = times[i];
            boolean chat = plugin.getConfigManager().isWarningChatEnabled(wt);
            boolean ab   = plugin.getConfigManager().isWarningActionBarEnabled(wt);
            boolean bb   = plugin.getConfigManager().isWarningBossBarEnabled(wt);
            // The three flags are read fresh from the config manager on every open.
            inv.setItem(slots[i], buildNotifItem(wt, chat, ab, bb));
        }

        inv.setItem(22, buildItem(MAT_BACK, "§7← Back", "§7Return to dashboard"));
        fillGlass(inv, Material.BLUE_STAINED_GLASS_PANE);
        trackAndOpen(player, inv, "notifications");
    }

    public void openHelpGUI(Player player) {
        // 36 slots form four rows, and 31 is the centre of the last row, where the back button
        // goes.
        Inventory inv = Bukkit.createInventory(null, 36, TITLE_HELP);

        // Each row holds icon, name and description in that order; the loop below casts by
        // position, so the order must not change.
        Object[][] cmds = {
            {Material.NETHER_STAR, "§e/ucl admin",          "§7Open admin dashboard"},
            {MAT_CLEAR_NOW,        "§e/ucl clear",          "§7Trigger cleanup now"},
            {MAT_KILLMOBS,         "§e/ucl killmobs",       "§7Kill mobs"},
            {MAT_TPS,              "§e/ucl tps",            "§7Performance stats"},
            {MAT_RELOAD,           "§e/ucl reload",         "§7Reload configs"},
            {MAT_CHUNKS,           "§e/ucl unloadchunks",   "§7Unload chunks"},
        };

        // Needs at least as many slots as there are command rows, or the loop indexes past the
        // end.
        int[] cmdSlots = {10, 12, 14, 16, 19, 21};
        for (int i = 0; i < cmds.length; i++) {
            inv.setItem(cmdSlots[i], buildItem((Material) cmds[i][0], (String) cmds[i][1], (String) cmds[i][2]));
        }
        inv.setItem(31, buildItem(MAT_BACK, "§7← Back", "§7Return to dashboard"));
        fillGlass(inv, Material.GREEN_STAINED_GLASS_PANE);
        trackAndOpen(player, inv, "help");
    }

    // ==================================================================
    // CLICK HANDLING
    // ==================================================================

    public boolean handleClick(InventoryClickEvent event) {
        // Clicks from anything but a player are not handled, and false is returned.
        if (!(event.getWhoClicked() instanceof Player player)) return false;

        // No key means the player has no tracked menu, so false tells the caller the event is not
        // one of these menus. This method never cancels the event itself; its result is the only
        // signal.
        String guiType = openGuis.get(player.getUniqueId());
        if (guiType == null) return false;

        // Only clicks in the top inventory trigger actions; other clicks are still reported as handled
        if (event.getClickedInventory() == null) return true;
        // Clicks in the player's own inventory, or outside any inventory, return true but trigger
        // no action.
        if (!event.getClickedInventory().equals(event.getView().getTopInventory())) {
            return true;
        }

        // For the top inventory, the raw slot equals the menu slot index used in the open methods.
        int slot = event.getRawSlot();

        // An unrecognised menu key matches no case and does nothing.
        switch (guiType) {
            case "admin"         -> handleAdminSlot(player, slot);
            case "modules"       -> handleModulesSlot(player, slot);
            case "notifications" -> handleNotifSlot(player, slot);
            case "help"          -> handleHelpSlot(player, slot);
        }
        return true;
    }

    /**
     * Unlisted slots, including glass panes and stat items other than slot 5, do nothing.
     */
    private void handleAdminSlot(Player player, int slot) {
        switch (slot) {
            case 18 -> doToggle(player, "entity");
            case 19 -> doToggle(player, "physics");
            case 20 -> doToggle(player, "world");
            case 21 -> doToggle(player, "antilag");
            case 22 -> doOpenSub(player, "modules");
            case 23 -> doClearNow(player);
            case 24 -> doOpenSub(player, "notifications");
            case 25 -> doOpenSub(player, "help");
            case 36 -> doReload(player);
            case 38 -> doUnloadChunks(player);
            case 40 -> doKillMobs(player);
            case 5  -> doResetTimer(player);
            case 44 -> player.closeInventory();
        }
    }

    /**
     * Slots 10, 12, 14 and 16 match where openModuleSettings places the detailed toggles.
     */
    private void handleModulesSlot(Player player, int slot) {
        switch (slot) {
            case 10 -> doToggle(player, "entity");
            case 12 -> doToggle(player, "physics");
            case 14 -> doToggle(player, "world");
            case 16 -> doToggle(player, "antilag");
            case 22 -> doOpenSub(player, "admin");
        }
    }

    private void handleNotifSlot(Player player, int slot) {
        if (slot == 22) doOpenSub(player, "admin");
    }

    private void handleHelpSlot(Player player, int slot) {
        if (slot == 31) doOpenSub(player, "admin");
    }

    // ==================================================================
    // ACTIONS
    // ==================================================================

    private void doToggle(Player player, String moduleKey) {
        // The menu is closed before toggling, so the shown state is never stale. A null from
        // toggleModule, for an unknown key, ends the method without a message.
        player.closeInventory();
        Boolean newState = plugin.getModuleManager().toggleModule(moduleKey);
        if (newState == null) return;
        // Looked up again after toggling to get the display name; the toggle above already showed
        // the key exists.
        String moduleName = plugin.getModuleManager().getModule(moduleKey).getName();
        String msg;
        if (newState) {
            // The markup's click tag runs /ucl admin, letting the player reopen the dashboard
            // after the close above.
            msg = "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
                  "<yellow>Module <bold><aqua>" + moduleName + "</aqua></bold> has been " +
                  "<bold><green>enabled</green></bold>. <gray>" +
                  "<click:run_command:'/ucl admin'><hover:show_text:'<yellow>Click to reopen'>[Open Dashboard]</hover></click>";
        } else {
            msg = "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
                  "<yellow>Module <bold><aqua>" + moduleName + "</aqua></bold> has been " +
                  "<bold><red>disabled</red></bold>. <gray>" +
                  "<click:run_command:'/ucl admin'><hover:show_text:'<yellow>Click to reopen'>[Open Dashboard]</hover></click>";
        }
        player.sendMessage(Utils.parse(msg));
    }

    private void doResetTimer(Player player) {
        player.closeInventory();
        // Sets the countdown to the configured interval in seconds; the message reads the same
        // value again.
        plugin.getCleanupTask().setCountdown(plugin.getConfigManager().getCleanupInterval());
        player.sendMessage(Utils.parse(
            "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
            "<green>✔ Cleanup timer reset to <bold>" + plugin.getConfigManager().getCleanupInterval() + "s</bold>. " +
            "<gray><click:run_command:'/ucl admin'><hover:show_text:'<yellow>Click to reopen'>[Open Dashboard]</hover></click>"
        ));
    }

    public void doClearNow(Player player) {
        player.closeInventory();
        String name = player.getName();
        player.sendMessage(Utils.parse(
            "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
            "<aqua>Manual cleanup initiated by <bold>" + name + "</bold>..."
        ));
        // Only starts the cleanup; this method reports no result beyond the opening message.
        plugin.getCleanupTask().triggerCleanup(true);
    }

    public void doReload(Player player) {
        player.closeInventory();
        // The boolean from plugin.reload decides which message is shown.
        boolean ok = plugin.reload();
        if (ok) {
            player.sendMessage(Utils.parse(
                "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
                "<green>✔ Configuration reloaded successfully. " +
                "<gray><click:run_command:'/ucl admin'><hover:show_text:'<yellow>Click to reopen'>[Open Dashboard]</hover></click>"
            ));
        } else {
            player.sendMessage(Utils.parse(
                "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
                "<red>✘ Reload failed! Check console for errors."
            ));
        }
    }

    public void doUnloadChunks(Player player) {
        player.closeInventory();
        // This notice is sent at once. The unload runs in a task handed to the scheduler, and the
        // count it returns is reported when that task runs.
        player.sendMessage(Utils.parse("<yellow>Scanning for idle chunks..."));
        Bukkit.getScheduler().runTask(plugin, () -> {
            int n = plugin.getModuleManager().getWorldModule().unloadIdleChunks();
            player.sendMessage(Utils.parse(
                "<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] " +
                "<aqua>Unloaded <bold>" + n + "</bold> idle chunks."
            ));
        });
    }

    public void doKillMobs(Player player) {
        player.closeInventory();
        player.sendMessage(Utils.parse("<dark_gray>[<gradient:#FF6B35:#FFD700>BelroLix</gradient><dark_gray>] <aqua>Killing non-protected mobs..."));
        // Runs as the player, so the command's own permission checks and output apply.
        player.performCommand("ucl killmobs");
    }

    private void doOpenSub(Player player, String target) {
        player.closeInventory();
        // Waits one tick so the close completes before the next menu opens. The new menu calls
        // trackAndOpen and records its key again, and a player who logged off in between is
        // skipped.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            switch (target) {
                case "admin"         -> openJavaAdminDashboard(player);
                case "modules"       -> openModuleSettings(player);
                case "notifications" -> openNotificationSettings(player);
                case "help"          -> openHelpGUI(player);
            }
        }, 1L);
    }

    // ==================================================================
    // DRAG HANDLING (block all dragging)
    // ==================================================================

    public boolean handleDrag(InventoryDragEvent event) {
        // Cancels every drag by a tracked player, whichever inventory it touches, since a drag can
        // span several slots.
        if (!(event.getWhoClicked() instanceof Player player)) return false;
        if (!openGuis.containsKey(player.getUniqueId())) return false;
        event.setCancelled(true);
        return true;
    }

    // ==================================================================
    // ITEM BUILDERS
    // ==================================================================

    private ItemStack buildItem(Material mat, String name, String... lore) {
        // Lore is set only when at least one line is given, so items built from a name alone have
        // no lore.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore.length > 0) meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildToggleItem(ModuleManager.OptimizationModule module,
                                      Material mat, String displayName, String features) {
        // A missing module yields a plain barrier with no name or lore.
        if (module == null) return new ItemStack(Material.BARRIER);
        boolean on = module.isEnabled();
        List<String> lore = new ArrayList<>();
        lore.add(on ? "§a● ENABLED" : "§c● DISABLED");
        lore.add("");
        lore.add("§7" + features);
        lore.add("");
        lore.add("§e[Click] to toggle");

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildDetailedToggle(ModuleManager.OptimizationModule module, Material mat) {
        if (module == null) return new ItemStack(Material.BARRIER);
        boolean on = module.isEnabled();
        List<String> lore = new ArrayList<>();
        lore.add(on ? "§aStatus: ENABLED" : "§cStatus: DISABLED");
        // Shows the config key behind the module, built from its config path plus .enabled.
        lore.add("§7Config: §e" + module.getConfigPath() + ".enabled");
        lore.add("");
        lore.add("§e[Click] to toggle");

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§b" + module.getName());
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Display only; handleNotifSlot reacts to nothing but the back button, so these items change
     * nothing.
     */
    private ItemStack buildNotifItem(int seconds, boolean chat, boolean ab, boolean bb) {
        ItemStack item = new ItemStack(MAT_NOTIF_ITEM);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§eWarning at §f" + seconds + "s");
        meta.setLore(Arrays.asList(
            "§7Chat:      " + (chat ? "§aOn" : "§cOff"),
            "§7ActionBar: " + (ab   ? "§aOn" : "§cOff"),
            "§7BossBar:   " + (bb   ? "§aOn" : "§cOff"),
            "",
            "§8Edit config.yml to change"
        ));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildGlassPane(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // A single space gives the panes a blank name.
        meta.setDisplayName(" ");
        item.setItemMeta(meta);
        return item;
    }

    private void fillGlass(Inventory inv, Material mat) {
        ItemStack filler = buildGlassPane(mat);
        // Fills only empty slots, so it must run after all real items are placed. One filler stack
        // is built once and set in every gap.
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
    }

    // ==================================================================
    // HELPERS
    // ==================================================================

    private void trackAndOpen(Player player, Inventory inv, String guiType) {
        // Recorded before opening; put replaces any earlier key for the player, so only the newest
        // menu counts.
        openGuis.put(player.getUniqueId(), guiType);
        player.openInventory(inv);
    }

    private String colorTps(double tps) {
        // The shown value is capped at 20.00, but the colour uses the raw value. For example,
        // 20.03 shows as 20.00 in green, 17.5 is yellow, and 15.9 is red.
        String v = String.format("%.2f", Math.min(tps, 20.0));
        if (tps >= 19.0) return "§a" + v;
        if (tps >= 16.0) return "§e" + v;
        return "§c" + v;
    }

    private String formatTime(int seconds) {
        // For example, 125 seconds gives "2m 5s", while 59 gives "59s".
        if (seconds >= 60) return (seconds / 60) + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }

    public void closeAll() {
        // Iterates over a copy of the keys, so close callbacks that remove entries cannot disturb
        // the loop. The clear below also drops entries for players who are offline.
        for (UUID uuid : new HashSet<>(openGuis.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.closeInventory();
        }
        openGuis.clear();
    }

    public void onInventoryClose(Player player) {
        // The close listener must call this. A stale entry would make handleClick act on slots of
        // later, unrelated inventories, and handleDrag would cancel drags in them.
        openGuis.remove(player.getUniqueId());
    }

    /**
     * True from the moment trackAndOpen runs until onInventoryClose or closeAll removes the entry.
     */
    public boolean hasOpenGUI(Player player) {
        return openGuis.containsKey(player.getUniqueId());
    }

    /**
     * True only for an exact match with one of the four title constants.
     */
    public boolean isUCLInventory(String title) {
        return TITLE_ADMIN.equals(title) || TITLE_MODULES.equals(title)
            || TITLE_NOTIF.equals(title) || TITLE_HELP.equals(title);
    }
}
