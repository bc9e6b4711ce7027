// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * A player online. What the player is shown (chat, action bar, boss bars) is printed to the
 * console as "[Name] ..." and kept, so it can be read back.
 */
public class Player extends HumanEntity implements CommandSender {

    private final boolean op;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<BossBar> bossBars = new CopyOnWriteArraySet<>();
    private final BossBar.Listener barListener = new BossBar.Listener() {
        @Override
        public void bossBarNameChanged(BossBar bar, Component oldName, Component newName) {
            show("(boss bar) " + plain(newName));
        }
    };

    /** A player whose UUID follows from the name, as on a server in offline mode. */
    public Player(String name, boolean op) {
        super(EntityType.PLAYER, name);
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }
    /** Runs a command line, without the slash, as this player. */
    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }

    /**
     * Held when the plugin.yml default is true, or for an operator unless the default is false;
     * an undeclared permission counts as an operator's.
     */
    @Override
    public boolean hasPermission(String permission) {
        String def = Bukkit.getPluginManager().getPermissionDefault(permission);
        return "true".equals(def) || (op && !"false".equals(def));
    }

    @Override
    public void sendMessage(Component message) { show(plain(message)); }

    @Override
    public void sendActionBar(Component message) { show("(action bar) " + plain(message)); }

    @Override
    public void showBossBar(BossBar bar) {
        if (!bossBars.add(bar)) return;
        bar.addListener(barListener);
        show("(boss bar) " + plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (!bossBars.remove(bar)) return;
        bar.removeListener(barListener);
        show("(boss bar removed) " + plain(bar.name()));
    }

    /** The boss bars shown to this player now. */
    public Set<BossBar> activeBossBars() { return bossBars; }

    /** Everything this player has been shown, in order, as plain text. */
    public List<String> getReceived() { return received; }

    private void show(String text) {
        received.add(text);
        Bukkit.getConsoleSender().print("[" + getName() + "] " + text);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
