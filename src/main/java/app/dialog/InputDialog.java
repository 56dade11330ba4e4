/*
 * Adds a single text field to the base dialog's content area and forwards the base button
 * callbacks to its own listener, handing over the EditText with each click. Because the base
 * closes the dialog before calling back, the field still holds what the user typed when the
 * listener reads it. A close by back, cancel() or a root tap also reaches onNegativeClick.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class InputDialog extends BaseDialog {


    private Context context;
    private EditText input;
    private InputDialogListener listener;

    public InputDialog(Context context) {
        super(context);
        this.context = context;
        // Runs after the base constructor has built the frame, so addContentView has a content
        // area to append to.
        initViews();
    }

    private void initViews() {
       View view= LayoutInflater.from(context).inflate(res.LayoutIds.inputDialog,null);
        input = (EditText) view.findViewById(res.MenuIds.inputEdit);
        addContentView(view);
        // Calls are dropped while no InputDialogListener is set; setListener can be called at any
        // time before a click.
        setButtonListener(new ButtonClickListener() {
            @Override
            public void onNegativeClick(View view) {
               if(listener!=null){
                listener.onNegativeClick(view,input);
               }
            }

            @Override
            public void onPositiveClick(View view) {
                if(listener!=null){
                    listener.onPositiveClick(view,input);
                }
            }
        });
    }

    public EditText getInput() {
        return input;
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        input.setText(text);
    }

    /**
     * Delegates to the base rule that a null or empty title is ignored.
     */
    public void setTitle(String title) {
        super.setTitle(title);
    }

    public interface InputDialogListener {
        void onPositiveClick(View view, EditText input);
        void onNegativeClick(View view, EditText input);
    }
}
