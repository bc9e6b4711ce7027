/*
 * Tests drive the admin dashboard through the harness commands join, run, click, form and tick,
 * then check the result in the console log, a player's received messages, the title of the open
 * inventory, module states and config.yml on disk. A Java player gets chest screens, each told
 * apart by a GUIManager title. A player joined with the "bedrock" flag gets forms, which are
 * logged as "[name] form:" with numbered buttons. After a click or button that opens another
 * screen, the tests tick once before reading the title or form.
 */
package com.belrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrolix.gui.GUIManager;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * The admin dashboard: the Java chest screens, the Bedrock forms and the guards around them.
 */
class GuiTest extends ServerHarness {

    /** /ucl admin opens the live dashboard; a toggle is saved to disk; sub screens go back; 44 closes. */
    @Test
    void adminDashboard() {
        Player steve = join("Steve", "op");
        // Two seconds off the 300 second countdown leave 298 s, which the dashboard shows as "4m
        // 58s".
        tick(40);
        run("as Steve ucl admin");
        assertEquals(GUIManager.TITLE_ADMIN, title(steve));
        // The harness logs the open chest as "slot=name [lore]" pairs, so these lines pin both the
        // slot and its live text.
        assertTrue(console().contains("5=⏰ Next Cleanup [In: 4m 58s | [Click] Reset Timer]; 6=👥 Players [Online: 1];"));
        assertTrue(console().contains("18=Entity Management [● ENABLED | Items, Mobs, Stacking | [Click] to toggle];"));

        run("click Steve 18");
        assertFalse(plugin.getModuleManager().getModule("entity").isEnabled());
        // The default of true means the assertion fails unless the key is really written to disk
        // as false.
        YamlConfiguration disk = YamlConfiguration.loadConfiguration(
                folder.resolve("plugins/BelroLix/config.yml").toFile());
        assertFalse(disk.getBoolean("entity-management.enabled", true));
        assertTrue(shown(steve).contains("Module Entity Management has been disabled."));

        // In the notification screen slot 22 is Back, and in the help screen slot 31 is Back; both
        // lead to the dashboard.
        run("as Steve ucl admin", "click Steve 24");
        tick(1);
        assertEquals(GUIManager.TITLE_NOTIF, title(steve));
        run("click Steve 22");
        tick(1);
        assertEquals(GUIManager.TITLE_ADMIN, title(steve));
        run("click Steve 25");
        tick(1);
        assertEquals(GUIManager.TITLE_HELP, title(steve));
        run("click Steve 31");
        tick(1);
        assertEquals(GUIManager.TITLE_ADMIN, title(steve));
        // Slot 44 closes the inventory and also drops the player from the GUI manager's tracking.
        run("click Steve 44");
        assertNull(steve.getOpenInventory());
        assertFalse(plugin.getGuiManager().hasOpenGUI(steve));
    }

    /** Dashboard slot 22 opens the module screen, which toggles a module and goes back. */
    @Test
    void moduleSettings() {
        Player steve = join("Steve", "op");
        run("as Steve ucl admin", "click Steve 22");
        tick(1);
        assertEquals(GUIManager.TITLE_MODULES, title(steve));
        assertTrue(console().contains("10=Entity Management [Status: ENABLED | Config: entity-management.enabled | "));
        assertTrue(console().contains("16=Anti-Lag Machine [Status: ENABLED | Config: anti-lag.enabled | [Click] to toggle]; 22=← Back"));
        // Slot 12 toggles only physics, so entity stays enabled.
        run("click Steve 12");
        assertFalse(plugin.getModuleManager().getModule("physics").isEnabled());
        assertTrue(plugin.getModuleManager().getModule("entity").isEnabled());
        assertTrue(shown(steve).contains("Module Physics & Redstone has been disabled."));

        // Slot 22 opens the module screen from the dashboard, and inside that screen the same slot
        // is Back.
        run("as Steve ucl admin", "click Steve 22");
        tick(1);
        run("click Steve 22");
        tick(1);
        assertEquals(GUIManager.TITLE_ADMIN, title(steve));
    }

