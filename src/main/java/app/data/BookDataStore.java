package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of the online book being read, filled by the parser: entries "name##url",
 * or "url##name" for a boy source whose chapters are not yet listed; finishParse splits them into
 * the names and urls.
 */
public class BookDataStore {
    private static BookDataStore instance;
    private final List<String> entries = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<String> urls = new ArrayList<String>();
    private String bookName;
    private String sourceName;
    private boolean boySource;
    private boolean supportsDownload;
    private boolean chapterListed;
    private boolean special;
    private boolean loaded;
    private String description;

    public static synchronized BookDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new BookDataStore();
        }
        return instance;
    }

    /** Empties the chapters; the book and source names stay. */
    public void clear() {
        entries.clear();
        names.clear();
        urls.clear();
        boySource = false;
        supportsDownload = false;
        chapterListed = false;
        special = false;
        loaded = false;
        description = null;
    }

    public void addChapter(String entry) {
        entries.add(entry);
    }

    public void finishParse() {
        boolean urlFirst = boySource && !chapterListed;
        names.clear();
        urls.clear();
        for (String entry : entries) {
            String[] parts = entry.split("##", -1);
            String first = parts[0];
            String second = parts.length > 1 ? parts[1] : "";
            names.add(urlFirst ? second : first);
            urls.add(urlFirst ? first : second);
        }
        chapterListed = true;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getChapterNames() {
        return names;
    }

    public List<String> getChapterTitles() {
        return names;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getUris() {
        return urls;
    }

    public List<String> getChapterUrls() {
        return urls;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /** The source a download of this book comes from. */
    public String getSourceType() {
        return sourceName;
    }

    public boolean isBoySource() {
        return boySource;
    }

    public void setBoyDownload(boolean boySource) {
        this.boySource = boySource;
    }

    public boolean isSupportsDownload() {
        return supportsDownload;
    }

    public void setSupportsDownload(boolean supportsDownload) {
        this.supportsDownload = supportsDownload;
    }

    public boolean isChapterListed() {
        return chapterListed;
    }

    /** A boy source gives each chapter's url and title apart; the reader is sent "url^title". */
    public boolean hasSeparateUrl() {
        return boySource;
    }

    public boolean hasUriSuffix() {
        return hasSeparateUrl();
    }

    /** True once the raw list of a special source has been set. */
    public boolean isSpecial() {
        return special;
    }

    /**
     * The raw list of a special source: each non-empty line is one entry, serving as its title
     * and its url.
     */
    public void setChapterList(String raw) {
        names.clear();
        urls.clear();
        for (String line : raw.split("\\r?\\n")) {
            if (line.trim().length() > 0) {
                names.add(line.trim());
                urls.add(line.trim());
            }
        }
        special = true;
        chapterListed = true;
    }

    public String getIntroduce() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
