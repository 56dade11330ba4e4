/*
 * Adds reading controls for the TTSBookView to the content source. It loads text or files, tracks
 * the current selection and highlight, copies the selection to the clipboard, and switches between
 * normal and study modes. The view reports back through a HighlightListener, which writes the
 * selection fields and passes start, pause and end events to an optional ReadCallback. Study mode
 * is kept in the set_data preferences and announced by broadcast. Ringing or active phone calls
 * stop reading through a telephony listener registered in the constructor and removed by
 * stopPhoneListening.
 */
package com.wellelor.happyboy.view.bookview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;

import textreader.TextFileUtils;
import app.calendar.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * Keeps its own copies of context and bookView because the parent holds them privately.
 */
public class BookViewController extends BookSourceBase {
    public StudyMode mode;
    /**
     * Character offsets into bookView's current text, written by the view through
     * HighlightListener; getSelectedText expects start and end to lie within that text.
     */
    public int selectionStart, selectionEnd, highlightPosition;
    private ReadCallback callback;
    private Context context = null;
    private TTSBookView bookView = null;
    private SharedPreferences studyPreferences;
    private ClipboardManager clipboardManager;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneListener;
    /**
     * Toasts are posted here so that showMessage can delay them; only what == 0 with non-null text
     * is shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                ToastUtils.showShortToast(contextOf(BookViewController.this), (String) msg.obj);
            }
        }
    };

    /**
     * Resets the stored study flag to false on every construction so that it matches the Nomal
     * mode set here, then registers the call-state listener that stopPhoneListening removes.
     */
    public BookViewController(Context context, TTSBookView bookView, ResultListener listener) {
        super(context, bookView, listener);
        this.context = context;
        this.bookView = bookView;
        studyPreferences = context.getSharedPreferences("set_data", Context.MODE_PRIVATE);
        mode = StudyMode.Nomal;
        studyPreferences.edit().putBoolean("study_mode", false).commit();

        bookView.setHightLightListener(new HighlightListener());

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new CallStateListener();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void resetSelection() {
        selectionStart = selectionEnd = highlightPosition = 0;
    }


    /**
     * Clears selection and highlight before loading so old offsets do not point into new text.
     * Returns false for a null or missing file or an IOException.
     */
    public boolean loadFile(File file, long offset) {
        if (file != null && file.exists()) {
            try {
                resetSelection();
                return bookView.loadBookAt(file.getAbsolutePath(), offset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean loadText(String text) {
        return saveAndLoad(text, 0);
    }

    /**
     * Text goes through a cache file: it is written out and then loaded like any file at the given
     * offset. A null cache path or null text returns false without loading.
     */
    public boolean saveAndLoad(String text, long offset) {
        String path = TextFileUtils.getCacheFile(context);
        if (path != null && text != null) {
            File file = new File(path);
            TextFileUtils.writeText(text, file);
            return loadFile(file, offset);
        }
        return false;
    }

    /**
     * 获取选中文字
     */
    public String getSelectedText() {
        // Empty unless end is past start; substring throws if the offsets run past the current
        // text.
        String selectedText = "";
        if (selectionEnd > selectionStart) {
            String currentText = bookView.getCurrentText();
            if (currentText != null)
                selectedText = currentText.substring(selectionStart, selectionEnd);
        }
        return selectedText;
    }

    public void setCallback(ReadCallback callback) {
        this.callback = callback;
    }

    public void setModeSilently(StudyMode mode) {
        setMode(mode, false);
    }

    /**
     * 设置学习模式
     */
    public void setMode(StudyMode mode, boolean isShowMessage) {
        // Any mode other than Nomal, Copy included, counts as study mode. The broadcast carries
        // the inverse, so touch exploration is off while studying.
        boolean value = mode != StudyMode.Nomal;
        sendTouchExploration(value ? 1 : 0, !value);
        this.mode = mode;
        studyPreferences.edit().putBoolean("study_mode", value).commit();
        if (isShowMessage)
            showMessage((value ? context.getResources().getString(R.string.study_model) : context.getResources().getString(R.string.normal_model)) + context.getResources().getString(R.string.opened), 0);
    }

    /**
     * 发送广播,设置学习模式
     */
    public void sendTouchExploration(int flag, boolean value) {
        System.out.println(flag + " " + value);
        Intent intent = new Intent("com.wellelor.action.TOUCH_EXPLORATION");
        intent.putExtra("exploration_state", value);
        // This flag lets the broadcast also reach receivers in packages that are in the stopped
        // state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    public void restartReading() {
        if (null != bookView) {
            // Resetting to page 0 makes reading start over from the beginning.
            bookView.currentPage = 0;
            bookView.startReading();
        }
    }

    public void stopReading() {
        if (null != bookView) {
            bookView.stopReading();
        }
    }

    /**
     * 停止监听来电
     */
    public void stopPhoneListening() {
        if (telephonyManager != null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    public String getSelectedTextOrEmpty() {
        String text = getSelectedText();
        // Falls back to a fixed placeholder, so copyText never puts an empty string on the
        // clipboard.
        if (text == null || TextUtils.isEmpty(text))
            text = "空";
        return text;
    }

    public void showMessage(String message, int what) {
        // The message is delivered through the handler 200 ms later; what picks the handler
        // branch, and only 0 shows a toast.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(what, message), 200);
    }

    public void toggleStudyMode() {
        // Reads the stored flag rather than the field: a stored true switches to Nomal and false
        // to Study, then setMode stores the new value and shows a message.
        this.mode = studyPreferences.getBoolean("study_mode", false) ? StudyMode.Nomal : StudyMode.Study;
        setMode(this.mode, true);
    }

    public void copyText() {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String copyText = getSelectedTextOrEmpty();
        clipboardManager.setText(copyText);
        ToastUtils.showShortToast(context, context.getResources().getString(R.string.copy_text) + copyText);
    }

    static ReadCallback getCallback(BookViewController controller) {
        return controller.callback;
    }

    static Context contextOf(BookViewController controller) {
        return controller.context;
    }

    public interface ReadCallback {
        void onStart();

        void onPause();

        void onEnd();
    }

    /**
     * 电话状态监听
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook both stop reading, and a return to idle does not restart it.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    stopReading();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopReading();
                    break;
            }
        }
    }

    public class HighlightListener {
        /**
         * Created once in the controller's constructor, so this clears the selection as the view
         * is wired up.
         */
        public HighlightListener() {
            selectionStart = selectionEnd = 0;
        }

        public void notifyStart() {
            // Each notify method does nothing until setCallback supplies a callback.
            if (getCallback(BookViewController.this) == null) {
                return;
            }
            getCallback(BookViewController.this).onStart();
        }

        public void notifyPause() {
            if (getCallback(BookViewController.this) == null) {
                return;
            }
            getCallback(BookViewController.this).onPause();
        }

        public void notifyEnd() {
            if (getCallback(BookViewController.this) == null) {
                return;
            }
            getCallback(BookViewController.this).onEnd();
        }

        public void copyText() {
            BookViewController.this.copyText();
        }

        public void setHighlightPosition(int position) {
            BookViewController.this.highlightPosition = position;
        }

        public int getHighlightPosition() {
            return BookViewController.this.highlightPosition;
        }

        public void setSelectionStart(int start) {
            BookViewController.this.selectionStart = start;
        }

        public int getSelectionStart() {
            return BookViewController.this.selectionStart;
        }

        public void setSelectionEnd(int end) {
            BookViewController.this.selectionEnd = end;
        }

        public int getSelectionEnd() {
            return BookViewController.this.selectionEnd;
        }

        /**
         * Changes mode without showing the toast.
         */
        public void setMode(StudyMode mode) {
            BookViewController.this.setModeSilently(mode);
        }

        public StudyMode getMode() {
            return BookViewController.this.mode;
        }
    }

    public static enum StudyMode {
        /**
         * setMode treats Study and Copy alike as study mode.
         */
        Study, Nomal, Copy;
    }

}
