/*
 * Handles the /ucl command and its tab completion. onCommand lowercases the first argument, checks
 * permissions and rejects console senders for player-only subcommands. It then dispatches to a
 * handler that reaches the plugin's subsystems through BelroLix getters. Replies come from
 * configured message keys whose {n} placeholders are replaced before Utils.parse renders them. Tab
 * completion offers subcommand names and, after killmobs, entity type names.
 */
package com.belrolix.commands;

import com.belrolix.BelroLix;
import com.belrolix.core.TPSMonitor;
import com.belrolix.util.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * CommandHandler
 *
 * Handles the /ucl root command and all its subcommands.
 * All subcommands except tps and help require belrolix.admin permission.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {

    private final BelroLix plugin;

    /**
     * Used only for tab completion; dispatch is the switch in onCommand, so a new subcommand has
     * to be added in both places.
     */
    private static final List<String> SUB_COMMANDS = List.of(
        "admin", "clear", "killmobs", "tps", "reload", "unloadchunks", "help"
    );

    /**
     * Subcommands whose handlers cast the sender to Player; onCommand blocks console use of these
     * before dispatch.
     */
    private static final Set<String> PLAYER_ONLY = Set.of("admin");

    public CommandHandler(BelroLix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /ucl shows help without any permission check.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercased so "/ucl TPS" and "/ucl tps" reach the same case.
        String sub = args[0].toLowerCase();

        // Permission check
        boolean isAdmin = sender.hasPermission("belrolix.admin");
        // Both branches below send no-permission, so a sender with only belrolix.use gets the same
        // result as one with neither node. Because the check runs before dispatch, a non-admin
        // typing an unknown subcommand such as "foo" gets no-permission, while an admin gets
        // unknown-command.
        boolean isBasic = sender.hasPermission("belrolix.use");

        // /ucl tps and /ucl help need no permission
        if (!isAdmin && !sub.equals("tps") && !sub.equals("help")) {
            if (!isBasic) {
                sender.sendMessage(Utils.parse(
                    plugin.getConfigManager().getMessage("no-permission")));
                return true;
            }
            // Non-admins with .use can only see tps/help
            sender.sendMessage(Utils.parse(
                plugin.getConfigManager().getMessage("no-permission")));
            return true;
        }

        // Player-only subcommands
        if (PLAYER_ONLY.contains(sub) && !(sender instanceof Player)) {
            sender.sendMessage(Utils.parse(
                plugin.getConfigManager().getMessage("player-only")));
            return true;
        }

        switch (sub) {
            case "admin" -> handleAdmin(sender);
            case "clear" -> handleClear(sender);
            case "killmobs" -> handleKillMobs(sender, args);
            case "tps" -> handleTps(sender);
            case "reload" -> handleReload(sender);
            case "unloadchunks" -> handleUnloadChunks(sender);
            case "help" -> sendHelp(sender);
            default -> sender.sendMessage(Utils.parse(
                plugin.getConfigManager().getMessage("unknown-command")));
        }

        // Always true, so Bukkit never falls back to printing the usage text from plugin.yml.
        return true;
    }

    // ── /ucl admin ───────────────────────────────────────────────────────────

    private void handleAdmin(CommandSender sender) {
        // The cast holds because onCommand rejects non-player senders for "admin" before this
        // runs.
        Player player = (Player) sender;
        plugin.getAdminDashboard().open(player);
    }

    // ── /ucl clear ───────────────────────────────────────────────────────────

    private void handleClear(CommandSender sender) {
        sender.sendMessage(Utils.parse(
            plugin.getConfigManager().getMessage("manual-clear-start")
                .replace("{0}", sender.getName())));
        // The start message, with {0} as the sender's name, is sent before the cleanup is
        // triggered.
        plugin.getCleanupTask().triggerCleanup(true);
    }

    // ── /ucl killmobs [type] ─────────────────────────────────────────────────

    private void handleKillMobs(CommandSender sender, String[] args) {
        // Uppercased to match EntityType names, so "zombie" becomes "ZOMBIE"; with no second
        // argument every eligible mob counts. A name matching no type removes nothing and reports
        // 0.
        String targetType = args.length > 1 ? args[1].toUpperCase() : "ALL";

        // A one-element array lets the lambdas below increment a count that Java requires to be
        // effectively final.
        final int[] killed = {0};
        Bukkit.getWorlds().forEach(world -> {
            // Worlds rejected by Utils.isWorldAllowed are skipped entirely.
            if (!Utils.isWorldAllowed(world)) return;
            world.getLivingEntities().stream()
                .filter(e -> !(e instanceof Player))
                .filter(e -> !Utils.isMobProtected(e))
                .filter(e -> targetType.equals("ALL") || e.getType().name().equals(targetType))
                .forEach(e -> {
                    // Entities are removed outright instead of being damaged or killed.
                    e.remove();
                    killed[0]++;
                });
        });

        // {0} receives the requested type, or "ALL", and {1} the number removed across all allowed
        // worlds.
        sender.sendMessage(Utils.parse(
            plugin.getConfigManager().getMessage("killmobs-complete")
                .replace("{0}", targetType)
                .replace("{1}", String.valueOf(killed[0]))));
    }

    // ── /ucl tps ────────────────────────────────────────────────────────────

    private void handleTps(CommandSender sender) {
        TPSMonitor monitor = plugin.getTpsMonitor();
        // Placeholders {0}-{2} are the 1, 5 and 15 minute TPS, {3} is MSPT and {4}/{5} are used
        // and maximum RAM in MB.
        String raw = plugin.getConfigManager().getMessage("tps-display")
            .replace("{0}", Utils.colorTps(monitor.getTps1m()))
            .replace("{1}", Utils.colorTps(monitor.getTps5m()))
            .replace("{2}", Utils.colorTps(monitor.getTps15m()))
            .replace("{3}", Utils.colorMspt(monitor.getMspt()))
            .replace("{4}", String.valueOf(Utils.getUsedRamMB()))
            .replace("{5}", String.valueOf(Utils.getMaxRamMB()));

        // A multi-line configured message is sent one line at a time, each parsed separately.
        for (String line : raw.split("\n")) {
            sender.sendMessage(Utils.parse(line));
        }
    }

    // ── /ucl reload ──────────────────────────────────────────────────────────

    private void handleReload(CommandSender sender) {
        boolean success = plugin.reload();
        String msgKey = success ? "reload-success" : "reload-failed";
        sender.sendMessage(Utils.parse(
            plugin.getConfigManager().getMessage(msgKey)));
    }

    // ── /ucl unloadchunks ────────────────────────────────────────────────────

    private void handleUnloadChunks(CommandSender sender) {
        sender.sendMessage(Utils.parse("<yellow>Scanning for idle chunks..."));

        // The scan runs on the main thread on a later tick; the nested runTask then sends the
        // result one tick after the scan finishes.
        Bukkit.getScheduler().runTask(plugin, () -> {
            int unloaded = plugin.getModuleManager().getWorldModule().unloadIdleChunks();
            Bukkit.getScheduler().runTask(plugin, () -> {
                sender.sendMessage(Utils.parse(
                    plugin.getConfigManager().getMessage("chunks-unloaded")
                        .replace("{0}", String.valueOf(unloaded))));
            });
        });
    }

    // ── /ucl help ────────────────────────────────────────────────────────────

    private void sendHelp(CommandSender sender) {
        String[] helpLines = {
            "<dark_gray>\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            "<gradient:#FF6B35:#FFD700><bold>  BelroLix Commands</bold></gradient>",
            "<dark_gray>\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            "<yellow>/ucl admin <gray>— Open Admin Dashboard",
            "<yellow>/ucl clear <gray>— Manual cleanup now",
            "<yellow>/ucl killmobs [type] <gray>— Kill mobs",
            "<yellow>/ucl tps <gray>— View performance stats",
            "<yellow>/ucl reload <gray>— Reload configuration",
            "<yellow>/ucl unloadchunks <gray>— Unload idle chunks",
            "<dark_gray>\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
        };
        for (String line : helpLines) {
            sender.sendMessage(Utils.parse(line));
        }
    }

    // ── Tab Completion ───────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                       String alias, String[] args) {
        // Completes the subcommand by prefix, so "k" yields only "killmobs" and an empty argument
        // yields all seven names.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            return SUB_COMMANDS.stream()
                .filter(s -> s.startsWith(partial))
                .toList();
        }

        // Compared in upper case against EntityType names; an empty prefix returns the first 20
        // types in enum order, and limit(20) caps every list.
        if (args.length == 2 && args[0].equalsIgnoreCase("killmobs")) {
            String partial = args[1].toUpperCase();
            return Arrays.stream(EntityType.values())
                .map(Enum::name)
                .filter(n -> n.startsWith(partial))
                .limit(20)
                .toList();
        }

        return Collections.emptyList(); // empty = no completion (not null)
    }
}
