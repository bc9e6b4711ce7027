// Stand-in for Floodgate, the Bedrock players' connection and sign-in layer: it is also the
// plugin named "floodgate" that the stand-in server enables.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.belrolix.libs.cumulus.form.Form;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Knows which players joined through the Bedrock route and which form each has open.
 */
public class FloodgateApi implements Plugin {

    private static FloodgateApi instance;

    private final Set<UUID> bedrockPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Form> openForms = new ConcurrentHashMap<>();

    /** The enabled Floodgate, or null. */
    public static FloodgateApi getInstance() { return instance; }

    @Override public String getName() { return "floodgate"; }
    @Override public void onEnable() { instance = this; }
    @Override public void onDisable() { instance = null; }

    /** A player comes in through the Bedrock route. */
    public void addPlayer(UUID uuid) { bedrockPlayers.add(uuid); }

    public boolean isFloodgatePlayer(UUID uuid) { return bedrockPlayers.contains(uuid); }

    /** Shows the form on the console and keeps it as the player's open form. */
    public boolean sendForm(UUID uuid, Form form) {
        Player player = Bukkit.getPlayer(uuid);
        if (player == null || !isFloodgatePlayer(uuid)) throw new IllegalStateException("not a Bedrock player: " + uuid);
        openForms.put(uuid, form);
        Bukkit.getConsoleSender().print("[" + player.getName() + "] form: " + form.describe());
        return true;
    }

    /** The player's client answers the open form; an answer that does not fit it is invalid. */
    public void answer(UUID uuid, String answer) {
        Form form = openForms.remove(uuid);
        if (form == null || !form.answer(answer)) Bukkit.getConsoleSender().print("invalid form answer: " + answer);
    }
}
