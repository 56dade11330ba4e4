// Stand-in for the RichText library's URL long-click callback (com.zzhoujay.richtext): true when
// the listener has handled the long click.
package com.zzhoujay.richtext.callback;

public interface OnUrlLongClickListener {
    boolean urlLongClick(String url);
}
