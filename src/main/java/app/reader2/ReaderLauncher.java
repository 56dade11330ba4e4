/*
 * Starts loading a text book for a reader context and reports the outcome through a LoadCallback.
 */
package app.reader2;

import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

public interface ReaderLauncher {
	void startLoading(LoadCallback callback, TxtReaderContext readerContext);
}
