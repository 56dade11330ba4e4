/*
 * A custom Android view that reads a paginated text book aloud sentence by sentence and draws the
 * current page with the spoken sentence marked. A TxtReaderContext supplies the pages, paragraphs
 * and file details; each opened page is split into sentences, one is spoken through TtsManager,
 * and each completed utterance tagged "finish" moves to the next sentence and then the next page.
 * Gestures and public methods stop speech and post numbered messages to the inner ReaderHandler,
 * which moves pages after a 200 ms delay and then announces the page. The reading position lives
 * in pageIndex, sentenceIndex and paragraphIndex and is saved through the ReaderController
 * listener, so setOnBookInfoSaveListener must be called before setReaderContext for a book to
 * open.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.media.AudioManagerCompat;

import com.wellelor.happyboy.activities.bookstore.localbook.model.BookViewGesture;
import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.PageData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.ParagraphBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.SentenceBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.lib.utils.DensityUtils;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.lib.utils.ScreenUtils;

import app.util.AppHelper;
import app.util.ControlKeyBroadcaster;
import app.dialog.LoadingDialog;
import app.dialog.InputDialog;
import app.ui.ToastUtil;
import app.media2.SentenceSplitter;
import app.media2.UriPathUtils;
import app.tts2.TtsManager;
import app.audio.InitListener;
import app.database.BookInfo;
import app.database.BookMark;
import app.reader2.GestureHandler;
import app.reader2.ParagraphStore;
import app.reader2.ReaderController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description: 朗读图书
 **/
