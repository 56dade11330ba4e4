/*
 * Looks up one chapter of a book by its path and chapter index.
 */
package app.reader2;

import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;

public interface ChapterSource {
	
	Chapter getChapter(String path, int chapterIndex);
}
