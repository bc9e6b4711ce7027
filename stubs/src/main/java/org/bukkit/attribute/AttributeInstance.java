// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.attribute;

/**
 * One attribute of one mob.
 */
public class AttributeInstance {

    private final double defaultValue;
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.defaultValue = baseValue;
        this.baseValue = baseValue;
    }

    /** The value the mob was created with. */
    public double getDefaultValue() { return defaultValue; }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
}
