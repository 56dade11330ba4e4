/*
 * Orders BomInfo values by display name using String.compareTo, which is case-sensitive.
 */
package bom.order;

import java.util.Comparator;

import meta.BomInfo;

public class BomComparator implements Comparator<BomInfo> {

    @Override
    public int compare(BomInfo first, BomInfo second) {
        return first.getDisplayName().compareTo(second.getDisplayName());
    }
}
