/*
 * Shows a centred dialog with a title, a message and three buttons whose labels the caller sets.
 * Each button press is forwarded to the matching method of an optional MenuActionListener and then
 * dismisses the dialog. The layout is inflated and its views looked up in the constructor, so the
 * text setters and setListener work before show() is called.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

public class ThreeButtonDialog extends Dialog {
    private Context context;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private TextView contentView;
    private TextView titleView;
    /**
     * May stay null; a button press then only closes the dialog.
     */
    private MenuActionListener listener;

    public ThreeButtonDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        super.setContentView(R.layout.dialog_three_btn);
        initViews();
    }

    private void initViews() {
        btnOne = (Button) findViewById(R.id.dialog_btn_one);
        btnThree = (Button) findViewById(R.id.dialog_btn_three);
        btnTwo = (Button) findViewById(R.id.dialog_btn_two);
        contentView = (TextView) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.dialog_base_title);
        // All three handlers follow one pattern: call the listener if it is set, then dismiss. The
        // listener therefore runs while the dialog is still on screen and does not need to dismiss
        // it itself.
        btnTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTwoClick(v);
                }
                dismiss();
            }
        });
        btnOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOneClick(v);
                }
                dismiss();
            }
        });
        btnThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThreeClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show(), after the constructor. It resizes the window to wrap its
        // content and centres it; setAttributes is what applies the edited values.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Each setter writes straight into a view bound in initViews. Calling one before show() sets
     * the initial text, and calling one after show() changes the visible text.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public void setOneText(String original) {
        this.btnOne.setText(original);
    }

    public void setThreeText(String description) {
        this.btnThree.setText(description);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTwoText(String upgrade) {
        this.btnTwo.setText(upgrade);
    }

    public interface MenuActionListener {

        public void onTwoClick(View v);

        public void onThreeClick(View v);

        public void onOneClick(View v);
    }
}
