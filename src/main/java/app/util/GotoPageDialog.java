/*
 * Shows a dialog with a digits-only field for choosing a page. On confirm it checks that the entry
 * is a number from 1 to pageCount. It then reports the page as a Handler message and to a
 * PageListener; neither is required, and if both are set both are notified. The hint comes from a
 * string resource at construction, and setHintResource can replace it before show reads it.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.widget.EditText;

import com.wellelor.boyinfo.R;

/**
 * Dialog used to allow the user to specify a page number for navigation.
 */
public class GotoPageDialog {

    /** Total number of pages available. */
    private int pageCount;

    /** Number input field. */
    private EditText pageInput;

    /** String describing what number should be entered. */
    private String hint;

    /** Context the dialog is shown in. */
    private Context context;

    /**
     * Optional; when null, only the Handler is notified.
     */
    private PageListener pageListener;

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Receives the page number exactly as the user entered it, not shifted to a zero-based index.
     */
    public interface PageListener {
        void onPageSelected(int newPage);
    }

    /**
     * handler may be null. reverse only chooses the message code, 2 instead of 1, and does not
     * change the number sent.
     */
    public GotoPageDialog(Context context, int pageCount, Handler handler, boolean reverse) {
        this.context = context;
        this.pageCount = pageCount;
        this.handler = handler;
        this.reverse = reverse;
        this.hint = context.getString(R.string.str_goto_page_hint);
    }

    private boolean reverse;
    private Handler handler;

    /** show */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        pageInput = new EditText(context);
        // Only the ten digits can be typed, and a phone-style keypad is requested, so signs and
        // decimal points cannot be entered.
        pageInput.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] number = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
                return number;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        pageInput.setHint(hint);
        builder.setView(pageInput).setPositiveButton(R.string.dialog_commit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry or exactly "0" closes the dialog without reporting
                        // anything.
                        if ("".equals(pageInput.getText().toString().trim())
                                || "0".equals(pageInput.getText().toString().trim())) {
                            return;
                        }
                        try {
                            // A number that overflows int throws and is ignored, as is a page past
                            // the end; with pageCount 10, "12" is rejected and "10" is accepted.
                            if (Integer.parseInt(pageInput.getText().toString().trim()) > pageCount) {
                                return;
                            }
                        } catch (NumberFormatException e) {
                            return;
                        }

                        if (handler != null) {
                            Message message = new Message();
                            if (reverse) {
                                message.what = 2;
                            } else {
                                message.what = 1;
                            }
                            // arg1 holds the page number, and what tells receivers whether reverse
                            // was set.
                            message.arg1 = Integer.parseInt(pageInput.getText().toString()
                                    .trim());
                            handler.sendMessage(message);
                        }

                        if (pageListener != null) {
                            pageListener.onPageSelected(Integer.parseInt(pageInput.getText().toString()
                                    .trim()));
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancle, null);
        // The negative button has no listener, so cancelling only closes the dialog.
        builder.create().show();
    }

    /**
     * Applies to the next call to show, because the hint is read when the input field is built.
     */
    public void setHintResource(int resId) {
        hint = context.getString(resId);
    }
}
