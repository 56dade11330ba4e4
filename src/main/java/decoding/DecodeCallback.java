package decoding;

/** Callback handed to a video.ResourceDecoder while it decodes. */
public interface DecodeCallback {
}
