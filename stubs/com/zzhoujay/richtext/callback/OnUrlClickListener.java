// Stand-in for the RichText library's URL click callback (com.zzhoujay.richtext): true when the
// listener has handled the click.
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
