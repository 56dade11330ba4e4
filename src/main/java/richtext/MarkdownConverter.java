/*
 * Turns Markdown source text into a styled Spanned for display.
 */
package richtext;

import android.text.Spanned;

public interface MarkdownConverter {

    Spanned convert(String source);
}
