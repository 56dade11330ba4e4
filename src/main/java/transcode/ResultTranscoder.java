package transcode;

/** Turns a resource of type Z into one of type R. */
public interface ResultTranscoder<Z, R> {
}
