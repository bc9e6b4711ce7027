// Stand-in for the Paper server API, written from the calls the BelroLix plugin makes.
package org.bukkit.persistence;

/**
 * The type of a value kept in a {@link PersistentDataContainer}.
 */
public class PersistentDataType<P, C> {

    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() { return complexType; }
}
