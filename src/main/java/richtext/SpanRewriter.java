/*
 * Rewrites the link and image spans of a SpannableStringBuilder in place, following a RichConfig.
 * process first checks for a MarkerSpan anywhere in the text. That flag decides between two paths:
 * rebuilding existing LongClickableURLSpan and RichImageSpan instances, or converting plain
 * URLSpan and ImageSpan instances. Links are handled before images, and the number of rewritten
 * image spans is returned. Each replacement span is set on exactly the range of the span it
 * removes, with exclusive-exclusive flags, so text typed at its edges is not absorbed.
 */
package richtext;

import richtext.callback.ImageLoadListener;
import richtext.callback.ImageSizeSpec;
import richtext.callback.LinkClickListener;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import app.theme.ColorLabel;
import app.theme.RichConfig;

import com.zzhoujay.richtext.spans.LongClickableURLSpan;

import java.util.ArrayList;

import richtext.span.RichImageSpan;

public class SpanRewriter {

    /**
     * There are three cases. With the marker, every LongClickableURLSpan is rebuilt. Without it, a
     * clickable value of zero or more wraps every URLSpan, while a negative value removes the URL
     * spans so the link text stays plain.
     */
    private void rewriteUrls(SpannableStringBuilder ssb, RichConfig config, boolean hasRichSpannable) {
        if (hasRichSpannable) {
            LongClickableURLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), LongClickableURLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                for (LongClickableURLSpan urlSpan : urlSpans) {
                    wrapLongClickUrl(ssb, config, urlSpan);
                }
            }
        } else
        if (config.clickable >= 0) {
            URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans == null ? new URLSpan[0] : urlSpans) {
                wrapLongClickUrl(ssb, config, urlSpan);
            }
        } else {
            URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans == null ? new URLSpan[0] : urlSpans) {
                ssb.removeSpan(urlSpan);
            }
        }
    }

    /**
     * Returns how many image spans were replaced. It returns 0 when the chosen branch finds none,
     * or when config.noImage skips plain ImageSpans. The threshold here is clickable > 0, so a
     * clickable value of exactly 0 keeps links wrapped but gives images no size spec and no load
     * listener.
     */
    private int rewriteImages(SpannableStringBuilder ssb, DrawableLoader loader,
                              RichConfig config, boolean hasRichSpannable) {

        if (hasRichSpannable) {
            RichImageSpan[] imageSpans = ssb.getSpans(0, ssb.length(), RichImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                for (RichImageSpan imageSpan : imageSpans) {
                    // The range is read before removeSpan because a detached span no longer
                    // reports its position; Android returns -1.
                    int start = ssb.getSpanStart(imageSpan);
                    int end = ssb.getSpanEnd(imageSpan);
                    ssb.removeSpan(imageSpan);
                    ImageSizeSpec sizeSpec = null;
                    ImageLoadListener listener = null;

                    if (config.clickable > 0) {
                        sizeSpec = config.imageSizeSpec;
                        listener = config.imageLoadListener;
                    }

                    Drawable drawable = loader.loadDrawable(imageSpan.getSource());
                    // A null drawable becomes a transparent ColorDrawable, so the span still
                    // occupies its range instead of failing.
                    Drawable spanDrawable = drawable == null ? new ColorDrawable(Color.TRANSPARENT) : drawable;

                    // The new span is built from the old RichImageSpan itself rather than from a
                    // source list and an index.
                    RichImageSpan richImageSpan = new RichImageSpan(spanDrawable, imageSpan, sizeSpec, listener);
                    ssb.setSpan(richImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                }
                return imageSpans.length;
            }
        } else
        if (!config.noImage) {
            ImageSpan[] imageSpans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {

                // A single list instance is shared by every RichImageSpan built in this loop. When
                // span i is created, the list holds sources 0 to i; by the end it holds all
                // sources in getSpans order.
                ArrayList<String> sourceList = new ArrayList<>(imageSpans.length);
                for (int i = 0; i < imageSpans.length; i++) {
                    ImageSpan imageSpan = imageSpans[i];

                    String source = imageSpan.getSource();
                    sourceList.add(source);

                    int start = ssb.getSpanStart(imageSpan);
                    int end = ssb.getSpanEnd(imageSpan);
                    // Any ClickableSpan overlapping the image range is removed, so the image does
                    // not also act as a tappable link. This includes URL spans that rewriteUrls
                    // has just wrapped.
                    ClickableSpan[] clickableSpans = ssb.getSpans(start, end, ClickableSpan.class);
                    if (clickableSpans != null && clickableSpans.length != 0) {
                        for (ClickableSpan clickableSpan : clickableSpans) {
                            ssb.removeSpan(clickableSpan);
                        }
                    }

                    ImageSizeSpec sizeSpec = null;
                    ImageLoadListener listener = null;
                    if (config.clickable > 0) {
                        sizeSpec = config.imageSizeSpec;
                        listener = config.imageLoadListener;
                    }

                    Drawable drawable = loader.loadDrawable(source);
                    Drawable spanDrawable = drawable == null ? new ColorDrawable(Color.TRANSPARENT) : drawable;

                    RichImageSpan richImageSpan = new RichImageSpan(spanDrawable, sourceList, i, sizeSpec, listener);
					// The ImageSpan is removed only after its source and range have been read, and
					// just before the replacement is set on the same range.
					ssb.removeSpan(imageSpan);
                    ssb.setSpan(richImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return imageSpans.length;
            }
        }

        return 0;
    }

    /**
     * A single MarkerSpan anywhere in the text is enough to switch both rewrites to their marker
     * branches.
     */
    private boolean hasMarkerSpan(SpannableStringBuilder ssb) {
        MarkerSpan[] spans = ssb.getSpans(0, ssb.length(), MarkerSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Replaces one URL span with a LongClickableURLSpan over the same range. The ColorLabel built
     * from the URL is handed to config.linkClickListener first, if one is set. The same label
     * object is then given to the new span together with the configured click and long-click
     * listeners.
     */
    private void wrapLongClickUrl(SpannableStringBuilder ssb, RichConfig config, URLSpan span) {
        int start = ssb.getSpanStart(span);
        int end = ssb.getSpanEnd(span);
        ssb.removeSpan(span);

        ColorLabel label = new ColorLabel(span.getURL());
        LinkClickListener linkClickListener = config.linkClickListener;
        if (linkClickListener != null) {
            linkClickListener.onLink(label);
        }

        LongClickableURLSpan longClickableUrlSpan = new LongClickableURLSpan(
                label, config.urlClickListener, config.urlLongClickListener);
        ssb.setSpan(longClickableUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Mutates richText in place; the marker decision is made once and shared by both passes.
     * Because URLSpan is a ClickableSpan, links are rewritten first. Any link overlapping an image
     * range is wrapped, with the link listener called, and then removed by the image pass.
     */
    public int process(SpannableStringBuilder richText, DrawableLoader loader,
                       RichConfig config) {

        boolean hasRichSpannable = hasMarkerSpan(richText);
        rewriteUrls(richText, config, hasRichSpannable);
        return rewriteImages(richText, loader, config, hasRichSpannable);
    }


    /**
     * Flag type with no data; it is only ever looked up by its class.
     */
    public static class MarkerSpan {
    }
}
