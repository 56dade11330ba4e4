/*
 * Holds one int resource identifier, fixed once by a static initializer.
 */
package app.telephony;

public final class ResourceIds {

  public static final int resourceId;

  static {
    resourceId = 2131492923;
  }
}
