/*
 * Builds toasts from an inflated custom layout that shows a message and an optional icon, centered
 * vertically. The factories return plain Toast objects, not CustomToast instances. makeResText and
 * makeCharText both go through createImageToast with no icon.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.MenuIds;

public class CustomToast extends Toast {
    public static Toast createImageToast(
            Context context, Bitmap icon, CharSequence message, int duration) {
        Toast result = new Toast(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // any parent view.
        View layout = inflater.inflate(LayoutIds.customToast, null);
        TextView text = layout.findViewById(MenuIds.toastText);
        ImageView image = layout.findViewById(MenuIds.toastIcon);

        // GONE, rather than INVISIBLE, removes the icon's space so the text stands alone.
        if (icon == null) image.setVisibility(View.GONE);
        else image.setImageBitmap(icon);

        text.setText(message);
        result.setView(layout);
        result.setDuration(duration);
        // Centers the toast vertically with zero x and y offsets.
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return result;
    }

    public static Toast makeResText(Context context, int resId, int duration){
        // getString resolves the resource id first, and an unknown id throws
        // Resources.NotFoundException.
        return createImageToast(context, null, context.getString(resId), duration);
    }

    public static Toast makeCharText(Context context, CharSequence msg, int duration){
        return createImageToast(context, null, msg, duration);
    }

    protected CustomToast() {
        // Passes a null Context to Toast. The static factories never call this constructor.
        super(null);
    }
}
