// Stand-in for the MarkDown library (com.zzhoujay.markdown.MarkDown): turns Markdown into spans
// for a TextView. Blocks: # headers, > quotes, -/*/+ bullets, numbered items (kept as written),
// ``` code blocks, rules (---) and blank-line paragraphs. Inline: ![alt](src) images (the alt
// text when there is no image getter or image), [text](url) links, `code`, **bold**, __bold__,
// *italic*, _italic_ and ~~strike~~.
package com.zzhoujay.markdown;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkDown {

    private static final float[] HEADER_SIZES = {1.6f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};
    private static final Pattern HEADER = Pattern.compile("^(#{1,6})\\s+(.*?)\\s*#*\\s*$");
    private static final Pattern QUOTE = Pattern.compile("^>\\s?(.*)$");
    private static final Pattern BULLET = Pattern.compile("^\\s*[-*+]\\s+(.*)$");
    private static final Pattern RULE = Pattern.compile("^\\s*([-*_])(\\s*\\1){2,}\\s*$");
    private static final Pattern INLINE = Pattern.compile(
            "!\\[([^\\]]*)\\]\\(\\s*([^)\\s]+)[^)]*\\)"          // 1 alt, 2 image source
                    + "|\\[([^\\]]+)\\]\\(\\s*([^)\\s]+)[^)]*\\)" // 3 text, 4 url
                    + "|`([^`]+)`"                               // 5 code
                    + "|\\*\\*(.+?)\\*\\*|(?<!\\w)__(.+?)__(?!\\w)" // 6, 7 bold
                    + "|~~(.+?)~~"                               // 8 strike
                    + "|\\*([^*\\s][^*]*)\\*|(?<!\\w)_([^_\\s][^_]*)_(?!\\w)"); // 9, 10 italic

    public static Spanned fromMarkdown(String source, Html.ImageGetter imageGetter, TextView textView) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (source == null) {
            return out;
        }
        boolean inCode = false;
        boolean blank = true;
        for (String line : source.replace("\r\n", "\n").split("\n", -1)) {
            if (line.trim().startsWith("```")) {
                inCode = !inCode;
                continue;
            }
            if (inCode) {
                newLine(out);
                int start = out.length();
                out.append(line);
                monospace(out, start);
                blank = false;
                continue;
            }
            if (line.trim().isEmpty()) {
                if (!blank) {
                    newLine(out);
                    out.append('\n');
                }
                blank = true;
                continue;
            }
            newLine(out);
            blank = false;
            int start = out.length();
            Matcher m;
            if ((m = HEADER.matcher(line)).matches()) {
                inline(m.group(2), out, imageGetter, textView);
                set(out, new StyleSpan(Typeface.BOLD), start);
                set(out, new RelativeSizeSpan(HEADER_SIZES[m.group(1).length() - 1]), start);
            } else if ((m = RULE.matcher(line)).matches()) {
                out.append(' ');
            } else if ((m = QUOTE.matcher(line)).matches()) {
                inline(m.group(1), out, imageGetter, textView);
                set(out, new QuoteSpan(), start);
            } else if ((m = BULLET.matcher(line)).matches()) {
                inline(m.group(1), out, imageGetter, textView);
                set(out, new BulletSpan(), start);
            } else {
                inline(line.trim(), out, imageGetter, textView);
            }
        }
        while (out.length() > 0 && out.charAt(out.length() - 1) == '\n') {
            out.delete(out.length() - 1, out.length());
        }
        return out;
    }

    private static void newLine(SpannableStringBuilder out) {
        if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
        }
    }

    private static void set(SpannableStringBuilder out, Object span, int start) {
        out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void monospace(SpannableStringBuilder out, int start) {
        set(out, new TypefaceSpan("monospace"), start);
        set(out, new BackgroundColorSpan(Color.LTGRAY), start);
    }

    private static void inline(String text, SpannableStringBuilder out, Html.ImageGetter imageGetter,
                               TextView textView) {
        Matcher m = INLINE.matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            last = m.end();
            int start = out.length();
            if (m.group(2) != null) {
                Drawable drawable = imageGetter == null ? null : imageGetter.getDrawable(m.group(2));
                if (drawable == null) {
                    out.append(m.group(1));
                } else {
                    fit(drawable, textView);
                    out.append('\uFFFC');
                    set(out, new ImageSpan(drawable, m.group(2)), start);
                }
            } else if (m.group(4) != null) {
                inline(m.group(3), out, imageGetter, textView);
                set(out, new URLSpan(m.group(4)), start);
            } else if (m.group(5) != null) {
                out.append(m.group(5));
                monospace(out, start);
            } else if (m.group(6) != null || m.group(7) != null) {
                inline(m.group(6) != null ? m.group(6) : m.group(7), out, imageGetter, textView);
                set(out, new StyleSpan(Typeface.BOLD), start);
            } else if (m.group(8) != null) {
                inline(m.group(8), out, imageGetter, textView);
                set(out, new StrikethroughSpan(), start);
            } else {
                inline(m.group(9) != null ? m.group(9) : m.group(10), out, imageGetter, textView);
                set(out, new StyleSpan(Typeface.ITALIC), start);
            }
        }
        out.append(text, last, text.length());
    }

    /** Gives an image without bounds its own size, scaled down to the TextView's text width. */
    private static void fit(Drawable drawable, TextView textView) {
        if (!drawable.getBounds().isEmpty()) {
            return;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        int max = textView == null ? 0 : textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        if (max > 0 && width > max) {
            height = height * max / width;
            width = max;
        }
        drawable.setBounds(0, 0, width, height);
    }
}
