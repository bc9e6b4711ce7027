// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.attribute;

/**
 * One attribute of one mob.
 */
public class AttributeInstance {

    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
}
