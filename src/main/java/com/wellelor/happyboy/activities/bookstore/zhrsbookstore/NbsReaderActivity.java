/*
 * Runs a full-screen reading screen that speaks chapter text aloud, with a TTSBookView doing
 * display and speech and a BookViewController driving it. For the ZHYD source type, a
 * ChapterReader fetches the text and hands it back through onResult. onResult posts it to
 * readingHandler, which loads it into the controller and restarts speech 300 ms later. Controller
 * callbacks and the page-end listener move the reader: start calls preload, end and page end call
 * next, and pause calls previous. Playback is also driven by media buttons through a
 * MediaSessionCompat, by key-ups while the activity is active, and by a shortcut broadcast that is
 * registered only between onResume and onPause.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.receiver.MediaButtonIntentReceiver;
import com.wellelor.happyboy.view.bookview.BookSourceBase;
import com.wellelor.happyboy.view.bookview.BookViewController;
import com.wellelor.happyboy.view.bookview.TTSBookView;

import app.calendar.ToastUtils;

import app.util.AppConstants;
import app.util.AppHelper;
import app.util.ControlKeyBroadcaster;
import app.util.ScreenCloseMonitor;

import bookreader.ChapterReader;

public class NbsReaderActivity extends BaseActivity implements BookSourceBase.ResultListener, AudioManager.OnAudioFocusChangeListener,
        View.OnClickListener, ScreenCloseMonitor.ScreenCloseListener {

    private TTSBookView bookView;

    private BookViewController bookController;

    private ChapterReader reader;

    private String currentTitle;

    /**
     * True only between onResume and onPause; onKeyUp forwards keys to the view only while it is
     * set.
     */
    private boolean active;

    /**
     * Created only in initFromIntent, so it stays null when the activity has no intent; onResume
     * and onPause then skip registering and unregistering it.
     */
    private ShortcutBroadcast shortcutReceiver;

    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    private ScreenCloseMonitor screenCloseMonitor;

    /**
     * The reader is given this activity as its result listener, so fetched chapters come back
     * through onResult. Only the ZHYD source type loads a chapter here; for any other type nothing
     * is fetched.
     */
    private void initFromIntent() {
        Intent intent = this.getIntent();
        if (intent == null)
            return;
        reader = new ChapterReader(this, intent, this);

        shortcutReceiver = new ShortcutBroadcast();
        bookController.readIntent(intent);

        switch (bookController.getSourceType()) {
            case ZHYD:
                reader.reloadChapter();
                break;
            default:
                break;
        }
    }

    /**
     * Font color, font size and background color are stored as strings and parsed with
     * Integer.parseInt, so a stored value that is not a number throws. When nothing is stored the
     * defaults are 2, 1 and 1.
     */
    private void loadSettings() {
        SharedPreferences prefs = this.getSharedPreferences("boyinfo_setting", Context.MODE_PRIVATE);

        String str_font_color = prefs.getString("set_font_color", "2");
        String str_font_size = prefs.getString("set_font_size", "1");
        String str_background_color = prefs
                .getString("set_background_color", "1");
        boolean zoom_on_off = prefs.getBoolean("zoom_on_off", false);
        boolean continues_on_off = prefs.getBoolean("continues_on_off", false);
        bookController.applyTextColor(Integer.parseInt(str_font_color));
        bookController.setFontSize(Integer.parseInt(str_font_size));
        bookController.applyBackgroundColor(Integer.parseInt(str_background_color));
        bookView.setZoom(zoom_on_off);
        bookView.setContinuousRead(continues_on_off);

        keepScreenOn(prefs.getBoolean("str_keep_screen", false));
    }

    /**
     * Only result code 200 with data is handled: the "position" extra (0 if absent) is passed to
     * seekTo, which moves the reader only for ZHYD. The request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 200 && data != null) {
            int pos = data.getIntExtra("position", 0);
            seekTo(pos);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The reader position is passed to setResult as this activity's result code, so the caller
     * receives the position in the resultCode argument.
     */
    @Override
    public void onBackPressed() {
        bookController.stopReading();
        setResult(reader.getPosition());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.book_view);
        this.setTitle("正文阅读");
        initBaseLayout();

        bookView = (TTSBookView) findViewById(R.id.book_view);
        // At the end of a page the reader advances only when continuous reading is on; otherwise
        // speech simply stops there.
        bookView.setPageEndListener(new TTSBookView.PageEndListener() {
            @Override
            public void onPageEnd() {
                if (bookView.isContinuousRead()) {
                    pageBackward();
                }
            }
        });
        // The controller must exist before loadSettings and initFromIntent run, because both call
        // into it.
        bookController = new BookViewController(this, bookView, this);
        bookController.setCallback(new BookViewController.ReadCallback() {

            @Override
            public void onStart() {
                pageForward();
            }

            @Override
            public void onPause() {
                bookController.stopReading();
                // The pending chapter index is cleared before stopSpeaking steps the reader back
                // with previous (ZHYD only).
                reader.requestedIndex = -1;
                stopSpeaking();
            }

            @Override
            public void onEnd() {
                bookController.stopReading();
                pageBackward();
            }
        });
        loadSettings();
        initFromIntent();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Audio focus is requested on the music stream. The media session then routes headset
            // and media keys to the callback below.
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
            mediaSession = new MediaSessionCompat(this, "msc", mediaButtonReceiver, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Only key-down events are handled, and every key-down is consumed by
                    // returning true, even for key codes that none of the cases match. Key-up
                    // events and intents without a key event fall through to the default handling.
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null) {
                        int keyCode = event.getKeyCode();
                        int action = event.getAction();
                        if (action == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_HEADSETHOOK:// 79
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 85
                                    // The hook and play/pause keys toggle speech based on the
                                    // view's isSpeaking flag.
                                    if (bookView.isSpeaking)
                                        bookView.stopReading();
                                    else
                                        bookView.startReading();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:// 127
                                    // 停止播放
                                    bookView.stopReading();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:// 126
                                    // 开始播放声音
                                    bookView.startReading();
                                    break;
                            }
                            return true;
                        }
                    }
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }
            });
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
        }
        AppHelper.checkTtsLibraryVersion(this);
        AppHelper.showTtsConflictDialog(this);
        AppHelper.playSilentClip(this);
    }

    /**
     * Building the options menu also stops speech, so the menu never opens while text is being
     * read.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        bookView.stopReading();
        bookController.sendTouchExploration(0, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed first, so a delayed load (1), restart (2) or speak
        // (10/11) message cannot reach the view or controller after they are released.
        readingHandler.removeCallbacksAndMessages(null);
        bookView.stopReading();
        bookView.release();
        bookController.closeDatabase();
        bookController.cancelTasks();
        bookController.stopPhoneListening();

        if (reader != null)
            reader.close();

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (mediaSession != null)
            mediaSession.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (active) {
            bookView.handleKeyCode(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Mirrors onResume. The screen monitor instance created in the last onResume is detached and
     * unregistered, control keys are disabled, and the shortcut receiver is unregistered if it
     * exists.
     */
    @Override
    protected void onPause() {
        screenCloseMonitor.setListener(null);
        screenCloseMonitor.unregister();
        active = false;
        bookController.sendTouchExploration(0, true);
        setControlKeyEnabled(false);
        if (shortcutReceiver != null) {
            unregisterReceiver(shortcutReceiver);
        }
        super.onPause();
    }

    @Override
    public void onRecentAppsPressed() {
    }

    @Override
    public void onHomeKeyPressed() {
        bookView.stopReading();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Holds the last raw chapter text from onResult, without the title prefix. Copy, and sharing
     * for the search, law and dictionary source types, use this text.
     */
    String copiedText = null;

    @SuppressLint("HandlerLeak")
    Handler readingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        bookController.stopReading();
                        bookController.loadText(msg.obj.toString());
                        readingHandler.sendEmptyMessageDelayed(2, 300);
                    } else {
                        String text = getResources()
                                .getString(R.string.err_no_content);
                        ControlKeyBroadcaster.speak(getBaseContext(),
                                text, 0);
                    }
                    break;
                case 2:
                    bookController.restartReading();
                    break;
                case 3:
                    bookController.stopReading();
                    break;
                case 10:
                case 11:
                    if (msg.obj != null) {
                        ControlKeyBroadcaster.speak(getBaseContext(),
                                msg.obj + "", 0);
                    }
                    break;
            }
        }
    };

    /**
     * The raw result is saved to copiedText before any prefixing. When currentTitle is non-null,
     * the spoken text becomes the title resource, then the title, a semicolon and the result. A
     * null result with no title leaves obj null, and message 1 then speaks the no-content error.
     */
    @Override
    public void onResult(String result) {
        copiedText = result;
        if (currentTitle != null) {
            result = getResources().getString(R.string.title) + currentTitle
                    + ";" + result;
        }
        Message msg = new Message();
        msg.obj = result;
        msg.what = 1;
        // The text is handed to readingHandler after 200 ms and loaded on the main thread.
        readingHandler.sendMessageDelayed(msg, 200);
    }

    @Override
    protected void onResume() {
        // Cleared on every resume, so the title prefix in onResult applies only if currentTitle is
        // set again after this point.
        currentTitle = null;
        // A new ScreenCloseMonitor is created on every resume, because onPause unregisters the
        // previous one and detaches its listener.
        screenCloseMonitor = new ScreenCloseMonitor(this);
        screenCloseMonitor.setListener(this);
        screenCloseMonitor.register();
        active = true;
        setControlKeyEnabled(true);
        if (shortcutReceiver != null) {
            IntentFilter filter = new IntentFilter();
            // Two action strings are registered; the receiver reacts to any non-empty action the
            // same way.
            filter.addAction("baoyi.happyboy.action.book.switch");
            filter.addAction("baoyi.bookengine.action.book.switch");
            registerReceiver(shortcutReceiver, filter);
        }
        bookView.stopSpeaking();
        super.onResume();
    }

    private void setControlKeyEnabled(boolean enabled) {
        ControlKeyBroadcaster.sendControlKeyEvent(this, enabled);
    }

    public String getChapterTitle() {
        return reader.getChapterTitle();
    }

    /**
     * Only ever adds FLAG_KEEP_SCREEN_ON; passing false leaves any existing flag in place.
     */
    public void keepScreenOn(boolean alwaysOn) {
        if (alwaysOn)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Feature ids: 0 copies the text, 1 toggles study mode, 3 opens the chapter URL in a browser,
     * 4 shares. Any other id, including 2, does nothing.
     */
    @Override
    public void onMenuItemSelected(int featureId) {
        switch (featureId) {
            case 0:
                copyText();
                break;
            case 1:
                bookController
                        .toggleStudyMode();
                break;
            case 3:
                // An empty chapter URL, or a failure while parsing it or starting the viewer, ends
                // in the same "cannot open in browser" toast.
                if (TextUtils.isEmpty(reader.getChapterUrl()))
                    ToastUtils.showLongToast(NbsReaderActivity.this, "该页面不支持浏览器打开");
                else {
                    try {
                        Uri url = Uri.parse(reader.getChapterUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        intent.setData(url);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showLongToast(NbsReaderActivity.this, "该页面不支持浏览器打开");
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                // Speech is stopped through message 3 before the share chooser opens.
                readingHandler.sendEmptyMessage(3);
                String shareText;
                // Search, law and dictionary sources share the raw copied text. The "LiShiJinTian"
                // origin shares the controller's bookSource. Everything else shares the chapter
                // title, a comma and the chapter URL.
                if (bookController.getSourceType() == AppConstants.ChannelType.SEARCH_PUBLIC
                        || bookController.getSourceType() == AppConstants.ChannelType.LAWS
                        || bookController.getSourceType() == AppConstants.ChannelType.XINHUAZIDIAN)
                    shareText = getResources().getString(R.string.shard_link) + copiedText;
                else if (bookController.getFrom() != null
                        && bookController.getFrom().equals("LiShiJinTian")) {
                    shareText = getResources().getString(R.string.shard_link) + bookController.bookSource;
                } else
                    shareText = getResources().getString(R.string.shard_link) + getChapterTitle()
                            + "," + reader.getChapterUrl();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.str_shared));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, getTitle()));
                break;
        }
    }

    /**
     * A null copiedText is replaced with an empty string, so the clipboard is always written and
     * the success message always shows. This uses the older text-only setText clipboard call.
     */
    public void copyText() {
        // Gets a handle to the clipboard service.
        @SuppressWarnings("deprecation")
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (copiedText == null) {
            copiedText = "";
        }
        clipboardManager.setText(copiedText);
        bookController.showMessage(getResources()
                .getString(R.string.copy_success), Toast.LENGTH_SHORT);
    }

    /**
     * For ZHYD it steps the reader back with previous() and returns true; for any other source it
     * does nothing and returns false.
     */
    public boolean stopSpeaking() {
        switch (bookController.getSourceType()) {
            case ZHYD:
                reader.previous();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Advances the reader with next() only for ZHYD, but returns true for every source type.
     */
    public boolean pageBackward() {
        switch (bookController.getSourceType()) {
            case ZHYD:
                reader.next();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Calls preload() only for ZHYD and returns true in all cases; the controller's onStart
     * callback calls this method.
     */
    public boolean pageForward() {
        switch (bookController.getSourceType()) {
            case ZHYD:
                reader.preload();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns 0 after seeking for ZHYD; every other source type returns -1 and nothing moves.
     */
    public int seekTo(int pos) {
        switch (bookController.getSourceType()) {
            case ZHYD:
                reader.seekTo(pos);
                break;
            default:
                return -1;
        }
        return 0;
    }

    /**
     * The message is shown unchanged only when it equals the exact reconnecting string; any other
     * message gets a hint to try the browser. Afterwards, for NEWS sources with continuous reading
     * on, the reader moves on to the next item.
     */
    @Override
    public void onError(String textInfo) {
        if (textInfo.equals("正在重新连接")) {
            Toast.makeText(NbsReaderActivity.this, textInfo, Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(NbsReaderActivity.this, textInfo + ",您可尝试通过浏览器打开",
                    Toast.LENGTH_LONG).show();
        }
        if (bookView == null && reader == null)
            return;

        if (bookController.getSourceType() == AppConstants.ChannelType.NEWS) {
            if (bookView.isContinuousRead()) {
                pageBackward();
            }
        }
    }

    /**
     * Any broadcast with a non-empty action acts like a tap in the center of the book view.
     */
    public class ShortcutBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                bookView.handleCenterTap();
            }
        }

    }

    private void initBaseLayout() {
        this.setSleepLocked(true);
    }

    /**
     * Normal and study mode stop speech and switch mode with the second argument set to true; copy
     * mode stops speech and switches through setModeSilently. The start and end position buttons
     * set highlightPosition to -1 and 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_model:
                bookController.stopReading();
                bookController
                        .setMode(
                                BookViewController.StudyMode.Nomal,
                                true);
                break;
            case R.id.study_model:
                bookController.stopReading();
                bookController.setMode(
                        BookViewController.StudyMode.Study,
                        true);
                break;
            case R.id.copy:
                bookController.stopReading();
                bookController.setModeSilently(
                        BookViewController.StudyMode.Copy);
                break;
            case R.id.edit_startpos:
                bookController.highlightPosition = -1;
                break;
            case R.id.edit_endpos:
                bookController.highlightPosition = 1;
                break;
            case R.id.copy_text:
                copyText();
                // After copying, message 10 is posted with a 600 ms delay.
                readingHandler.sendEmptyMessageDelayed(10, 600);
                break;
        }
    }
}
