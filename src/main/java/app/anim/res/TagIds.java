package app.anim.res;

import com.wellelor.boyinfo.R;

/** View-tag keys of the animations (R.id). */
public final class TagIds {
    private TagIds() {
    }

    public static final int childrenAlpha = R.id.children_alpha;
}
