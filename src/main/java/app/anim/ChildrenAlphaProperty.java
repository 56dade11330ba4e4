/*
 * Exposes a Float animation property on a ViewGroup that remembers the last alpha in a view tag
 * and pushes it onto each direct child, so an animator can fade a group's contents without fading
 * the group itself.
 */
package app.anim;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.anim.res.TagIds;

/**
 * ChildrenAlphaProperty用于设置ViewGroup内部子控件的透明度
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {


    public static final Property<ViewGroup, Float> childrenAlpha = new ChildrenAlphaProperty(
            "childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @NonNull
    @Override
    public Float get(@NonNull ViewGroup viewGroup) {
        // The tag is read instead of any child's alpha, so get returns whatever set last stored,
        // and it defaults to fully opaque before the first set.
        Float value = (Float) viewGroup.getTag(TagIds.childrenAlpha);
        if (value != null) {
            return value;
        } else {
            return 1f;
        }
    }

    @Override
    public void set(@NonNull ViewGroup viewGroup, @NonNull Float alpha) {
        viewGroup.setTag(TagIds.childrenAlpha, alpha);
        // Only children present now get the alpha, so a child added later keeps its own alpha
        // until the next set.
        for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
            View v = viewGroup.getChildAt(i);
            v.setAlpha(alpha);
        }
    }
}
