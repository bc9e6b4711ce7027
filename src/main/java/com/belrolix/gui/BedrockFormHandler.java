/*
 * Builds Bedrock forms for players detected by Floodgate: a main dashboard with live statistics
 * and eight buttons, a module toggle form, and two text forms whose single button leads back to
 * the dashboard. Each form's result handler reads what it needs from the response, then schedules
 * the follow-up with runTask. Module changes, GUIManager actions and the next form therefore start
 * from the server's main thread. Errors while building or sending a form are logged, and only the
 * main form falls back to the Java inventory dashboard.
 */
package com.belrolix.gui;

import com.belrolix.BelroLix;
import com.belrolix.core.ModuleManager;
import com.belrolix.libs.cumulus.form.CustomForm;
import com.belrolix.libs.cumulus.form.SimpleForm;
import com.belrolix.util.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Sends native Bedrock forms via Cumulus for players connecting through GeyserMC/Floodgate.
 * BedrockFormHandler exists so BE players get a UI that looks native.
 *
 * Form responses are handled via validResultHandler; the resulting actions
 * are scheduled back onto the main server thread.
 *
 * Detection: FloodgateApi.getInstance().isFloodgatePlayer(uuid)
 */
public class BedrockFormHandler {

    private final BelroLix plugin;

    public BedrockFormHandler(BelroLix plugin) {
        this.plugin = plugin;
    }

