/*
 * Holds one ContextWrapper, given at construction, in a public field.
 */
package app.music.binding;

import android.content.ContextWrapper;

public class ContextHolder {
    public  ContextWrapper context;

    public ContextHolder(ContextWrapper ctx){
        context = ctx;
    }
}