    /** A Bedrock admin gets the main form, toggles modules by form, and the info forms go back. */
    @Test
    void bedrockForms() {
        Player alex = join("Alex", "op bedrock");
        tick(40);
        run("as Alex ucl admin");
        // A Bedrock player gets a form instead of a chest, so no inventory is open.
        assertNull(alex.getOpenInventory());
        assertTrue(console().contains("[Alex] form: BelroLix Admin\n§eTPS:        §f20.00\n"));
        assertTrue(console().contains("§eRAM:        §f"));
        assertTrue(console().contains("§eEntities:   §f1\n§eNext Clear: §f4m 58s\n"));
        // "[7]" is present and "[8]" is not, so the main form has exactly eight buttons, 0 to 7.
        assertTrue(console().contains("[7] ✖ Close") && !console().contains("[8]"));

        run("form Alex 1");
        tick(1);
        assertTrue(console().contains("[Alex] form: Module Toggles\n  [0] Entity Management (Items/Mobs/Stacking): ON"));
        // The response holds one boolean per toggle, in the order Entity, Physics, World, AntiLag
        // shown in the confirmation.
        run("form Alex false true true true");
        tick(1);
        assertFalse(plugin.getModuleManager().getModule("entity").isEnabled());
        assertTrue(plugin.getModuleManager().getModule("antilag").isEnabled());
        assertTrue(shown(alex).contains("✔ Modules updated! Entity:OFF Physics:ON World:ON AntiLag:ON"));

        run("as Alex ucl admin", "form Alex 2");
        tick(1);
        assertTrue(console().contains("[Alex] form: Notification Settings"));
        run("form Alex 0");
        tick(1);
        // Three main forms: the first open, the reopen by command, and the return through button 0
        // of the notification form.
        assertEquals(3, times("[Alex] form: BelroLix Admin"));
        run("form Alex 6");
        tick(1);
        assertTrue(console().contains("[Alex] form: Help & Commands"));
        run("form Alex 0");
        tick(1);
        assertEquals(4, times("[Alex] form: BelroLix Admin"));

        // A Java player on the same server still gets the chest, so the choice of screen is made
        // per player.
        Player steve = join("Steve", "op");
        run("as Steve ucl admin");
        assertEquals(GUIManager.TITLE_ADMIN, title(steve));
    }

    /** Clicks, drags and tosses are blocked only while the GUI is open; quitting releases it. */
    @Test
    void guiGuards() {
        Player steve = join("Steve", "op");
        // Slot 60 is a click with no dashboard item. The first four events come while the GUI is
        // open; the click on 44 is cancelled and closes it; the last three come after closing.
        run("as Steve ucl admin", "click Steve 1", "click Steve 60", "drag Steve 3", "toss Steve DIRT",
                "click Steve 44", "click Steve 7", "drag Steve 3", "toss Steve DIRT");
        assertEquals(List.of("click 1: cancelled", "click 60: cancelled", "drag 3: cancelled", "toss DIRT: cancelled",
                "click 44: cancelled", "click 7: passed", "drag 3: passed", "toss DIRT: passed"),
                server.getConsoleSender().getLines().stream().filter(l -> l.matches("(click|drag|toss) .*")).toList());
        // Only the toss made after closing leaves an item; the cancelled toss drops nothing.
        assertEquals(1, count(EntityType.ITEM));
        // The click on slot 60 must not log an error.
        assertFalse(console().contains("SEVERE"));

        // Quitting with the GUI open must release it, or the tracking would outlive the player.
        run("as Steve ucl admin", "quit Steve");
        assertFalse(plugin.getGuiManager().hasOpenGUI(steve));
    }

