/*
 * Opens one LibraryDatabase on the "BoyDb" store and records a reading position across the
 * chapter, history and bookrack tables. Subclasses share the public db field and call close when
 * finished.
 */
package bookreader;

import android.content.Context;

import app.database2.LibraryDatabase;

/**
 * 封装 LibraryDatabase 操作（章节记录、阅读历史、书架章节）。
 */
public abstract class BookDatabase {

    /**
     * Set once in the constructor and public, so subclasses and callers query it directly.
     */
    public LibraryDatabase db;

    public BookDatabase(Context context) {
        db = new LibraryDatabase(context, "BoyDb");
    }

    /**
     * 记录章节阅读位置并更新阅读历史及书架。
     * 执行以下操作：
     * 1. 检查 chapter 表中是否已存在该书籍章节；存在则更新进度，不存在则插入新记录
     * 2. 检查 history 表中是否已存在该书籍阅读历史；存在则更新，不存在则插入新记录
     * 3. 如果该书籍在书架表 bookrack 中存在，则同步更新书架中的章节信息
     */
    public void recordReading(String bookName, String chapterName, String chapterUrl, String source, int position) {
        if (db.hasMatchingRow("chapter", "name", bookName, "sourcename", source)) {
            // The chapter row is matched on the sourcename column, while history and bookrack
            // match on source.
            db.updateChapterPosition(bookName, source, position);
        } else {
            db.insertChapter(bookName, source, false, position);
        }

        if (db.hasMatchingRow("history", "name", bookName, "source", source)) {
            db.updateHistory(bookName, chapterUrl, source, position);
        } else {
            db.insertHistory(bookName, chapterUrl, source, position);
        }

        if (db.hasMatchingRow("bookrack", "name", bookName, "source", source)) {
            db.updateBookChapter(bookName, source, chapterName);
        }
    }

    /**
     * Only releases db. A subclass that overrides it calls super.close(), as ChapterReader does.
     */
    public void close() {
        db.close();
    }
}
