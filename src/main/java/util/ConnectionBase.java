package util;

/** A fixed sequence of values, read by position. */
public class ConnectionBase {
    final Object[] items;

    public ConnectionBase(Object... items) {
        this.items = items;
    }
}
