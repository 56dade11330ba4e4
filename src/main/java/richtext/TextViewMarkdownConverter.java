/*
 * Adapts the zzhoujay MarkDown parser to MarkdownConverter, converting against the TextView it
 * holds.
 */
package richtext;

import android.text.Spanned;
import android.widget.TextView;

import com.zzhoujay.markdown.MarkDown;

public class TextViewMarkdownConverter implements MarkdownConverter {


    private TextView textView;

    public TextViewMarkdownConverter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Spanned convert(String source) {
        // The second argument is passed as null, and the held TextView goes to the parser on every
        // call.
        return MarkDown.fromMarkdown(source, null, textView);
    }

}
