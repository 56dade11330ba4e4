/*
 * Reads a local text book aloud in the background, one sentence at a time, while the reading
 * screen is closed. It shares the book with LocalBookReadActivity through that activity's static
 * readerContext. A page is split into sentences, and each finished utterance advances to the next
 * sentence, then the next page, then optionally the next book in the same folder. Progress is
 * stored in BookDatabase by file name and restored on load. Broadcasts, headset buttons, phone
 * calls and the bound ReadingApi all drive the same startSpeaking, stopSpeaking and saveProgress
 * methods.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.PhoneReceiver;
import com.wellelor.happyboy.activities.bookstore.localbook.model.PageData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.SentenceBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.happyboy.receiver.MediaButtonIntentReceiver;

import aidl.ReadingApi;
import app.audio.InitListener;
import callback2.PostingCallback;
import app.database.BookDatabase;
import app.database.BookInfo;
import app.media2.UriPathUtils;
import app.media2.SentenceSplitter;
import app.media2.TxtFileOpener;
import app.reader2.LoadCallback;
import app.reader2.ParagraphStore;
import app.storage.StorageUtils;
import app.tts2.TtsManager;
import app.util.AppHelper;
import app.util.ControlKeyBroadcaster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 后台朗读服务
 */
public class BookReaderService extends Service implements
        InitListener, TextToSpeech.OnUtteranceCompletedListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Static flag set in onCreate and cleared in onDestroy; the binder's isAvailable reports it.
     */
    public static boolean isRunning;// 服务是否在运行

    /**
     * Same object as LocalBookReadActivity.readerContext; switchToNextBook replaces it with a
     * freshly loaded book.
     */
    private TxtReaderContext readerContext;// 阅读内容实体
    /**
     * Holds only the utterance id "done", which onUtteranceCompleted checks before advancing.
     */
    private HashMap<String, String> utteranceParams = new HashMap<String, String>();// 朗读时的附加参数
    private ArrayList<SentenceBean> sentences = new ArrayList<SentenceBean>();// 朗读句子集合
    /**
     * Other books in the current book's folder, refilled by loadBookState and consumed from index
     * 0 by switchToNextBook.
     */
    private ArrayList<TxtFileMsg> fileMsgs = new ArrayList<TxtFileMsg>();// 文件集合

    private TtsManager ttsEngine;// 文字转语音引擎
    /**
     * -1 means no sentence chosen yet; currentSentence then triggers a state load, and
     * createProgress keeps the stored index instead of writing -1.
     */
    private int sentenceIndex = -1;// 朗读的句子下标
    private int pageIndex;// 朗读的页码下标

    private int ttsInitStatus;// 文字转语音引擎初始化状态
    private boolean isSpeaking;// 是否正在朗读

    private PowerManager.WakeLock wakeLock;// 唤醒锁
    private BookDatabase progressDb;// 朗读进度数据库

    private String pageContent;// 朗读的页面
    /**
     * Lead sentence of the next page that readSentence appended to this page's last sentence, so
     * the next page can skip it when it starts with the same text.
     */
    private String carryOverText = "";// 把下一页文字顺延到这页

    private String serviceTag = "book_service";// 标记

    /**
     * Set by the lock view's screen-on broadcast so that the next unlock does not jump back to the
     * reader.
     */
    private boolean screenLocked = false;// 是否锁屏
    private MediaSessionCompat mediaSession;// 媒体会话

    private MediaPlayer backgroundPlayer = null;//background music player

    private MessageHandler handler;// 消息处理

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The TTS engine is built only when the activity has already loaded a book; otherwise
        // onStartCommand or message 5 creates it later.
        readerContext = LocalBookReadActivity.readerContext;
        if (readerContext != null) {
            ttsEngine = new TtsManager(this, this);
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
        }

        handler = new MessageHandler();
        // The database must exist before message 0 runs loadBookState or any save happens.
        initDatabase();// 初始化服务数据库
        // 接收系统和前台发送来的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("baoyi.bookengine.action.book.switch");
        filter.addAction("baoyi.happyboy.action.book.switch");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.wellelor.service.SLEEP");// 休眠模式动作
        filter.addAction("cmd_pause");// 暂停
        filter.addAction("cmd_play");// 播放
        filter.addAction("cmd_toggle_pause");// 切换
        filter.addAction("com.wellelor.lockview.screen.on");//亮屏
        registerReceiver(actionReceiver, filter);

        IntentFilter phoneFilter = new IntentFilter();//来电电话接收
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Any call stops reading and saves the position; the end of a call does nothing, so
        // reading resumes only through an explicit play.
        phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallCallback() {
            @Override
            public void onCallStarted() {
                stopSpeaking();
                saveProgress();
            }

            @Override
            public void onCallEnded() {
            }
        });
        registerReceiver(phoneReceiver, phoneFilter);
    }

    private PhoneReceiver phoneReceiver;// 电话接收

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // 加载书籍的朗读进度
                    loadBookState();
                    break;
                case 5:
                    // 没有文字转语音引擎，则尝试重新初始化
                    ttsEngine = new TtsManager(BookReaderService.this, BookReaderService.this);
                    utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
                    break;
                case 2001:
                    // 亮屏以后处理的消息，自动返回阅读页面
                    if (isSpeaking) {
                        returnToReader();
                    }
                    break;
                case 7:
                    stopSpeaking();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭服务时，释放唤醒锁
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        isRunning = false;
        // 资源释放
        releaseResources();
        utteranceParams.clear();
        sentences.clear();

        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
        }

        if (progressDb != null) {
            progressDb.close();
        }

        if (backgroundPlayer != null) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        stopForeground(false);

        if (audioManager != null) audioManager.abandonAudioFocus(this);
        if (mediaSession != null) mediaSession.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only binds carrying this action receive the ReadingApi stub; any other bind gets null.
        if ("com.wellelor.service.aidl".equals(intent.getAction())) {
            return serviceBinder;
        }
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private AudioManager audioManager;// 音频管理

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; the service then stays alive without
        // reloading anything.
        if (intent == null) {
            return START_STICKY;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Created once and made non-counted, so repeated start commands never stack
            // acquisitions and a single release frees it.
            wakeLock = pm.newWakeLock(1, getClass().getName());
        }
        wakeLock.setReferenceCounted(false);
        if (!wakeLock.isHeld()) {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the lock drops by itself after one day if
            // onDestroy never releases it.
            wakeLock.acquire(24 * 60 * 60 * 1000);
        }
        readerContext = LocalBookReadActivity.readerContext;
        if (readerContext != null && ttsEngine == null) {// 初始化文字转语音引擎
            ttsEngine = new TtsManager(this, this);
            utteranceParams.clear();
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
        }

        startBackgroundMusic();
        // Missing extra defaults to true, so a plain start command assumes reading is wanted.
        isSpeaking = intent.getBooleanExtra("isSpeaking", true);
        // The position is loaded 200 ms later on the handler rather than inside this call.
        handler.sendEmptyMessageDelayed(0, 200);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // 焦点获得，控制混音
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // 注册远程控制的事件监听类
            ComponentName mComponentName = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
            // Each start command replaces any earlier media session, so only one is registered for
            // button events.
            if (mediaSession != null) mediaSession.release();
            mediaSession = new MediaSessionCompat(this, "msc", mComponentName, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null) {
                        int keyCode = event.getKeyCode();
                        int action = event.getAction();
                        // Only key-down events are handled and consumed; key-up and other events
                        // fall through to the default handling.
                        if (action == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    if (isSpeaking) {
                                        stopSpeaking();
                                    } else {
                                        startSpeaking();
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    startSpeaking();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    stopSpeaking();
                                    // Only the explicit pause key saves progress; the play/pause
                                    // toggle above just stops.
                                    saveProgress();
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    }
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
            });
            if (!mediaSession.isActive()) mediaSession.setActive(true);
        }
        return START_STICKY;
    }

    private void startBackgroundMusic() {
        SharedPreferences sp = getSharedPreferences("local_book", MODE_PRIVATE);
        boolean backgroundPlay = getSharedPreferences("boyinfo_setting", MODE_PRIVATE).getBoolean("isOpenMusic", false);
        if (backgroundPlay) {
            // Both settings are stored as strings and parsed, so a non-numeric value throws
            // NumberFormatException; the defaults are track 1 at 100 percent volume.
            int backgroundMusicWhich = Integer.parseInt(sp.getString("backgroundMusicWhich", "1"));
            int volumePercent = Integer.parseInt(sp.getString("backgroundMusicVolume", "100"));
            // An existing player is stopped and released before a new one replaces it, so repeated
            // start commands never leave two players.
            if (backgroundPlayer != null) {
                backgroundPlayer.stop();
                backgroundPlayer.release();
            }
            backgroundPlayer = StorageUtils.createMusicPlayer(this, backgroundMusicWhich);
            StorageUtils.setVolumePercent(this, backgroundPlayer, volumePercent);
            backgroundPlayer.setLooping(true);
        } else {
            // With music off, AppHelper plays a silent clip instead.
            AppHelper.playSilentClip(this);
        }
    }

    @Override
    public void onInit(int status) {
        ttsInitStatus = status;
        // Success only records the status; loadBookState attaches the completion listener when it
        // sees SUCCESS.
        if (status != TextToSpeech.SUCCESS) {
            scheduleInit();// 稍后重新创建文字转语音引擎
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (utteranceId.equals("done") && isSpeaking && readerContext != null) {// 朗读完成的回调
            // Clears isSpeaking; speak below sets it again, so the chain continues only while this
            // callback keeps finding isSpeaking true.
            stopSpeaking();
            if (sentences == null || sentences.size() == 0) return;
            int size = sentences.size();
            // Example: with 5 sentences, index 2 moves to 3 and speaks it; at index 4 it either
            // turns the page or, on the last page, saves and tries the next book.
            if (sentenceIndex < size - 1) {
                sentenceIndex = sentenceIndex + 1;
                speak(sentences.get(sentenceIndex).getContent());
            } else if (sentenceIndex == size - 1) {
                if (pageIndex >= readerContext.getPages().size() - 1) {
                    saveProgress();
                    switchToNextBook();
                } else {
                    nextPage();
                }
            }
        }
    }

    private void nextPage() {
        stopSpeaking();
        if (readerContext == null) return;
        if (null != readerContext) {
            ArrayList<PageData> pages = readerContext.getPages();
            // On the last page nothing changes, so reading simply stops after the call to
            // stopSpeaking.
            if (pageIndex < pages.size() - 1) {
                pageIndex++;
                pageContent = pages.get(pageIndex).pageContent;
                readFromStart();
            }
        }
    }


    private void switchToNextBook() {
        // 检查是否开启自动读下一本的功能
        boolean isAutoRead = getSharedPreferences("local_book", MODE_PRIVATE).getBoolean("automatic_reading_next_book", false);
        if (isAutoRead) {
            // Books are taken in list order, and each is removed once it is used, so each sibling
            // is read at most once until loadBookState refills the list.
            if (fileMsgs.size() > 0) {
                TxtFileMsg txtFileMsg = fileMsgs.get(0);
                String txtPath = txtFileMsg.FilePath;
                String txtName = txtFileMsg.FileName;
                fileMsgs.remove(0);

                // 清理旧的阅读上下文
                readerContext.clear();
                // Cleared and dropped before openBook assigns a new context, so the old book's
                // pages are no longer reachable.
                readerContext = null;

                // 提示用户正在切换书籍
                ControlKeyBroadcaster.speak(getApplicationContext(), "正在切换" + txtName, 0);

                // 加载并打开下一本书
                openBook(txtPath);
            } else {
                // 所有书籍已朗读完毕
                ControlKeyBroadcaster.speak(getApplicationContext(), "书籍已经全部朗读结束", 0);
            }
        }
    }

    /**
     * 在后台线程中加载书籍，加载成功后恢复朗读进度
     *
     * @param txtPath 书籍路径
     */
    private void openBook(final String txtPath) {
        readerContext = UriPathUtils.createReaderContext(this, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on a worker thread; on success message 0 makes loadBookState
                // restore or create the new book's progress and start reading.
                new TxtFileOpener().open(txtPath, readerContext, false, new PostingCallback(null, new LoadCallback() {
                    @Override
                    public void onFailure(String message) {
                        ControlKeyBroadcaster.speak(BookReaderService.this.getApplicationContext(), message, 0);
                    }

                    @Override
                    public void onSuccess() {
                        handler.sendEmptyMessageDelayed(0, 200);
                    }
                }));
            }
        }).start();
    }

    /**
     * 根据页面和句子下标开始朗读
     *
     * @param pageCursor 页面下标
     * @param index      句子下标
     */
    private void restorePosition(int pageCursor, int index) {
        if (readerContext == null) return;
        // pageCursor must be a valid index into the pages; with no pages, only the indices are
        // stored and nothing is spoken.
        this.pageIndex = pageCursor;
        sentenceIndex = index;
        if (readerContext.getPages().size() > 0) {
            pageContent = readerContext.getPages().get(this.pageIndex).pageContent;
            readSentence(sentenceIndex);
        }
    }

    private void loadBookState() {
        if (readerContext == null) return;

        if (ttsInitStatus == TextToSpeech.SUCCESS) {
            // Before init succeeds the listener is not attached, so finished utterances cannot
            // advance reading.
            ttsEngine.setCompletionListener(this);
        }

        TxtFileMsg fileMsg = readerContext.getFileMsg();
        if (fileMsg != null) {
            fileMsgs.clear();
            // The sibling list is rebuilt every time a book's state loads.
            fileMsgs.addAll(StorageUtils.listSiblingBooks(fileMsg.FilePath, fileMsg.FileName));

            // Progress records are keyed by file name only, so two files with the same name in
            // different folders share one record.
            BookInfo progress = progressDb.getBook(fileMsg.FileName);
            if (progress != null) {
                restorePosition(progress.pageIndex, progress.pageSentenceIndex);
            } else {
                // A book with no record gets a new one and starts at page 0, sentence 0.
                BookInfo newTask = createProgress();
                progressDb.insertBook(newTask);
                restorePosition(0, 0);
            }
        }
    }

    /**
     * 初始化数据库
     *
     */
    private synchronized void initDatabase() {
        progressDb = new BookDatabase(this);
        progressDb.getWritableDatabase();
    }

    /**
     * 开始朗读
     *
     */
    public void startSpeaking() {// 开始朗读
        if (ttsEngine != null && readerContext != null) {
            Log.i("bookservice", "ttsStart");
            String content = currentSentence();// 当前句子
            // currentSentence returns null while no sentence is selected and schedules a state
            // load, so nothing is spoken and isSpeaking stays unchanged.
            if (content != null) {
                speak(currentSentence());
                isSpeaking = true;
            }
        }
        Log.i("bookservice", "can not ttsStart");
    }

    /**
     * 停止朗读
     *
     */
    public void stopSpeaking() {
        if (isSpeaking) {
            // Only the flag is cleared here; the engine itself is stopped in releaseResources.
            isSpeaking = false;
            if (ttsEngine != null) {
                ttsEngine.getStatus();
            }
        }
    }

    /**
     * 调用朗读引擎
     *
     */
    public void speak(String sentence) {// 开始朗读
        if (TextUtils.isEmpty(sentence)) {
            // An empty sentence counts as finished at once, so empty text advances without
            // reaching the engine.
            onUtteranceCompleted("done");
            return;
        }
        if (null != ttsEngine) {
            isSpeaking = true;
            // QUEUE_FLUSH drops any utterance still queued, so only one sentence is ever pending.
            ttsEngine.speak(sentence, TextToSpeech.QUEUE_FLUSH, utteranceParams);
        }
    }

    /**
     * 创建一个朗读进度
     */
    public BookInfo createProgress() {
        // Returns null unless background reading is enabled in preferences and a book file is
        // known.
        if (readerContext != null && isBackgroundRead() && readerContext.getFileMsg() != null) {
            try {
                BookInfo progress;
                ParagraphStore dataStore = readerContext.getParagraphData();
                // An existing record is reused, so fields not set below keep their stored values.
                progress = progressDb.getBook(readerContext.getFileMsg().FileName);
                if (progress == null) {
                    progress = new BookInfo();
                }
                progress.path = readerContext.getFileMsg().FilePath;
                // The -1 sentinel is never written, so an unset index keeps the last saved one.
                if (sentenceIndex != -1) progress.pageSentenceIndex = sentenceIndex;
                if (pageIndex != -1) progress.pageIndex = pageIndex;
                progress.name = readerContext.getFileMsg().FileName;
                progress.pageNum = readerContext.getPages().size();
                progress.chars = dataStore.getCharNum();
                progress.bytes = readerContext.getFileMsg().FileSize;
                progress.time = System.currentTimeMillis();
                return progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 获取接口
     */
    private final ReadingApi.ReadingApiStub serviceBinder = new ReadingApi.ReadingApiStub() {

        @Override
        public void play() {
            startSpeaking();
        }

        @Override
        public void stop() {
            stopSpeaking();
        }

        @Override
        public void resume() {
            returnToReader();
        }

        @Override
        public void pause() {
            releaseResources();
            // Saves and frees the engine first, then ends the service, which runs onDestroy.
            stopSelf();
        }

        @Override
        public boolean isAvailable() {
            // True only when a book is loaded, background reading is enabled and the service is
            // running.
            return readerContext != null && isBackgroundRead() ? isRunning : false;
        }

        @Override
        public boolean isSpeaking() {
            return readerContext == null ? false : isSpeaking;
        }

    };

    /**
     * 系统、前端广播接收事件
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            String action = intent.getAction();

            switch (action) {
                case "baoyi.happyboy.action.book.switch":
                case "baoyi.bookengine.action.book.switch":
                    //书籍切换广播
                    if (isSpeaking) {
                        stopSpeaking();
                    } else {
                        restorePosition(pageIndex, sentenceIndex);
                    }
                    break;
                case Intent.ACTION_USER_PRESENT:
                    // After the lock view's screen-on broadcast, the first unlock only clears the
                    // flag; later unlocks return to the reader 1 second after the unlock.
                    if (screenLocked) {
                        screenLocked = false;
                        return;
                    }
                    handler.sendEmptyMessageDelayed(2001, 1000);
                    break;
                case "com.wellelor.service.SLEEP":// 来自定时关闭广播动作
                    stopSpeaking();
                    saveProgress();
                    AppHelper.resetSleepSettings(BookReaderService.this);
                    break;
                case "cmd_pause":
                    stopSpeaking();
                    saveProgress();
                    break;
                case "cmd_play":
                    startSpeaking();
                    break;
                case "cmd_toggle_pause":
                    if (isSpeaking) {
                        stopSpeaking();
                    } else {
                        startSpeaking();
                    }
                    break;
                case "com.wellelor.lockview.screen.on":
                    screenLocked = true;
                    // Cancels a pending return so that showing the lock view keeps the service
                    // reading in the background.
                    handler.removeMessages(2001);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取当前所要读的句子
     *
     */
    public String currentSentence() {
        // Example: right after onCreate sentenceIndex is -1, so this schedules message 0 and
        // returns null.
        if (readerContext != null && (sentenceIndex == -1 || sentences == null)) {
            handler.sendEmptyMessageDelayed(0, 200);
            return null;
        }
        // An index past the end yields a single space, which speak passes to the engine because it
        // is not empty.
        return sentences != null && sentenceIndex <= sentences.size() - 1 ? sentences
                .get(sentenceIndex).getContent() : " ";
    }

    /**
     * 是否后台朗读的
     *
     */
    public boolean isBackgroundRead() {
        SharedPreferences sp = getSharedPreferences("local_book",
                MODE_PRIVATE);
        boolean background = sp.getBoolean("background_read", false);
        return background;
    }

    /**
     * 返回文字朗读的页面
     */
    public void returnToReader() {
        saveProgress();
        stopSpeaking();
        releaseResources();
        if (readerContext != null && readerContext.getFileMsg() != null) {
            Intent intent = new Intent();
            // The flag is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 桌面新的应用程序环境
            Bundle bundle = new Bundle();
            bundle.putString("from", "book_back_service");
            bundle.putString("txtPath", readerContext.getFileMsg().FilePath);
            bundle.putString("txtNames", readerContext.getFileMsg().FileName);
            intent.putExtras(bundle);
            intent.setClass(this, LocalBookReadActivity.class);
            startActivity(intent);
            // Passing true also removes the foreground notification.
            stopForeground(true);// 终止前台服务
        }
    }

    /**
     * 初始化
     *
     */
    private void scheduleInit() {
        handler.sendEmptyMessageDelayed(5, 2000);
    }

    /**
     * 当前页面是否是最后一页
     *
     */
    private boolean isLastPage() {
        // With no book loaded it counts as the last page, so no carry-over text is computed.
        return readerContext == null ? true : pageIndex >= readerContext
                .getPages().size() - 1;
    }

    /**
     * 开始阅读
     *
     */
    private void readFromStart() {
        readSentence(0);
    }

    /**
     * 保存阅读进度
     *
     */
    public void saveProgress() {
        progressDb.updateBook(createProgress());
    }

    /**
     * 阅读句子
     *
     */
    private void readSentence(int index) {
        // The index and the cleared list are set before the empty-page check, so an empty page
        // leaves no sentences behind.
        sentenceIndex = index;
        sentences.clear();
        if (!TextUtils.isEmpty(pageContent) == false
                || readerContext == null) return;
        // Progress is saved before splitting, so the stored sentence index is the requested one,
        // not the adjusted one.
        saveProgress();
        sentences.addAll(SentenceSplitter.splitSentences(this, pageContent));// 分句
        if (sentences == null || sentences.size() <= 0) return;
        int size = sentences.size();
        int requestedIndex = sentenceIndex;// 调整前的句子下标
        // Index 0 speaks here, skipping a first sentence equal to the carried text unless it is
        // the only sentence; indexes above 0 are spoken further down, after the carry-over is
        // applied.
        if (requestedIndex == 0) {
            if (sentences.get(0).getContent().equals(carryOverText)) {// 跳过下一页顺延过来的文字
                if (size == 1) {
                    speak(sentences.get(0).getContent());
                } else {
                    sentenceIndex = 1;
                    speak(sentences.get(1).getContent());
                }
            } else {
                speak(sentences.get(0).getContent());
            }
        }
        if (!isLastPage()) {// 不是最后一页
            // Carry-over is recomputed on every page except the last, so on the last page the
            // previous value is kept.
            carryOverText = SentenceSplitter.nextPageLeadSentence(this, sentences.get(size - 1).getContent(), readerContext, pageIndex);
            if (!TextUtils.isEmpty(carryOverText)) {
                String applyText = sentences.get(size - 1).getContent() + carryOverText;
                // Example: a 480-character last sentence plus a 30-character lead gives 510, so
                // nothing is appended and carryOverText is reset, so the next page reads its first
                // sentence normally.
                if (applyText.length() > 500) {// 跳过过于长的字符串
                    carryOverText = "";
                } else {
                    sentences.get(size - 1).setContent(applyText);
                }
            }
        }
        // A requested index at or past the new sentence count restarts the page at sentence 0; a
        // negative index speaks nothing.
        if (requestedIndex > 0 && requestedIndex < sentences.size()) {
            speak(sentences.get(requestedIndex).getContent());
        } else if (requestedIndex >= sentences.size()) {
            sentenceIndex = 0;
            speak(sentences.get(sentenceIndex).getContent());
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * 资源回收
     *
     */
    public void releaseResources() {
        saveProgress();
        // The engine is nulled so that the next onStartCommand builds a fresh one.
        if (ttsEngine != null) {
            stopSpeaking();
            ttsEngine.stop();
            ttsEngine = null;
        }
        if (sentences != null) {
            sentences.clear();
        }
        // Only a request to the runtime; collection is not guaranteed.
        System.gc();
    }
}
