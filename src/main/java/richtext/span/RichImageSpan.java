package richtext.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.util.List;

import richtext.callback.ImageLoadListener;
import richtext.callback.ImageSizeSpec;

/**
 * An image of rich text. Its source is its entry in the list of all the text's image sources, read
 * when asked, so the list may still grow after the span is made.
 */
public class RichImageSpan extends ImageSpan {
    private final List<String> sources;
    private final int index;
    public final ImageSizeSpec sizeSpec;
    public final ImageLoadListener loadListener;

    public RichImageSpan(Drawable drawable, List<String> sources, int index, ImageSizeSpec sizeSpec,
                         ImageLoadListener loadListener) {
        super(drawable);
        this.sources = sources;
        this.index = index;
        this.sizeSpec = sizeSpec;
        this.loadListener = loadListener;
    }

    /** The same image as span, with a new drawable. */
    public RichImageSpan(Drawable drawable, RichImageSpan span, ImageSizeSpec sizeSpec,
                         ImageLoadListener loadListener) {
        this(drawable, span.sources, span.index, sizeSpec, loadListener);
    }

    @Override
    public String getSource() {
        return sources.get(index);
    }
}
