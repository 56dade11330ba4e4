/*
 * Loads and steps through the chapters of one book for a reader view. The book's identifiers come
 * from the launching Intent, and the chapter list comes from the cached JSON in ReaderPrefs.
 * Navigation methods move position and call loadChapter, which requests the chapter text through
 * NbsRequestTask. The parsed text goes to the listener, and the reading point is then stored
 * through recordReading and saveProgress. preload fetches the following chapter ahead of time and
 * keeps it in pendingContent, tagged by requestedIndex, so next can show it without a second
 * request; -1 and null mean nothing is pending.
 */
package bookreader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookChapterListBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookContentBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.view.bookview.BookSourceBase;

import app.database2.LibraryDatabase;
import app.storage.StorageUtils;
import app.util.JsonUtils2;
import bookshelf.BookRecordService;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapterReader extends BookDatabase {

    private BookSourceBase.ResultListener listener;
    private ArrayList<String> chapterUrls = new ArrayList<>();
    private ArrayList<String> chapterTitles = new ArrayList<>();

    /**
     * The index of the chapter being preloaded, or -1 when none is. pendingContent holds its JSON
     * once it arrives.
     */
    public int requestedIndex = -1;
    public String pendingContent;
    /**
     * The current index into chapterUrls and chapterTitles. getChapterTitle clamps it to the last
     * chapter and writes the clamped value back.
     */
    public int position;
    private int chapterCount;
    private String chapterUrl;
    private String chapterName;
    private String source;
    private String bookName;
    private String window;
    private String site;
    public LibraryDatabase db2;
    private BookInfoBean bookInfo;
    private NbsRequestTask task;
    private Context context;

    public ChapterReader(Context context, Intent intent, BookSourceBase.ResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.window = intent.getStringExtra("window");
        this.site = intent.getStringExtra("site");
        this.bookName = intent.getStringExtra("BookName");
        this.source = intent.getStringExtra("news_source");
        this.position = intent.getIntExtra("position", 0);
        this.db2 = new LibraryDatabase(context, "BoyDb");
        this.bookInfo = (BookInfoBean) intent.getSerializableExtra("bookInfoBean");

        // Both lists are filled in the same order, so one index names the same chapter in each.
        // With no cached list, chapterCount stays 0.
        NbsBookChapterListBean chapterListBean = JsonUtils2.fromJson(
                ReaderPrefs.getChapterList(context), NbsBookChapterListBean.class);
        if (chapterListBean != null && chapterListBean.getList() != null) {
            this.chapterCount = chapterListBean.getList().size();
            for (int i = 0; i < this.chapterCount; i++) {
                this.chapterUrls.add(chapterListBean.getList().get(i).getUrl());
                this.chapterTitles.add(chapterListBean.getList().get(i).getTitle());
            }
        }
        // Progress is synced only when chapters exist, since saveProgress reads the current title.
        if (this.chapterCount > 0) {
            saveProgress();
        }
    }

    public void loadChapter(boolean isUserRequest) {
        // Captured as final so the callback can tell a preload result from a user load. A value of
        // -1 marks a user load.
        final int preloadIndex = isUserRequest ? -1 : this.requestedIndex;
        this.chapterName = this.chapterTitles.get(this.position);
        // A user request, or a requestedIndex of 0 or less, loads position; only a preload loads
        // requestedIndex. Chapter 0 can therefore only be loaded as the current chapter.
        this.chapterUrl = this.chapterUrls.get(isUserRequest || this.requestedIndex <= 0 ? this.position : this.requestedIndex);

        HashMap<String, Object> params = new HashMap<>();
        long timestamp = NbsRequestTask.expireSeconds();
        params.put("application", "YOUR_APP_ID");
        params.put("window", this.window);
        params.put("class", 5);
        params.put("site", this.site);
        params.put("limit", NbsRequestTask.encodeTimestamp(timestamp));
        params.put("time", NbsRequestTask.subtractDay(timestamp));
        params.put("k", NbsRequestTask.urlEncode(this.chapterUrl));
        params.put("interface_class", 2);

        task = new NbsRequestTask(context, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Any failure drops the pending preload, so a later next falls back to a normal
                // request.
                ChapterReader.this.requestedIndex = -1;
                ChapterReader.this.pendingContent = null;
                ChapterReader.this.listener.onError(errorMessage);
            }

            @Override
            public void onSuccess(String classInfo, String entityType) {
                // 预加载的结果先缓存，翻到下一章时再使用
                if (preloadIndex != -1) {
                    // A preload result is kept only if requestedIndex still names that chapter. If
                    // a user load has reset it to -1 in the meantime, the late text is discarded.
                    if (ChapterReader.this.requestedIndex == preloadIndex) {
                        ChapterReader.this.pendingContent = classInfo;
                    }
                } else {
                    ChapterReader.this.requestedIndex = -1;
                    ChapterReader.this.pendingContent = null;
                    ChapterReader.this.onContentLoaded(classInfo);
                }
            }
        }, isUserRequest);

        task.execute(NbsRequestTask.buildQuery(params),
                params.get("class").toString(), JsonUtils2.toJson(params));
    }

    private void onContentLoaded(String json) {
        // Clearing here also covers next, which passes pendingContent in directly without going
        // through the callback.
        this.requestedIndex = -1;
        this.pendingContent = null;

        NbsBookContentBean contentBean = JsonUtils2.fromJson(json, NbsBookContentBean.class);
        if (contentBean != null) {
            String bookText = contentBean.text;
            if (!TextUtils.isEmpty(bookText)) {
                // Text made only of markup becomes empty after stripping and is then reported as
                // no content.
                bookText = StorageUtils.stripHtml(bookText);
            }
            if (TextUtils.isEmpty(bookText)) {
                ChapterReader.this.listener.onError(context.getResources().getString(R.string.err_no_content));
                return;
            }

            // Title and text are joined by a comma. For example, title "Ch 3" and text "abc" give
            // "Ch 3,abc".
            String titleAndText = getChapterTitle() + "," + bookText;
            ChapterReader.this.listener.onResult(titleAndText);

            BookRequester bookRequester = new BookRequester(context);
            HashMap<String, Object> bookParams = bookRequester.buildRequestParams(window,site,chapterUrl);

            NbsBookInfoBean bookInfoBean = new NbsBookInfoBean();
            bookInfoBean.setTitle(bookName);
            bookInfoBean.setUrl(chapterUrl);
            bookParams.put("data", JsonUtils2.toJson(bookInfoBean));

            // The class-6 parameters, plus a data entry holding the book title and chapter URL,
            // are serialized with a "zhrs" prefix and stored as the history chapterUrl.
            String storedChapterUrl = "zhrs" + JsonUtils2.toJson(bookParams);
            recordReading(bookName, getChapterTitle(), storedChapterUrl, source, position);
            saveProgress();
        } else {
            ChapterReader.this.listener.onError(context.getResources().getString(R.string.err_no_content));
        }
    }

    public void reloadChapter() {
        loadChapter(true);
    }

    @Override
    public void close() {
        super.close();
        if (task != null) {
            task.cancel(true);
        }
    }

    public void saveProgress() {
        // Runs only with a bookInfoBean extra and a logged-in user whose id is non-empty. The
        // record then gets the current position and title.
        if (this.bookInfo != null && UserSettings.userInfo != null
                && !TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
            this.bookInfo.setPosition(this.position);
            this.bookInfo.setChapterName(getChapterTitle());
            new BookRecordService(context).addRecord(this.bookInfo);
        }
    }

    public String getChapterTitle() {
        // For example, position 12 with 10 chapters becomes 9.
        if (this.position > this.chapterCount - 1) {
            this.position = this.chapterCount - 1;
        }
        return this.chapterTitles.get(this.position);
    }

    public void next() {
        // Position is advanced before the empty check and then clamped, so next at the last
        // chapter reloads that same chapter.
        this.position++;
        if (this.chapterCount == 0) {
            return;
        }
        if (this.position > this.chapterCount - 1) {
            this.position = this.chapterCount - 1;
        }
        // The cached text is used only when it was fetched for exactly this chapter; otherwise the
        // chapter is requested again.
        if (this.position == this.requestedIndex
                && this.requestedIndex > 0
                && !TextUtils.isEmpty(this.pendingContent)) {
            onContentLoaded(this.pendingContent);
        } else {
            reloadChapter();
        }
    }

    public void previous() {
        this.position--;
        if (this.chapterCount == 0) {
            return;
        }
        // previous at chapter 0 stays at 0 and reloads it.
        if (this.position < 0) {
            this.position = 0;
        }
        reloadChapter();
    }

    public void seekTo(int index) {
        // Out-of-range indices are ignored without a reload. With no chapters, every index is
        // rejected.
        if (index > this.chapterCount - 1 || index < 0) return;
        this.position = index;
        reloadChapter();
    }

    public void preload() {
        // Skips the request at the last chapter or when the next chapter is already requested. For
        // example, position 4 with requestedIndex 5 means chapter 5 is in flight or cached.
        if (this.position < this.chapterCount - 1
                && this.requestedIndex - this.position != 1) {
            this.requestedIndex = this.position + 1;
            loadChapter(false);
        }
    }

    public int getPosition() { return position; }

    public String getChapterUrl() {
        return this.chapterUrls.get(this.position);
    }
}
