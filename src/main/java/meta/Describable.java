/*
 * Exposes a BomInfo description; AbstractDescriptor implements this interface.
 */
package meta;

public interface Describable {

    BomInfo getDescription();
}
