package com.belrolix.util;

import com.belrolix.BelroLix;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Tameable;
import org.bukkit.persistence.PersistentDataType;

/**
 * Static helpers shared by the commands, modules, notifications and GUIs: MiniMessage parsing,
 * the world filter, mob and armor stand protection, TPS/MSPT colouring, RAM figures and location
 * text. Settings are read through the plugin's ConfigManager on every call.
 */
public final class Utils {

    // ── Text ─────────────────────────────────────────────────────────────────

    /**
     * Parses MiniMessage text into an Adventure Component.
     */
    public static Component parse(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }

    /**
     * Returns plain text, with MiniMessage tags and legacy section colour/format codes removed.
     * For example, "§cCrash<bold>Item" becomes "CrashItem".
     */
    public static String stripFormatting(String text) {
        return MiniMessage.miniMessage().stripTags(text).replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    // ── Filters ──────────────────────────────────────────────────────────────

    /**
     * BLACKLIST (the default) allows every world not listed; WHITELIST allows only the listed
     * ones. The mode is compared ignoring case.
     */
    public static boolean isWorldAllowed(World world) {
        ConfigManager cfg = BelroLix.getInstance().getConfigManager();
        boolean listed = cfg.getFilteredWorlds().contains(world.getName());
        return cfg.getWorldFilterMode().equalsIgnoreCase("WHITELIST") ? listed : !listed;
    }

    /**
     * True for a named mob when mob-culling.respect-named is on, and for a tamed mob when
     * mob-culling.respect-tamed is on. A stack's "[xN]" label does not count as a name: a mob
     * carrying the entity module's stack size is a stack, not a named mob.
     */
    public static boolean isMobProtected(LivingEntity entity) {
        BelroLix plugin = BelroLix.getInstance();
        ConfigManager cfg = plugin.getConfigManager();
        boolean stack = entity.getPersistentDataContainer().has(
                plugin.getModuleManager().getEntityModule().getStackKey(), PersistentDataType.INTEGER);
        if (cfg.isCullingRespectNamed() && entity.customName() != null && !stack) return true;
        return cfg.isCullingRespectTamed() && entity instanceof Tameable t && t.isTamed();
    }

    /**
     * True for a named armor stand when armor-stand-limiter.respect-named is on.
     */
    public static boolean isArmorStandProtected(ArmorStand stand) {
        return BelroLix.getInstance().getConfigManager().isArmorStandRespectNamed()
                && stand.customName() != null;
    }

    // ── Performance ──────────────────────────────────────────────────────────

    /**
     * TPS as MiniMessage text: green from 19, yellow from 16, red below. The shown value is capped
     * at 20.00, but the colour uses the raw value.
     */
    public static String colorTps(double tps) {
        String v = String.format("%.2f", Math.min(tps, 20.0));
        if (tps >= 19.0) return "<green>" + v + "</green>";
        if (tps >= 16.0) return "<yellow>" + v + "</yellow>";
        return "<red>" + v + "</red>";
    }

    /**
     * MSPT as MiniMessage text: green up to 25, yellow up to 40, red above.
     */
    public static String colorMspt(double mspt) {
        String v = String.format("%.2f", mspt);
        if (mspt <= 25) return "<green>" + v + "</green>";
        if (mspt <= 40) return "<yellow>" + v + "</yellow>";
        return "<red>" + v + "</red>";
    }

    /**
     * JVM heap in use (total minus free), in MB.
     */
    public static long getUsedRamMB() {
        Runtime rt = Runtime.getRuntime();
        return (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
    }

    /**
     * Maximum JVM heap, in MB.
     */
    public static long getMaxRamMB() {
        return Runtime.getRuntime().maxMemory() / 1024 / 1024;
    }

    // ── Locations ────────────────────────────────────────────────────────────

    /**
     * World name and block coordinates, such as "world (10, 64, -3)".
     */
    public static String formatLocation(Location loc) {
        return loc.getWorld().getName() + " (" + loc.getBlockX() + ", "
                + loc.getBlockY() + ", " + loc.getBlockZ() + ")";
    }
}
