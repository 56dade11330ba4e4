/*
 * Shows a modal spinner with an animated message, built on the framework Dialog rather than the
 * base dialog. The views are created inside show(), not in a constructor, so textView exists only
 * after the first show; setMessageText can be used before that, setMessage only after. Each show
 * reloads the layout, restarts the rotation, reapplies the message with animated trailing dots and
 * registers the handlers that stop the dots on dismiss or cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.lib.utils.JumpingBeans;
import com.wellelor.lib.utils.MethodsUtils;

import res.StyleIds;

public class LoadingDialog extends Dialog {

    private TextView textView;
    private JumpingBeans jumpingBeans;
    /**
     * Initial message; any constructor or setter may replace it, and an empty value is swapped for
     * a longer default when shown.
     */
    private String message = "正在加载";

    public LoadingDialog(Context context) {
        super(context, StyleIds.loadingDialog);
    }

    /**
     * Calls nothing when the dialog is hidden. Otherwise cancel() fires the cancel handler before
     * the dialog is dismissed.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            cancel();
            dismiss();
        }
    }

    /**
     * textView is null until show() has run, so calling this earlier throws.
     */
    public void setMessage(String msg) {

        setMessageText(msg);

        textView.setText(msg);
    }

    public void setMessageText(String text)
    {
        message = text;
    }

    public LoadingDialog(Context context, int theme) {

        super(context, theme);
    }

    public LoadingDialog(Context context, String msg) {

        super(context, StyleIds.loadingDialog);

        message = msg;

    }

    @Override
    public void show() {

        super.show();

        // Rebuilt after super.show() on every show, so the views and the animation always start
        // fresh.
        setContentView(res.LayoutIds.loadingDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;

        LinearLayout rootLayout = (LinearLayout) findViewById(res.MenuIds.loadingLayout);

        MethodsUtils.setViewCornerForRes(getContext(), rootLayout, res.MenuXmlRes.loadingBackground, res.DimenIds.loadingCorner);

        ImageView imageView = (ImageView) findViewById(res.MenuIds.loadingImage);

        Animation animation = AnimationUtils.loadAnimation(getContext(), res.AnimIds.loadingRotate);

        // RESTART with INFINITE repeats keep the spinner turning until the view is detached.
        animation.setRepeatMode(Animation.RESTART);

        animation.setRepeatCount(Animation.INFINITE);

        imageView.startAnimation(animation);

        textView = (TextView) findViewById(res.MenuIds.loadingText);

        if(TextUtils.isEmpty(message))
            message = "正在加载,请稍候";

        textView.setText(message);

        // Appends animated dots to the current text; jumpingBeans keeps the handle that the
        // dismiss and cancel handlers stop.
        jumpingBeans = JumpingBeans.with(textView).appendJumpingDots().build();

        // Touches outside the window do not close it.
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (jumpingBeans != null)
                    jumpingBeans.stopJumping();

            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (jumpingBeans != null)
                    jumpingBeans.stopJumping();
            }
        });

        // Tapping the text has the accessibility service read it aloud.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                textView.announceForAccessibility(textView.getText().toString());
            }
        });
    }

}
