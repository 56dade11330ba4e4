package app.reader2;

import app.database.BookInfo;
import app.database.BookMark;

/**
 * Contract for driving the reader: opening chapters, listeners, bookmarks and stopping.
 */
public interface ReaderController {

	void stop();

	void setListener(BookInfo info);

	void setPath(String path);

	BookInfo openChapter(String path, long start);

	void addListener(BookInfo info);

	void setCallback(BookMark mark);

	void setStop(boolean isStop);

}
