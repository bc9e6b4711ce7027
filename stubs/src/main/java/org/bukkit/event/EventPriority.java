// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event;

/**
 * Handler order: LOWEST runs first, MONITOR last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
