package util;

import java.util.Arrays;

public class DeviceIdentity {

    /** The values in order, as a view backed by the container. */
    public static Iterable toIterable(ConnectionBase array) {
        return Arrays.asList(array.items);
    }
}
