/*
 * Contract for position-based text readers. A path is opened first; then chunks or segments are
 * read by offset, progress is reported, offsets are adjusted, and the reader is closed when done.
 * FileTextReader implements it with byte offsets.
 */
package textreader;

import android.content.Context;

import java.io.IOException;

public abstract class TextReader {

    protected Context context;

    public TextReader(Context context) {
        this.context = context;
    }

    public abstract void close();

    public abstract String readAt(long offset) throws IOException;

    public abstract String readChunk(int size, long offset) throws IOException;

    public abstract String progressAt(long offset);

    public abstract String readSegment(int size, long offset) throws IOException;

    public abstract String getContent();

    public abstract long measureOffset(long offset);

    public abstract boolean open(String path);

}
