package com.belrolix.gui;

import com.belrolix.BelroLix;

import org.bukkit.entity.Player;

/**
 * Admin Dashboard GUI — main hub for all plugin controls.
 * Delegates opening of each screen to the GUIManager.
 */
public class AdminDashboard {

    private final BelroLix plugin;
    private final GUIManager guiManager;

    public AdminDashboard(BelroLix plugin) {
        this.plugin = plugin;
        // The GUIManager is captured once, so it must already exist when this object is built.
        this.guiManager = plugin.getGuiManager();
    }

    public void open(Player player) {
        guiManager.openAdminDashboard(player);
    }

    public void openModules(Player player) {
        guiManager.openModuleSettings(player);
    }

    public void openNotifications(Player player) {
        guiManager.openNotificationSettings(player);
    }

    public void openHelp(Player player) {
        guiManager.openHelpGUI(player);
    }
}
