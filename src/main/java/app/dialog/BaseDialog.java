/*
 * Builds a reusable framed dialog with a title, a content area, an optional checkbox row and a
 * confirm/cancel button row, for the other dialogs to extend. The constructor loads the frame
 * layout and then wires the views, so each finder call sees the inflated frame. Subclasses put
 * their own views into the content area through addContentView or the overridden setContentView.
 * The fields closedByButton and dismissOnClick are shared by the click and dismiss handlers, so a
 * button close reports only its own callback while any other close reports a negative click.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.StyleIds;

public class BaseDialog extends Dialog {

    private TextView title;
    private RelativeLayout root;
    private LinearLayout content;
    private LinearLayout checkLayout ;
    private CheckBox checkBox ;
    private LinearLayout buttonsLayout ;
    private View divider;
    protected Button cancelButton;
    protected Button confirmButton;
    private ButtonClickListener buttonListener;
    private ConfirmCheckListener checkListener;
    private Context context;
    private boolean dismissOnClick = true;
    private boolean closedByButton;

    public BaseDialog(Context context) {
        // Uses the layout-resource overload of the framework method, because the View overload
        // below is overridden to append into the content area.
        super(context, StyleIds.baseDialog);
        this.context = context;
        super.setContentView(res.LayoutIds.baseDialog);
        // Must follow the layout call; before it every findViewById here would return null.
        initViews();
    }

    private void initViews() {
        title = (TextView) findViewById(res.MenuIds.title);
        divider = findViewById(res.MenuIds.titleDivider);
        root = (RelativeLayout) findViewById(res.MenuIds.root);
        content = (LinearLayout) findViewById(res.MenuIds.content);
        buttonsLayout = (LinearLayout) findViewById(res.MenuIds.buttonsLayout);
        checkLayout = (LinearLayout) findViewById(res.MenuIds.checkLayout);
        checkBox = (CheckBox) findViewById(res.MenuIds.checkBox);

        confirmButton = (Button) findViewById(res.MenuIds.confirmButton);
        cancelButton = (Button) findViewById(res.MenuIds.cancelButton);

        // Dismisses first, setting closedByButton so the dismiss handler skips its negative
        // report. The positive callback and then the checkbox callback run after the dialog is
        // already closing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dismissOnClick==true){
                    closedByButton = true;
                    dismiss();
                }
                if (buttonListener != null)
                    buttonListener.onPositiveClick(view);
                if (checkListener != null)
                    checkListener.onConfirm(view, checkBox.isChecked());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(dismissOnClick==true){
                  closedByButton = true;
                  dismiss();
              }
              if (buttonListener != null)
                  buttonListener.onNegativeClick(view);
            }
        });
        // A close not made by either button (a root tap, back or cancel()) reports onNegativeClick
        // with cancelButton when a button listener is set. A button press reports only its own
        // callback.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A root tap, back or cancel() leaves closedByButton false, so the cancel button
                // is reported as the clicked view.
                if (buttonListener != null && !closedByButton)
                    buttonListener.onNegativeClick(cancelButton);
                // Reset so the next close of a reshown dialog is judged afresh.
                closedByButton = false;
            }
        });
        // A tap on the outer root closes the dialog and, through the dismiss handler, counts as a
        // negative click.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void hideTitle(){
        title.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * Null or empty text leaves the checkbox row's visibility and label unchanged; any other text
     * shows the row.
     */
    public void setCheckText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            checkLayout.setVisibility(View.VISIBLE);
            checkBox.setText(text);
        }
    }

    /**
     * 0 hides the whole button row, 1 only cancel, 2 only confirm; any other value does nothing.
     */
    public void hideButton(int index){
        switch (index){
            case 0:
                buttonsLayout.setVisibility(View.GONE);
                break;
            case 1:
                cancelButton.setVisibility(View.GONE);
                break;
            case 2:
                confirmButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window wraps its content and is centred; these attributes are applied once the
        // dialog is first created.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity= Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Null or empty text keeps the current title, so callers cannot clear it this way.
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void addContentView(View view) {
        content.addView(view);
    }

    public void setConfirmCheckListener(ConfirmCheckListener listener) {
        this.checkListener = listener;
    }

    public void setButtonListener(ButtonClickListener listener) {
        this.buttonListener = listener;
    }

    /**
     * Appends to the content area instead of replacing the frame, so repeated calls stack views in
     * call order.
     */
    @Override
    public void setContentView(View view) {
        addContentView(view);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Receives the button presses; onNegativeClick also fires for closes not made by a button.
     */
    public interface ButtonClickListener {
        void onPositiveClick(View view);
        void onNegativeClick(View view);
    }

    /**
     * Receives the confirm press together with the checkbox state at that moment.
     */
    public interface ConfirmCheckListener {
        void onConfirm(View view, boolean isChecked);
    }

}
