/*
 * Builds one render from from(html) through chained setters, then into(view). A null html becomes
 * "". into parses the HTML and optionally strips images and filtered links. It then shows the
 * result with tappable links.
 */
package app.theme;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import callback.UrlFilter;

/** Renders HTML into a TextView over Html.fromHtml. */
public class HtmlRenderer {
    private final String html;
    private boolean showImages = true;
    private UrlFilter urlFilter;

    private HtmlRenderer(String html) {
        this.html = html == null ? "" : html;
    }

    public static void init(Context context) {
    }

    public static void release() {
    }

    public static HtmlRenderer from(String html) {
        return new HtmlRenderer(html);
    }

    public HtmlRenderer context(Context context) {
        return this;
    }

    public HtmlRenderer setShowImages(boolean showImages) {
        this.showImages = showImages;
        return this;
    }

    public HtmlRenderer setSize(int width, int height) {
        return this;
    }

    public HtmlRenderer setUrlFilter(UrlFilter urlFilter) {
        this.urlFilter = urlFilter;
        return this;
    }

    public void into(TextView view) {
        // The copy is mutable, so spans can be removed and text deleted.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        if (!showImages) {
            for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
                // The image span covers its placeholder character; deleting that range also
                // removes the placeholder from the shown text. Span positions are looked up afresh
                // each time, so earlier deletions are accounted for.
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "");
                text.removeSpan(span);
            }
        }
        if (urlFilter != null) {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                // When filter returns true, the link is dropped but its text stays, as plain
                // unclickable text.
                if (urlFilter.filter(span.getURL())) text.removeSpan(span);
            }
        }
        view.setText(text, TextView.BufferType.SPANNABLE);
        // Makes the URLSpans that remain respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
