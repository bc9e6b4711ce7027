// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * The server console: holds every permission and prints what it is sent as plain text. Each
 * printed line is also kept, so it can be read back.
 */
public class ConsoleCommandSender implements CommandSender {

    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }

    /** Prints text that may hold legacy section-sign colour codes. */
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        print(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** Prints one line to standard output and keeps it. */
    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> getLines() { return lines; }
}
