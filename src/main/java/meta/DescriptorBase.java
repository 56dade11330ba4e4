/*
 * Empty serializable base class with no members of its own.
 */
package meta;

import java.io.Serializable;

public class DescriptorBase implements Serializable {
}
