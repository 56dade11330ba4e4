package richtext.callback;

/** How large an image of rich text is shown. */
public interface ImageSizeSpec {
}
