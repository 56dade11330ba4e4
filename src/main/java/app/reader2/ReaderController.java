package app.reader2;

import app.database.BookInfo;
import app.database.BookMark;

/**
 * Host side of the reader: stores and looks up reading progress records and bookmarks, shows the
 * page label, pauses background music and handles the end of a book.
 */
public interface ReaderController {

	void onBookFinished();

	void insertBookRecord(BookInfo info);

	void updatePageLabel(String pageLabel);

	BookInfo findBookRecord(String bookName, long fileSize);

	void updateBookRecord(BookInfo info);

	void saveBookmark(BookMark mark);

	void setMusicPaused(boolean paused);

}
