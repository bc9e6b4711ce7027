// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.event;

/**
 * Handler order: NORMAL runs first, MONITOR last.
 */
public enum EventPriority {
    NORMAL, HIGH, HIGHEST, MONITOR
}
