/*
 * Checks SpanRewriter.process, which rewrites the spans of a SpannableStringBuilder using a
 * DrawableLoader and a RichConfig and returns a count. In these cases the count equals the number
 * of image spans it rebuilt: 0 with no images or with noImage set, 2 for two images, and 1 when a
 * marker limits it to existing rich spans. Link spans become LongClickableURLSpan reported to
 * linkClickListener. Image spans become RichImageSpan with a drawable from the loader, and links
 * over an image are dropped. A clickable value of -1 removes links, and a MarkerSpan leaves plain
 * URLSpans as they are.
 */
package richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.theme.RichConfig;
import com.zzhoujay.richtext.spans.LongClickableURLSpan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import richtext.span.RichImageSpan;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpanRewriterTest {
    /**
     * Serves both as the drawable of the input image spans and as the one the loader returns.
     */
    final Drawable red = new ColorDrawable(0xFFFF0000);
    /**
     * Records every source passed to the loader, in call order.
     */
    final List<String> loaded = new ArrayList<>();
    final DrawableLoader loader = source -> {
        loaded.add(source);
        // Only sources ending in a.png load; the loader returns null for every other source.
        return source.endsWith("a.png") ? red : null;
    };

    static SpannableStringBuilder text(String s, Object span, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        // Exclusive-exclusive, so the span does not grow when text is appended at its edges, as in
        // negativeClickableStripsLinksAndNoImageKeepsImages.
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Test
    public void markdownLinksBecomeLongClickableLinks() {
        // The bold markers around the link test that the link span covers only the visible label.
        Spanned md = new TextViewMarkdownConverter(new TextView(RuntimeEnvironment.getApplication()))
                .convert("See **[site](http://site.example)** now");
        SpannableStringBuilder ssb = new SpannableStringBuilder(md);
        RichConfig config = new RichConfig();
        List<String> links = new ArrayList<>();
        // The listener records the URL of each link it is given.
        config.linkClickListener = label -> links.add(label.getLabel());

        // The text has no images, so the count is 0.
        assertEquals(0, new SpanRewriter().process(ssb, loader, config));

        // No click is made, yet the URL is recorded by the time process returns.
        assertEquals(List.of("http://site.example"), links);
        LongClickableURLSpan[] urls = ssb.getSpans(0, ssb.length(), LongClickableURLSpan.class);
        assertEquals(1, urls.length);
        // The new span covers "site", without the markdown syntax.
        assertEquals("site", ssb.subSequence(ssb.getSpanStart(urls[0]), ssb.getSpanEnd(urls[0])).toString());
    }

    @Test
    public void imagesGetLoadedDrawablesAndDropOverlappingLinks() {
        SpannableStringBuilder ssb = text("ab", new ImageSpan(red, "http://img.example/a.png"), 0, 1);
        ssb.setSpan(new ImageSpan(red, "http://img.example/b.png"), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A link over the same character as the first image.
        ssb.setSpan(new URLSpan("http://x.example"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two images rebuilt gives 2.
        assertEquals(2, new SpanRewriter().process(ssb, loader, new RichConfig()));

        // The link over the image is gone.
        assertEquals(0, ssb.getSpans(0, 2, URLSpan.class).length);
        // The loader is asked once per image, in text order.
        assertEquals(List.of("http://img.example/a.png", "http://img.example/b.png"), loaded);
        RichImageSpan a = ssb.getSpans(0, 1, RichImageSpan.class)[0];
        RichImageSpan b = ssb.getSpans(1, 2, RichImageSpan.class)[0];
        assertEquals("http://img.example/a.png", a.getSource());
        assertEquals(red, a.getDrawable());
        assertEquals("http://img.example/b.png", b.getSource());
        // The loader gave null for b.png, yet b still ends with a ColorDrawable.
        assertTrue(b.getDrawable() instanceof ColorDrawable);
        // The count of ImageSpan-typed spans over the text stays two.
        assertEquals(2, ssb.getSpans(0, 2, ImageSpan.class).length);
    }

    @Test
    public void negativeClickableStripsLinksAndNoImageKeepsImages() {
        RichConfig config = new RichConfig();
        // -1 removes links instead of making them clickable.
        config.clickable = -1;
        config.noImage = true;
        SpannableStringBuilder ssb = text("link", new URLSpan("http://x.example"), 0, 4);
        ImageSpan image = new ImageSpan(red, "http://img.example/a.png");
        ssb.append("+");
        ssb.setSpan(image, 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With noImage set, no image is rebuilt, so the count is 0.
        assertEquals(0, new SpanRewriter().process(ssb, loader, config));
        assertEquals(0, ssb.getSpans(0, 5, URLSpan.class).length);
        // The very same ImageSpan object stays in place.
        assertEquals(image, ssb.getSpans(0, 5, ImageSpan.class)[0]);
    }

    @Test
    public void withMarkerOnlyRichSpansAreRebuilt() {
        RichConfig config = new RichConfig();
        config.clickable = 1;
        List<String> sources = new ArrayList<>(List.of("http://img.example/a.png"));
        SpannableStringBuilder marked = text("ab", new RichImageSpan(red, sources, 0, null, null), 0, 1);
        marked.setSpan(new URLSpan("http://plain.example"), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The marker covers the whole text and limits the rewrite to the rich spans already there.
        marked.setSpan(new SpanRewriter.MarkerSpan(), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The one RichImageSpan is rebuilt, so the count is 1.
        assertEquals(1, new SpanRewriter().process(marked, loader, config));
        assertEquals(0, marked.getSpans(0, 2, LongClickableURLSpan.class).length);
        assertEquals("http://img.example/a.png", marked.getSpans(0, 2, RichImageSpan.class)[0].getSource());
        // The plain URLSpan is neither removed nor turned into a long-clickable link.
        assertEquals(1, marked.getSpans(0, 2, URLSpan.class).length);
    }
}
