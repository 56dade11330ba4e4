// Stand-in for the RichText library's LongClickableURLSpan
// (com.zzhoujay.richtext.spans.LongClickableURLSpan): a link drawn in its label's colour and
// underlined; a click goes to the click listener, else it opens the URL; a long click goes to the
// long-click listener. A disabled label does nothing.
package com.zzhoujay.richtext.spans;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import app.theme.ColorLabel;

import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.OnUrlLongClickListener;

public class LongClickableURLSpan extends URLSpan {

    private final ColorLabel label;
    private final OnUrlClickListener clickListener;
    private final OnUrlLongClickListener longClickListener;

    public LongClickableURLSpan(ColorLabel label, OnUrlClickListener clickListener,
                                OnUrlLongClickListener longClickListener) {
        super(label.getLabel());
        this.label = label;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View widget) {
        if (!label.isEnabled() || (clickListener != null && clickListener.urlClicked(getURL()))) {
            return;
        }
        super.onClick(widget);
    }

    /** True when the long click was handled. */
    public boolean onLongClick(View widget) {
        return label.isEnabled() && longClickListener != null && longClickListener.urlLongClick(getURL());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(label.getColor());
        ds.setUnderlineText(true);
    }
}
