/*
 * Shows a padded, scrollable text message under a title using the base dialog frame. The
 * constructor adds the message view to the content area first, then applies the title and message,
 * so both setters find their views in place. The shorter constructors pass a fixed default title
 * and, for the first one, no message.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

public class MessageDialog extends BaseDialog {

    private TextView messageView;

    private Context context;

    public MessageDialog(Context context){
        this(context,"提示",null);
    }

    public MessageDialog(Context context,CharSequence message){
        this(context,"提示",message);
    }

    public MessageDialog(Context context,CharSequence title,CharSequence message) {
        super(context);
        this.context = context;
        initMessageView();
        setTitle(title);
        // A null or empty message is ignored, leaving the text view blank.
        setMessage(message);
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
    }

    private void initMessageView(){
        messageView=(TextView) LayoutInflater.from(context).inflate(res.LayoutIds.messageText, null);

        // getDimension returns pixels as a float, and the cast truncates the fraction.
        int pading_left_right = (int) context.getResources().getDimension(res.DimenIds.messagePaddingHorizontal);
        int pading_top_bottom = (int) context.getResources().getDimension(res.DimenIds.messagePaddingVertical);

        messageView.setPadding(pading_left_right,pading_top_bottom,pading_left_right,pading_top_bottom);


        // Wrapping in a ScrollView lets a long message scroll instead of stretching the window.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(messageView);

        addContentView(scrollView);
    }

    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
