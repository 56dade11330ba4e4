package app.theme;

import com.zzhoujay.richtext.callback.OnUrlClickListener;
import com.zzhoujay.richtext.callback.OnUrlLongClickListener;

import richtext.callback.ImageLoadListener;
import richtext.callback.ImageSizeSpec;
import richtext.callback.LinkClickListener;

/**
 * How rich text is rewritten: clickable below 0 turns links into plain text, 0 keeps links, above
 * 0 also hands images their size spec and load listener; noImage leaves image spans alone.
 */
public class RichConfig {
    public int clickable;
    public boolean noImage;
    public ImageSizeSpec imageSizeSpec;
    public ImageLoadListener imageLoadListener;
    public LinkClickListener linkClickListener;
    public OnUrlClickListener urlClickListener;
    public OnUrlLongClickListener urlLongClickListener;
}
