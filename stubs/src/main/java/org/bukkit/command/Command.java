// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.command;

/**
 * A command by its name.
 */
public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
