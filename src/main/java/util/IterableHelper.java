/*
 * Static pass-through that hands a ConnectionBase to DeviceIdentity.toIterable and returns its
 * result.
 */
package util;

public final class IterableHelper extends DeviceIdentity {

    public static Iterable toIterable(ConnectionBase array) {
        return DeviceIdentity.toIterable(array);
    }

}
