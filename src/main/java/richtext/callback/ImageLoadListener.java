package richtext.callback;

/** Told about the loading of an image of rich text. */
public interface ImageLoadListener {
}