    /** Reset timer, unload chunks (next tick), clear now and reload from the dashboard. */
    @Test
    void dashboardActions() {
        Player steve = join("Steve", "op");
        set("world-optimization.chunk-unloading.idle-time", 0);
        // Block x and z 100 fall in chunk 6,6 (100 >> 4 = 6), and with idle time 0 that chunk
        // qualifies at once.
        run("place STONE 100 64 100");
        tick(60);
        assertTrue(plugin.getCleanupTask().getCountdown() < 300);
        // Slot 5 puts the countdown back to the full interval and closes the chest.
        run("as Steve ucl admin", "click Steve 5");
        assertEquals(300, plugin.getCleanupTask().getCountdown());
        assertNull(steve.getOpenInventory());

        run("as Steve ucl admin", "click Steve 38");
        // The unload runs a tick later, so nothing is reported yet.
        assertFalse(shown(steve).contains("Unloaded"));
        tick(1);
        assertTrue(shown(steve).contains("Unloaded 1 idle chunks."));
        assertFalse(world().getChunkAt(6, 6).isLoaded());

        run("drop DIRT 2", "as Steve ucl admin", "click Steve 23");
        tick(1);
        assertTrue(shown(steve).contains("Manual cleanup initiated by Steve..."));
        assertTrue(shown(steve).contains("Cleanup complete! Removed 2 items, 0 mobs, 0 projectiles."));
        assertEquals(0, count(EntityType.ITEM));

        run("as Steve ucl admin", "click Steve 36");
        assertTrue(shown(steve).contains("✔ Configuration reloaded successfully."));
    }

    /** Kill Mobs runs /ucl killmobs: unnamed mobs go, named mobs and items stay, from chest and form. */
    @Test
    void killMobs() {
        Player steve = join("Steve", "op");
        Player alex = join("Alex", "op bedrock");
        run("spawn ZOMBIE 3", "drop DIRT 1");
        Entity bob = world().spawnEntity(world().getSpawnLocation(), EntityType.ZOMBIE);
        bob.customName(Component.text("Bob"));
        // Slot 40 runs killmobs for all types: the three unnamed zombies go, while Bob and the
        // dropped item stay.
        run("as Steve ucl admin", "click Steve 40");
        tick(1);
        assertEquals(1, count(EntityType.ZOMBIE));
        assertFalse(bob.isDead());
        assertEquals(1, count(EntityType.ITEM));
        assertTrue(shown(steve).contains("Removed 3 mobs of type ALL."));

        run("spawn ZOMBIE 2", "as Alex ucl admin", "form Alex 4");
        tick(2);
        assertEquals(1, count(EntityType.ZOMBIE));
        assertEquals(1, count(EntityType.ITEM));
        assertTrue(shown(alex).contains("Removed 2 mobs of type ALL."));
    }

    /** Form buttons 0, 3 and 5 act, 7 does nothing; without Floodgate a Bedrock player gets the chest. */
    @Test
    void bedrockButtons() {
        Player alex = join("Alex", "op bedrock");
        set("world-optimization.chunk-unloading.idle-time", 0);
        // On the main form button 3 unloads idle chunks, button 0 clears now and button 5 reloads.
        run("place STONE 100 64 100", "as Alex ucl admin", "form Alex 3");
        tick(2);
        assertTrue(shown(alex).contains("Unloaded 1 idle chunks."));

        run("drop DIRT 2", "as Alex ucl admin", "form Alex 0");
        tick(2);
        assertTrue(shown(alex).contains("Manual cleanup initiated by Alex..."));
        assertTrue(shown(alex).contains("Cleanup complete! Removed 2 items, 0 mobs, 0 projectiles."));

        run("as Alex ucl admin", "form Alex 5");
        tick(1);
        assertTrue(shown(alex).contains("✔ Configuration reloaded successfully."));

        run("as Alex ucl admin", "form Alex 7");
        // The message and form counts are taken before ticking, so any effect of button 7 would
        // show as a change.
        int seen = alex.getReceived().size();
        int forms = times("[Alex] form:");
        tick(2);
        assertEquals(seen, alex.getReceived().size());
        assertEquals(forms, times("[Alex] form:"));
        assertNull(alex.getOpenInventory());

        // With Floodgate disabled, the Bedrock player falls back to the Java chest.
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("floodgate"));
        run("as Alex ucl admin");
        assertEquals(GUIManager.TITLE_ADMIN, title(alex));
    }

    private static String title(Player player) {
        // Returns null when no inventory is open, so title checks fail by mismatch rather than by
        // a null dereference.
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory().getTitle();
    }

    private int times(String text) {
        // Pattern.quote matches the brackets literally, and limit -1 keeps trailing empty pieces,
        // so a match at the very end is counted too. The number of pieces minus one is the number
        // of matches.
        return console().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