    /** Returns true if this player is connecting from Bedrock. */
    public boolean isBedrockPlayer(Player player) {
        try {
            // Any Exception from the Floodgate lookup counts as not Bedrock, so callers take the
            // Java path.
            return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
        } catch (Exception e) {
            return false;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  MAIN DASHBOARD FORM
    // ══════════════════════════════════════════════════════════════════════════

    public void sendMainForm(Player player) {
        try {
            double t1  = plugin.getTpsMonitor().getTps1m();
            double mspt = plugin.getTpsMonitor().getMspt();
            long ramUsed = Utils.getUsedRamMB();
            long ramMax  = Utils.getMaxRamMB();
            // Entities are summed over every world returned by Bukkit.getWorlds.
            int  ents  = Bukkit.getWorlds().stream().mapToInt(w -> w.getEntities().size()).sum();
            // All values are a snapshot taken when the form is built. The countdown shown does not
            // tick down while the form is open.
            int  countdown = plugin.getCleanupTask().getCountdown();

            String content =
                    "§eTPS:        §f" + String.format("%.2f", t1)   + "\n" +
                    "§eMSPT:       §f" + String.format("%.2f", mspt)  + "ms\n" +
                    "§eRAM:        §f" + ramUsed + " MB / " + ramMax + " MB\n" +
                    "§eEntities:   §f" + ents + "\n" +
                    "§eNext Clear: §f" + formatTime(countdown) + "\n";

            // Button ids follow the order the buttons are added, 0 to 7, and handleMainResponse
            // depends on that order. Inserting or moving a button needs the switch changed to
            // match.
            SimpleForm form = SimpleForm.builder()
                    .title("BelroLix Admin")
                    .content(content)
                    .button("⚡ Clear NOW")
                    .button("🔧 Module Toggles")
                    .button("🔔 Notifications")
                    .button("📦 Unload Chunks")
                    .button("☠ Kill Mobs")
                    .button("🔄 Reload Config")
                    .button("❓ Help & Commands")
                    .button("✖ Close")
                    .validResultHandler(response -> {
                        int id = response.getClickedButtonId();
                        // The clicked id is read here, and the action runs on the main thread on a
                        // later tick.
                        Bukkit.getScheduler().runTask(plugin, () -> handleMainResponse(player, id));
                    })
                    .build();

            FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);

        } catch (Exception e) {
            // This message is logged before the fallback, so a failed Bedrock form still leaves
            // the player with the Java dashboard.
            plugin.getLogger().warning("[Bedrock] Main form failed for "
                    + player.getName() + ": " + e.getMessage());
            // Fall back to the Java inventory dashboard
            plugin.getGuiManager().openJavaAdminDashboard(player);
        }
    }

    /**
     * Maps the zero-based id back to an action. Close (7) and any other id fall to the default and
     * do nothing.
     */
    private void handleMainResponse(Player player, int buttonId) {
        GUIManager gui = plugin.getGuiManager();
        switch (buttonId) {
            case 0: gui.doClearNow(player);     break;
            case 1: sendModuleForm(player);  break;
            case 2: sendNotifForm(player);   break;
            case 3: gui.doUnloadChunks(player); break;
            case 4: gui.doKillMobs(player);  break;
            case 5: gui.doReload(player);    break;
            case 6: sendHelpForm(player);    break;
            // Button 7 (Close) does nothing.
            default: break;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  MODULE TOGGLE FORM (CustomForm with toggles)
    // ══════════════════════════════════════════════════════════════════════════

    public void sendModuleForm(Player player) {
        try {
            ModuleManager mm = plugin.getModuleManager();

            // getModule returns null for an unregistered key, so a missing module throws here and
            // ends in the catch below: a warning is logged and no form is sent.
            boolean entityOn   = mm.getModule("entity").isEnabled();
            boolean physicsOn  = mm.getModule("physics").isEnabled();
            boolean worldOn    = mm.getModule("world").isEnabled();
            boolean antilagOn  = mm.getModule("antilag").isEnabled();

            // Each toggle starts at the module's current state, and the toggle indices 0 to 3
            // follow the order they are added here.
            CustomForm form = CustomForm.builder()
                    .title("Module Toggles")
                    .toggle("Entity Management (Items/Mobs/Stacking)", entityOn)
                    .toggle("Physics & Redstone (Clocks/TNT)",        physicsOn)
                    .toggle("World Optimization (Chunks/Hoppers)",    worldOn)
                    .toggle("Anti-Lag Machine (AI/Packets/GC)",       antilagOn)
                    .validResultHandler(response -> {
                        // Toggle values in the order they were added
                        boolean newEntity  = response.getToggle(0);
                        boolean newPhysics = response.getToggle(1);
                        boolean newWorld   = response.getToggle(2);
                        boolean newAntilag = response.getToggle(3);
                        // All four flags are written whether changed or not, so submitting
                        // untouched toggles re-applies the same state.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            mm.setModuleEnabled("entity",   newEntity);
                            mm.setModuleEnabled("physics",  newPhysics);
                            mm.setModuleEnabled("world",    newWorld);
                            mm.setModuleEnabled("antilag",  newAntilag);
                            // The confirmation lists the submitted values, not a fresh read from
                            // the modules.
                            player.sendMessage(Utils.parse(
                                "<green>✔ Modules updated! <gray>" +
                                "Entity:" + flag(newEntity) +
                                " Physics:" + flag(newPhysics) +
                                " World:" + flag(newWorld) +
                                " AntiLag:" + flag(newAntilag)));
                        });
                    })
                    .build();

            FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);

        } catch (Exception e) {
            plugin.getLogger().warning("[Bedrock] Module form failed for "
                    + player.getName() + ": " + e.getMessage());
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  NOTIFICATIONS INFO FORM
    // ══════════════════════════════════════════════════════════════════════════

    public void sendNotifForm(Player player) {
        try {
            // This text is fixed. The tiers and options listed are not read from config.
            String content =
                "Warning tiers: 60s, 30s, 10s, 5s\n\n" +
                "Each tier supports:\n" +
                "  • Chat messages\n" +
                "  • Action Bar text\n" +
                "  • Boss Bar\n\n" +
                "Edit config.yml to toggle each tier.\n" +
                "Run /ucl reload to apply changes.";

            SimpleForm form = SimpleForm.builder()
                    .title("Notification Settings")
                    .content(content)
                    .button("← Back to Dashboard")
                    .validResultHandler(response -> Bukkit.getScheduler().runTask(plugin, () -> sendMainForm(player)))
                    .build();

            FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);

        } catch (Exception e) {
            plugin.getLogger().warning("[Bedrock] Notif form failed: " + e.getMessage());
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  HELP FORM
    // ══════════════════════════════════════════════════════════════════════════

    public void sendHelpForm(Player player) {
        try {
            String content =
                "§e/ucl admin        §r- Admin dashboard\n" +
                "§e/ucl clear        §r- Immediate cleanup\n" +
                "§e/ucl killmobs     §r- Kill all mobs\n" +
                "§e/ucl tps          §r- Performance stats\n" +
                "§e/ucl reload       §r- Reload configs\n" +
                "§e/ucl unloadchunks §r- Unload idle chunks";

            // Like the notifications form, a failure here is only logged, with no fallback screen.
            SimpleForm form = SimpleForm.builder()
                    .title("Help & Commands")
                    .content(content)
                    .button("← Back to Dashboard")
                    .validResultHandler(response -> Bukkit.getScheduler().runTask(plugin, () -> sendMainForm(player)))
                    .build();

            FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);

        } catch (Exception e) {
            plugin.getLogger().warning("[Bedrock] Help form failed: " + e.getMessage());
        }
    }

    // ──────────────────────────────────────────────────────────────────────────

    private String formatTime(int seconds) {
        // For example, 125 becomes "2m 5s", 60 becomes "1m 0s", and 45 stays "45s".
        if (seconds >= 60) return (seconds / 60) + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }

    private String flag(boolean val) {
        // Returns colour-tagged text that is placed inside the message passed to Utils.parse.
        return val ? "<green>ON</green>" : "<red>OFF</red>";
    }
}