public class ReaderBookView extends View implements GestureHandler, InitListener, ReaderController, TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Used twice: as the measured view height and in onDraw to decide how far to scroll.
     */
    private int screenHeight;
    /**
     * margin insets the text from the left and from the page width; topOffset places the first
     * baseline below the top edge.
     */
    private int margin, topOffset;
    /**
     * Stays -1 until a page is opened; getBookRecordBean skips -1 values so they never overwrite a
     * saved position.
     */
    private int pageIndex = -1;
    private int sentenceIndex = -1;
    /**
     * Comes from the saved record or from paragraphBackTask after each page load.
     */
    private int paragraphIndex;
    /**
     * Refreshed only in openPosition and jumpToSentence, so it is 0 until a page is opened.
     */
    private int pageCount;
    /**
     * Stays 0 until setFastPage is called, and with 0 a fast move reloads the current page.
     */
    private int fastPageStep;
    private int textSize;
    /**
     * Starts as ERROR, so speak keeps queueing retries until onInit reports SUCCESS.
     */
    private int initStatus = TextToSpeech.ERROR;
    /**
     * Walks back from the paragraph findParagraph returns to the first paragraph on the current
     * page and stores its index, at most 8 steps. Example: paragraphs 10 to 14 on page 3 and a
     * search hit at 13 give 12, 11, 10, then 9 lies on page 2, so paragraphIndex becomes 10. With
     * more than 8 earlier paragraphs on one page it stops on the eighth one back.
     */
    private Runnable paragraphBackTask = new Runnable() {
        @Override
        public void run() {
            ParagraphBean paragraphBean = findParagraph();
            int pageIndex = paragraphBean.pageIndex;
            int count = 8;
            do {
                if (count <= 0) break;
                count--;
                int index = paragraphBean.paragraphIndex - 1;
                if (index < 0) break;
                ParagraphBean previousParagraph = readerContext.getParagraphData().getParagraph(index);
                if (previousParagraph.pageIndex != pageIndex) {
                    paragraphIndex = paragraphBean.paragraphIndex;
                    break;
                } else {
                    paragraphIndex = previousParagraph.paragraphIndex;
                    paragraphBean = previousParagraph;
                }
            } while (true);
        }
    };
    /**
     * Raw text of the current page; onDraw and loadSentences do nothing while it is empty.
     */
    private String pageContent;
    private int lineSpacing;
    private int charSpacing;
    /**
     * 是否是精读模式
     */
    private boolean isJingdu;
    /**
     * tts
     */
    private TtsManager speaker;
    /**
     * 是否正在朗读
     */
    private boolean isSpeaking;
    /**
     * 文档 上下文
     */
    private TxtReaderContext readerContext;
    /**
     * Sentences of the current page that sentenceIndex points into; the last one may carry the
     * opening text of the next page appended to it.
     */
    private ArrayList<SentenceBean> sentences = new ArrayList<>();
    /**
     * 字体颜色
     */
    private int textColor;
    /**
     * Runs page moves, engine resets and speak retries on the thread that built the view.
     */
    private ReaderHandler handler;
    /**
     * 缓存提示
     */
    private LoadingDialog ttsCacheHelper;
    /**
     * tts 参数
     */
    private HashMap<String, String> speechParams = new HashMap<>();
    /**
     * 上一页 最后一句话
     */
    private String lastSentenceTail = "";
    /**
     * 历史记录 listener
     */
    private ReaderController bookInfoListener;
    /**
     * 是否暂停朗读
     */
    private boolean isStopped;
    private GestureDetector gestureDetector;
    private Paint textPaint, highlightPaint;

    /**
     * The only constructor takes attributes, so the view is built from a layout.
     */
    public ReaderBookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * load pre page
     */
    private void loadPrevPage() {
        // On the first page nothing changes; otherwise the previous page starts from sentence 0.
        if (readerContext != null) {
            ArrayList<PageData> pages = readerContext.getPages();
            if (pageIndex > 0) {
                pageIndex--;
                pageContent = pages.get(pageIndex).pageContent;
                loadCurrentPage();
            }
        }
    }

    /**
     * init View
     */
    private void initView() {
        // The speaker gets this view as its InitListener, so onInit arrives later and speak waits
        // until then.
        ttsCacheHelper = new LoadingDialog(getContext());
        UriPathUtils.setReadAloudDescription(true, this);
        // Sizes are converted once here; setFontSize changes textSize later.
        textSize = DensityUtils.sp2px(getContext(), 18f);
        topOffset = DensityUtils.dp2px(getContext(), 72f);
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        margin = DensityUtils.dp2px(getContext(), 15f);
        charSpacing = DensityUtils.dp2px(getContext(), 2f);
        lineSpacing = DensityUtils.dp2px(getContext(), 10f);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(Color.RED);
        BookViewGesture bookViewGesture = new BookViewGesture();
        bookViewGesture.setOnGestureListener(this);
        // Touch events from onTouchEvent go through this detector to bookViewGesture, which was
        // given this view as its listener.
        gestureDetector = new GestureDetector(bookViewGesture);
        gestureDetector.setIsLongpressEnabled(true);
        speaker = new TtsManager(getContext(), this);
        // The "finish" utterance id is the tag onUtteranceCompleted checks before moving to the
        // next sentence.
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "finish");
        setClickable(false);
        AppHelper.suppressAccessibilityEvents(this);
        handler = new ReaderHandler();
    }

    /**
     * 打开当前位置
     *
     * @param pageIndex
     * @param sentenceIndex
     */
    private void openPosition(int pageIndex, int sentenceIndex) {
        // Unlike jumpToSentence, both indices are stored even when the page is out of range, and
        // then nothing is loaded.
        this.pageIndex = pageIndex;
        this.sentenceIndex = sentenceIndex;
        ArrayList<PageData> pages = readerContext.getPages();
        pageCount = pages.size();
        if (pageCount > 0 && this.pageIndex < pages.size()) {
            pageContent = pages.get(this.pageIndex).pageContent;
            loadSentences(this.sentenceIndex);
        }
    }

    /**
     * load sentences
     *
     * @param sentenceIndex param
     */
    private void loadSentences(int sentenceIndex) {
        // Sets the start sentence, saves the position, splits the page and speaks from the start
        // sentence. An index past the end restarts at 0 (5 sentences and a saved index of 7 start
        // at sentence 0); a negative index speaks nothing.
        this.sentenceIndex = sentenceIndex;
        sentences.clear();
        if (TextUtils.isEmpty(pageContent)) return;
        // Saves before splitting, so the stored record already points at this page and start
        // sentence.
        saveBookRecord();
        sentences.addAll(SentenceSplitter.splitSentences(getContext(), pageContent));
        if (sentences != null && sentences.size() > 0) {
            int len = sentences.size();
            int startIndex = this.sentenceIndex;
            if (startIndex == 0) {
                // lastSentenceTail still holds the text appended to the previous load's last
                // sentence; when the page opens with that same sentence it was already spoken, so
                // reading starts at sentence 1 unless it is the only one.
                if (sentences.get(0).getContent().equals(lastSentenceTail)) {
                    if (len == 1) {
                        speak(sentences.get(0).getContent());
                    } else {
                        this.sentenceIndex = 1;
                        speak(sentences.get(1).getContent());
                    }
                } else {
                    speak(sentences.get(0).getContent());
                }
            }
            if (!isLastPage()) {
                // Off the last page, the start of the next page is appended to the last sentence
                // so a sentence split across pages is spoken whole; if the joined text would pass
                // 500 characters the tail is cleared and nothing is appended.
                lastSentenceTail = SentenceSplitter.nextPageLeadSentence(getContext(), sentences.get(len - 1).getContent(), readerContext, pageIndex);
                if (!TextUtils.isEmpty(lastSentenceTail)) {
                    String content = sentences.get(len - 1).getContent() + lastSentenceTail;
                    if (content.length() > 500) lastSentenceTail = "";
                    else sentences.get(len - 1).setContent(content);
                }
                postInvalidate();
            }
            if (startIndex > 0 && startIndex < sentences.size()) {
                speak(sentences.get(startIndex).getContent());
            } else if (startIndex >= sentences.size()) {
                this.sentenceIndex = 0;
                speak(sentences.get(this.sentenceIndex).getContent());
            }

        }
        // The argument is ignored by updatePageLabel, which sends the current label itself.
        updatePageLabel(getPageNum());
        // Removing the pending run first keeps only one paragraph walk queued when pages change
        // quickly.
        handler.removeCallbacks(paragraphBackTask);
        handler.post(paragraphBackTask);
    }

    /**
     * re-create the speech engine after a delay
     */
    private void resetSentenceHandler() {
        // Drops pending speak retries and rebuilds the engine after 2 s through message 5; if the
        // new engine also reports failure through onInit, this runs again.
        handler.removeMessages(10);
        handler.sendEmptyMessageDelayed(5, 2000);
    }

    /**
     * go to next fast page
     */
    private void goToNextFastPage() {
        if (readerContext != null) {
            ArrayList<PageData> pages = readerContext.getPages();
            if (pages.size() > 0) {

                // Clamps to the last page. Example: 100 pages, step 5, at page 97: 97 is not below
                // 95, so pageIndex becomes 99.
                if (pageIndex < pages.size() - fastPageStep) {
                    pageIndex += fastPageStep;
                } else {
                    pageIndex = pages.size() - 1;
                }
                pageContent = pages.get(pageIndex).pageContent;
                loadCurrentPage();
            }
        }
    }

    /**
     * go to prev fast page
     */
    private void goToPrevFastPage() {
        if (readerContext != null) {
            ArrayList<PageData> pages = readerContext.getPages();
            // Clamps at the first page: with step 5 at page 3 it goes to page 0.
            if (pageIndex >= fastPageStep) pageIndex -= fastPageStep;
            else pageIndex = 0;
            pageContent = pages.get(pageIndex).pageContent;
            loadCurrentPage();
        }
    }

    /**
     * go to next page and speak
     */
    private void goToNextPageSpeak() {
        // Used for the automatic advance and for message 1; on the last page speech is left
        // stopped and nothing loads.
        stopSpeech();
        if (readerContext != null) {
            ArrayList<PageData> pages = readerContext.getPages();
            if (pageIndex < pages.size() - 1) {
                pageIndex++;
                pageContent = pages.get(pageIndex).pageContent;
                loadCurrentPage();
            }
        }
    }

    /**
     * Speech stops now and the page loads 200 ms later through message 2, after which the handler
     * announces the page.
     */
    public void goToPrevPage() {
        if (!isFirstPage()) {
            stopSpeech();
            handler.sendEmptyMessageDelayed(2, 200);
        } else {
            ControlKeyBroadcaster.speak(getContext(), "已经是第一页了", 0);
        }
    }

    /**
     * jump to chapter
     *
     * @param chapter
     */
    public void jumpToChapter(Chapter chapter) {
        // The chapter page and the next page are searched together, so when the title is only
        // matched among the next page's sentences, i can pass the end of the chapter page's list
        // and loadSentences then starts that page at sentence 0.
        String text = readerContext.getPages().get(chapter.pageIndex).pageContent;
        if (chapter.pageIndex < readerContext.getPages().size() - 1) {
            text += readerContext.getPages().get(chapter.pageIndex + 1).pageContent;
        }
        ArrayList<SentenceBean> sentenceBeanList = SentenceSplitter.splitSentences(getContext(), text);
        if (sentenceBeanList != null) {
            for (int i = 0, len = sentenceBeanList.size(); i < len; i++) {
                if (sentenceBeanList.get(i).getContent().contains(chapter.Title)) {
                    jumpToSentence(chapter.pageIndex, i);
                    return;
                }
            }
        }
        // No sentence holds the title, so the chapter page opens at its first sentence.
        jumpToPage(chapter.pageIndex);
    }

    /**
     * jump to sentence
     *
     * @param pageIndex
     * @param sentenceIndex
     */
    public void jumpToSentence(int pageIndex, int sentenceIndex) {
        // An out-of-range page is ignored without any message; the start sentence is checked later
        // by loadSentences.
        if (readerContext == null || readerContext.getPages() == null) return;
        if (pageIndex < readerContext.getPages().size()) {
            this.pageIndex = pageIndex;
            pageCount = readerContext.getPages().size();
            pageContent = readerContext.getPages().get(this.pageIndex).pageContent;
            loadSentences(sentenceIndex);
        }
    }

    /**
     * jump to text
     *
     * @param pageIndex
     * @param text
     */
    public void jumpToText(int pageIndex, String text) {
        // Opens the first sentence of the page that contains the text; when none does or the page
        // is out of range, it falls back to jumpToPage, which ignores out-of-range pages.
        if (readerContext == null || readerContext.getPages() == null) return;
        if (pageIndex < readerContext.getPages().size()) {
            String textContent = readerContext.getPages().get(pageIndex).pageContent;
            ArrayList<SentenceBean> sentenceBeanList = SentenceSplitter.splitSentences(getContext(), textContent);
            if (sentenceBeanList != null) {
                for (int i = 0, len = sentenceBeanList.size(); i < len; i++) {
                    if (sentenceBeanList.get(i).getContent().contains(text)) {
                        jumpToSentence(pageIndex, i);
                        return;
                    }
                }
            }
        }
        jumpToPage(pageIndex);
    }

    /**
     * read context
     *
     * @param readerContext context
     */
    public void setReaderContext(TxtReaderContext readerContext) {
        this.readerContext = readerContext;
        // In this mode, only the context is stored: no record is restored, nothing is opened and
        // the music is not started.
        if (isJingdu) return;
        // The record is found by file name and size; a known book gets its paragraph and position
        // back, a new one gets a record inserted and opens at page 0, sentence 0.
        TxtFileMsg fileMsg = readerContext.getFileMsg();
        if (bookInfoListener != null) {
            BookInfo bookInfo = bookInfoListener.findBookRecord(fileMsg.FileName, fileMsg.FileSize);
            if (null != bookInfo) {
                paragraphIndex = bookInfo.paragraphIndex;
                openPosition(bookInfo.pageIndex, bookInfo.pageSentenceIndex);
            } else {
                bookInfoListener.insertBookRecord(getBookRecordBean());
                openPosition(0, 0);
            }
        }
        setMusicPaused(false);
    }

    /**
     * Reads the open book's saved record again and returns to its position. Does nothing before a
     * book has loaded.
     */
    public void loadBookRecord() {
        // Unlike setReaderContext, a missing record is not inserted and the position is left as it
        // is.
        if (readerContext == null || readerContext.getFileMsg() == null || bookInfoListener == null) return;
        BookInfo bookInfo = bookInfoListener.findBookRecord(readerContext.getFileMsg().FileName, readerContext.getFileMsg().FileSize);
        if (null != bookInfo) {
            paragraphIndex = bookInfo.paragraphIndex;
            openPosition(bookInfo.pageIndex, bookInfo.pageSentenceIndex);
        }
    }

    /**
     * find para by current page
     *
     * @return paragraph
     */
    public ParagraphBean findParagraph() {
        // Binary search over paragraphs ordered by page; it returns any paragraph on the current
        // page, not always the first, which is why paragraphBackTask walks back. Example: 20
        // paragraphs, mid 10 on page 5 while on page 3 narrows the range to 0..9. With no match an
        // empty ParagraphBean is returned.
        int findCount = readerContext.getParagraphData().getParagraphNum(), start = 0, mid;
        while (findCount > start) {
            mid = (findCount + start) / 2;
            ParagraphBean paragraphStr = readerContext.getParagraphData().getParagraph(mid);
            if (paragraphStr.pageIndex == pageIndex) return paragraphStr;
            if (readerContext.getParagraphData().getParagraph(mid).pageIndex > pageIndex) {
                findCount = mid;
            } else start = mid + 1;
        }
        return new ParagraphBean();
    }

    /**
     * save book record
     */
    public void saveBookRecord() {
        // Does nothing until a listener is set.
        if (bookInfoListener != null) bookInfoListener.updateBookRecord(getBookRecordBean());
    }

    /**
     * set background and font color
     *
     * @param textColor
     * @param bgColor
     */
    public void setBackgroundAndColor(int textColor, int bgColor) {
        // textColor is applied to the paint only in onDraw, so the invalidate is what shows it.
        this.textColor = textColor;
        setBackgroundColor(bgColor);
        invalidate();
    }

    /**
     * set font size
     *
     * @param textSize     int
     * @param isRefreshNow refresh
     */
    public void setFontSize(int textSize, boolean isRefreshNow) {
        // The argument is in sp and is converted to pixels for both paints.
        this.textSize = DensityUtils.sp2px(getContext(), textSize);
        textPaint.setTextSize(this.textSize);
        highlightPaint.setTextSize(this.textSize);
        if (isRefreshNow) {
            postInvalidate();
        }
    }

    /**
     * announce current page
     */
    public void announcePage() {
        // Only speaks the page number while reading is paused; while reading, the new page's
        // speech follows instead.
        if (isStopped) {
            ControlKeyBroadcaster.speak(getContext(), getCurrentPageNum(), 0);
        }
    }

    /**
     * save record and release speaker
     */
    public void release() {
        // Drops pending speak retries and saves the position before the engine is stopped;
        // System.gc is only a hint to the runtime.
        handler.removeMessages(10);
        saveBookRecord();
        if (speaker != null) {
            stopSpeech();
            speaker.stop();
        }
        if (sentences != null) sentences.clear();
        System.gc();
    }

    /**
     * resume speaker
     */
    public void resumeSpeech() {
        // isStopped must be cleared first, because speak returns at once while it is set;
        // isSpeaking is set even when speak only queued a retry.
        if (speaker != null) {
            isStopped = false;
            speak(getSpeakingText());
            isSpeaking = true;
            UriPathUtils.setReadAloudDescription(true, this);
        }
    }

    /**
     * stop speaker
     */
    public void stopSpeech() {
        // Drops queued speak retries and clears isSpeaking, then message 8 updates the read-aloud
        // description with the new state.
        handler.removeMessages(10);
        if (isSpeaking) {
            isSpeaking = false;
            if (speaker != null) {
                speaker.getStatus();
            }
        }
        handler.sendEmptyMessage(8);
    }

    /**
     * notify listener that reading has ended
     */
    @Override
    public void onBookFinished() {
        if (bookInfoListener != null) bookInfoListener.onBookFinished();
    }

    /**
     * This and the following ReaderController methods forward to the listener when one is set;
     * findBookRecord returns null without one.
     */
    @Override
    public void insertBookRecord(BookInfo bookInfo) {
        if (bookInfoListener != null) bookInfoListener.insertBookRecord(bookInfo);
    }

    @Override
    public void updatePageLabel(String pageLabel) {
        // The argument is not used; the current page label is sent instead.
        if (bookInfoListener != null) bookInfoListener.updatePageLabel(getPageNum());
    }

    @Override
    public BookInfo findBookRecord(String bookName, long fileSize) {
        if (bookInfoListener != null) return bookInfoListener.findBookRecord(bookName, fileSize);
        return null;
    }

    @Override
    public void updateBookRecord(BookInfo bookInfo) {
        if (bookInfoListener != null) bookInfoListener.updateBookRecord(bookInfo);
    }

    @Override
    public void saveBookmark(BookMark bookMark) {
        if (bookInfoListener != null) bookInfoListener.saveBookmark(bookMark);
    }

    /**
     * 返回图书的记录
     *
     * @return 图书的记录
     */
    public BookInfo getBookRecordBean() {
        // Starts from the stored record so fields not set here are kept, then overlays the current
        // position, size and time. A missing listener or context ends in the catch and returns
        // null.
        try {
            ParagraphStore paragraphData = readerContext.getParagraphData();
            BookInfo bookInfo = bookInfoListener.findBookRecord(readerContext.getFileMsg().FileName, readerContext.getFileMsg().FileSize);
            if (null == bookInfo) bookInfo = new BookInfo();
            bookInfo.path = readerContext.getFileMsg().FilePath;
            // -1 means nothing opened yet, so the saved value is kept.
            if (sentenceIndex != -1) bookInfo.pageSentenceIndex = sentenceIndex;
            if (pageIndex != -1) bookInfo.pageIndex = pageIndex;
            bookInfo.name = readerContext.getFileMsg().FileName;
            bookInfo.paragraphIndex = paragraphIndex;
            bookInfo.pageNum = readerContext.getPages().size();
            bookInfo.chars = paragraphData.getCharNum();
            bookInfo.bytes = readerContext.getFileMsg().FileSize;
            bookInfo.time = System.currentTimeMillis();

            return bookInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回当前句子的书签
     *
     * @return 返回当前句子的书签
     */
    public BookMark getMarkRecordBean() {
        // getSpeakingText gives a single space when no sentence is selected, which passes this
        // check; only an empty sentence returns null here.
        if (TextUtils.isEmpty(getSpeakingText())) return null;
        try {
            BookMark bookMark = new BookMark();
            BookInfo bookInfo = getBookRecordBean();
            if (bookInfo != null) {
                bookMark.bytes = bookInfo.bytes;
                bookMark.filePath = bookInfo.path;
                bookMark.id = bookInfo.id;
                bookMark.pageIndex = bookInfo.pageIndex;
                bookMark.pageNum = bookInfo.pageNum;
                bookMark.pageSentenceIndex = bookInfo.pageSentenceIndex;
                bookMark.name = getSpeakingText();
                return bookMark;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回当前句子
     *
     * @return 返回当前句子
     */
    public String getSpeakingText() {
        // A single space, not empty text, when sentenceIndex is outside the list.
        String sentenceText = " ";
        if (sentences != null && sentenceIndex <= sentences.size() - 1 && sentenceIndex >= 0)
            sentenceText = sentences.get(sentenceIndex).getContent();
        return sentenceText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(pageContent)) return;
        // Each character takes a cell of textSize plus charSpacing; a line wraps after a newline
        // or when x reaches the page width less the margin.
        int x = getLeft() + margin, y = getTop() + topOffset - textSize, lineCount = 1, maxY = 0;
        textPaint.setColor(textColor);
        if (sentences == null || sentences.size() == 0 || TextUtils.isEmpty(pageContent)) return;
        for (int index = 0; index < sentences.size(); index++) {
            char[] chars = sentences.get(index).getContent().toCharArray();
            boolean isFocused = sentenceIndex == index;
            for (char c : chars) {
                if (isFocused) {
                    // Each character of the spoken sentence gets a red box under it, and maxY
                    // tracks an estimate of the bottom of that sentence's last line.
                    canvas.drawRect(x, y - textSize, charSpacing + x + textSize, y + lineSpacing, highlightPaint);
                    maxY = textSize * lineCount + lineSpacing * (lineCount + 2);
                }
                canvas.drawText(String.valueOf(c), x, y, textPaint);
                x += charSpacing + textSize;

                if (c == '\n' || x >= readerContext.getPageParam().PageWidth - margin) {
                    x = getLeft() + margin;
                    y += textSize + lineSpacing;
                    lineCount++;
                }
            }
        }
        // Once the marked sentence reaches half the screen, the view scrolls so that point sits a
        // third down. Example: screenHeight 1920 and maxY 1200 is at least 960, so it scrolls to
        // 1200 - 640 = 560.
        if (maxY >= screenHeight / 2) {
            scrollTo(getScrollX(), maxY - (screenHeight / 3));
        } else {
            scrollTo(getScrollX(), 0);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Needs more than 200 px of travel and 100 px/s of speed; horizontal swipes are checked
        // first. Left goes to the next page, right to the previous one, down runs a fast move back
        // and up a fast move forward.
        if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 100) {
            goToNextPage();
        } else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 100) {
            goToPrevPage();
        } else if (e2.getY() - e1.getY() > 200 && Math.abs(velocityY) > 100) {
            prevParagraph();
        } else if (e1.getY() - e2.getY() > 200 && Math.abs(velocityY) > 100) {
            nextParagraph();
        }
        return true;
    }

    @Override
    public void onInit(int conde) {
        // Failure schedules an engine rebuild; success registers this view for utterance
        // completion.
        initStatus = conde;
        if (initStatus != TextToSpeech.SUCCESS) {
            resetSentenceHandler();
        } else {
            speaker.setCompletionListener(this);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Tapping while speaking marks reading as stopped so later speak calls return; tapping
        // while paused clears it so speech can start.
        setIsStop(isSpeaking);
        if (isSpeaking) {
            stopSpeech();
            showPageNum();
        } else {
            // Unless music is on in the settings, a silent clip is played and audio focus
            // requested before speaking.
            if (!(boolean) SPUtils.get(getContext(), "boyinfo_setting", "isOpenMusic", false)) {
                AppHelper.playSilentClip(getContext());
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                AudioManagerCompat.requestAudioFocus(audioManager, AppHelper.createAudioFocusRequest(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {

                    }
                }));
            }
            speak(getSpeakingText());
        }
        // Pauses the music if speech did not start on this tap, otherwise starts it.
        setMusicPaused(!isSpeaking);
        return false;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Only utterances tagged "finish" advance reading; speak passes "done" for empty text, which
        // does not move to the next sentence.
        if (utteranceId.equals("finish") && isSpeaking) {
            // stopSpeech clears isSpeaking, and the following speak sets it again for the next
            // sentence.
            stopSpeech();
            if (sentences == null || sentences.size() == 0) return;
            if (sentenceIndex < sentences.size() - 1) {
                sentenceIndex++;
                speak(sentences.get(sentenceIndex).getContent());
            } else if (sentenceIndex == sentences.size() - 1) {
                // After the last sentence of the last page the listener is told the book is
                // finished; otherwise the next page is loaded and spoken.
                if (pageIndex >= readerContext.getPages().size() - 1) {
                    onBookFinished();
                } else goToNextPageSpeak();
            }
        }
    }

    public void speak(String text) {
        // Retries through message 10 every 200 ms until the engine is ready; isStopped is only
        // checked once it is.
        if (initStatus != TextToSpeech.SUCCESS) {
            // engine not ready yet: retry later
            Message msg = new Message();
            msg.obj = text;
            msg.what = 10;
            handler.sendMessageDelayed(msg, 200);

            return;
        }
        if (isStopped) return;
        if (TextUtils.isEmpty(text)) {
            onUtteranceCompleted("done");
            return;
        }

        isSpeaking = true;
        handler.sendEmptyMessage(8);
        // QUEUE_FLUSH drops anything the engine still had queued; the redraw moves the red marks
        // to the new sentence.
        speaker.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the screen width and height, whatever the parent allows.
        setMeasuredDimension(ScreenUtils.getScreenWidth(getContext()), screenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap opens the bookmark editor for the current sentence.
        showMarkDialog();
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture so the detector receives the rest of it.
        return true;
    }

    /**
     * show bookmark dialog
     */
    public void showMarkDialog() {
        // Speech stops first and is not resumed when the dialog closes.
        stopSpeech();
        InputDialog inputDialog = new InputDialog(getContext());
        inputDialog.setTitle("编辑书签");
        inputDialog.setText(getSpeakingText());
        inputDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onPositiveClick(View view, EditText editText) {
                // Empty text is refused with a toast; otherwise the edited text becomes the
                // bookmark name.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtil.showMessage(getContext(), "书签内容不能为空");
                    return;
                }
                if (bookInfoListener != null) {
                    BookMark markRecordBean = getMarkRecordBean();
                    if (markRecordBean != null) {
                        markRecordBean.name = editText.getText().toString();
                        bookInfoListener.saveBookmark(markRecordBean);
                    }
                }
            }

            @Override
            public void onNegativeClick(View view, EditText editText) {

            }
        });
        inputDialog.setConfirmText("添加");
        inputDialog.setCancelText("取消");
        inputDialog.show();
    }

    /**
     * fast forward by several pages
     */
    public void nextParagraph() {
        stopSpeech();
        // Speech stops now and message 4 moves fastPageStep pages forward 200 ms later.
        handler.sendEmptyMessageDelayed(4, 200);
    }

    /**
     * fast backward by several pages
     */
    public void prevParagraph() {
        stopSpeech();
        // Speech stops now and message 3 moves fastPageStep pages back 200 ms later.
        handler.sendEmptyMessageDelayed(3, 200);
    }

    /**
     * go to next page
     */
    public void goToNextPage() {
        if (!isLastPage()) {
            stopSpeech();
            // Speech stops now and message 1 loads and speaks the next page 200 ms later.
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            ControlKeyBroadcaster.speak(getContext(), "已经是最后一页了", 0);
        }
    }

    private boolean isFirstPage() {
        return pageIndex <= 0;
    }

    private boolean isLastPage() {
        // True without a context, so next-page requests then announce the last page.
        return readerContext == null || pageIndex >= readerContext.getPages().size() - 1;
    }

    private void loadCurrentPage() {
        loadSentences(0);
    }

    /**
     * 页码文字
     *
     * @return 页码
     */
    private String getPageNum() {
        // Joins the current page label with the page count, e.g. page 4 of 120.
        return getCurrentPageNum() + "共" + getPageCount() + "页";
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public void jumpToMark(BookMark bookMark) {
        if (bookMark != null) {
            // Goes through openPosition, so the saved paragraphIndex is not restored from the
            // mark.
            openPosition(bookMark.pageIndex, bookMark.pageSentenceIndex);
        }
    }

    public void jumpToPage(int pageIndex) {
        jumpToSentence(pageIndex, 0);
    }

    public void setOnBookInfoSaveListener(ReaderController listener) {
        bookInfoListener = listener;
    }

    /**
     * number of pages for a fast page turn
     */
    public void setFastPage(int fastPage) {
        fastPageStep = fastPage;
    }

    public void stopSpeechEngine() {
        speaker.resetEngine();
    }

    public void showPageNum() {
        ControlKeyBroadcaster.speak(getContext(), getPageNum(), 0);
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public String getCurrentPageNum() {
        // One-based page label; before any page is opened pageIndex is -1, so it shows page 0.
        return "第" + (pageIndex + 1) + "页";
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setIsJingdu(boolean isJingdu) {
        this.isJingdu = isJingdu;
    }

    public void setIsStop(boolean stop) {
        this.isStopped = stop;
    }

    @Override
    public void setMusicPaused(boolean paused) {
        if (bookInfoListener != null) bookInfoListener.setMusicPaused(paused);
    }

    /**
     * Messages 1 to 4 move pages, 5 rebuilds the engine, 8 updates the read-aloud description and
     * 10 retries speaking the text in obj.
     */
    @SuppressLint("HandlerLeak")
    public class ReaderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // goto next page
                    goToNextPageSpeak();
                    break;
                case 2: // goto prev page
                    loadPrevPage();
                    break;
                case 3: // fast backward
                    goToPrevFastPage();
                    break;
                case 4: // fast forward
                    goToNextFastPage();
                    break;
                case 5: // reset speaker
                    try {
                        // The new engine reports through onInit again, and the utterance tag is
                        // set again for it.
                        speaker = new TtsManager(getContext(), ReaderBookView.this);
                        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "finish");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6: // hide tts cache hint
                    if (ttsCacheHelper != null && ttsCacheHelper.isShowing())
                        ttsCacheHelper.dismissIfShowing();
                    break;
                case 7: // stop speaker
                    stopSpeech();
                    break;
                case 8: // tts ability description
                    UriPathUtils.setReadAloudDescription(isSpeaking, ReaderBookView.this);
                    break;
                case 9: // resume speak
                    resumeSpeech();
                    break;
                case 10: // speak string
                    String text = (String) msg.obj;
                    speak(text);
                    break;
                default:
                    break;
            }
            // After each page move (messages 1 to 4) the page number is spoken, but only while
            // reading is paused.
            if (msg.what <= 4) {
                announcePage();
            }
        }
    }

}
