package resource;

/** Decode options handed to a video.ResourceDecoder. */
public class Options {
}
