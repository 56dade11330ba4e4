/*
 * Shows a centred, wrap-content search dialog with a text field and three buttons. Two buttons
 * pass the typed text to an optional SearchListener, one to search from the current place and one
 * from the start. Every button, cancel included, then dismisses the dialog. Views are bound in the
 * constructor, so setListener can be called at any point before a button is pressed.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;

public class SearchDialog extends Dialog {

    private Context context;
    private Button allButton;
    private EditText inputText;
    private Button currentButton;
    private Button cancelButton;
    /**
     * Optional; while it is null the two search buttons only dismiss the dialog.
     */
    private SearchListener listener;

    public SearchDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        super.setContentView(R.layout.dialog_local_book_seach);
        initViews();
    }

    private void initViews() {
        currentButton = (Button) findViewById(R.id.search_dialog_current);
        allButton = (Button) findViewById(R.id.search_dialog_all);
        cancelButton = (Button) findViewById(R.id.search_dialog_cancel);
        inputText = (EditText) findViewById(R.id.edit_dialog_input);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener runs before dismiss, so it reads the text while the dialog is still
        // showing. An empty field is passed on as an empty string, not null.
        currentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchFromCurrent(v, inputText.getText().toString());
                }
                dismiss();
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchFromStart(v, inputText.getText().toString());
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edited attributes are written back through setAttributes so the window takes the
        // wrap-content size on both axes and the centre gravity. This runs on the first show(),
        // after the constructor has bound the views.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public interface SearchListener {

        public void onSearchFromStart(View v, String input);

        public void onSearchFromCurrent(View v, String input);
    }

}
