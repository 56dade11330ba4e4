package codec;

/** Writes a decoded resource of type Z to a stream. */
public interface ResultEncoder<Z> {
}
