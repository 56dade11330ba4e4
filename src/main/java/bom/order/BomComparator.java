package bom.order;

import java.util.Comparator;

import meta.BomInfo;

/**
 * Comparator over BomInfo values.
 */
public class BomComparator implements Comparator<BomInfo> {
}
