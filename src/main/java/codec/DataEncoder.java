package codec;

/** Writes source data of type T to a stream, e.g. into the disk cache. */
public interface DataEncoder<T> {
}
