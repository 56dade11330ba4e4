package bom.stream;

/**
 * A named byte-order mark: the byte values (0-255) that start a stream in its encoding.
 */
public class ByteOrderMark {
    private final String name;
    private final int[] bytes;

    public ByteOrderMark(String name, int... bytes) {
        this.name = name;
        this.bytes = bytes.clone();
    }

    public int length() {
        return bytes.length;
    }

    public int get(int pos) {
        return bytes[pos];
    }

    public String getName() {
        return name;
    }
}
