/*
 * Facade that owns at most one TextReader at a time and forwards calls to it. open replaces any
 * previous reader with a new FileTextReader. Before the first open, read calls return null and
 * measureOffset returns 0 instead of throwing.
 */
package textreader;

import android.content.Context;

import java.io.IOException;

public class TextLoader {

    private Context context;
    private TextReader reader;
    public int index = 0;
    /**
     * Mirrors the result of the most recent open call.
     */
    private boolean loaded;
    private boolean smartBreak;

    public TextLoader(Context context) {
        this.context = context;
    }

    public void close() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    public String readAt(long charOffset) throws IOException {
        if (reader == null)
            return null;
        return reader.readAt(charOffset);
    }

    public String readChunk(int size, long offset) throws IOException {
        if (reader == null)
            return null;
        return reader.readChunk(size, offset);
    }

    public String progressAt(long offset) {
        if (reader == null)
            return null;
        return reader.progressAt(offset);
    }

    public String readSegment(int size, long offset) throws IOException {
        if (reader == null)
            return null;
        return reader.readSegment(size, offset);
    }

    public long measureOffset(long offset) {
        if (reader == null)
            return 0;
        return reader.measureOffset(offset);
    }

    public boolean open(String path) {
        // The old reader is closed before being replaced, so only one reader is ever held.
        if (reader != null) {
            reader.close();
            reader = null;
        }
        // The new reader is kept even when open fails, so later reads reach it rather than
        // returning null.
        reader = new FileTextReader(context, smartBreak);
        boolean isOpen = reader.open(path);
        if (isOpen)
            loaded = true;
        else loaded = false;
        return isOpen;
    }


    /**
     * Requires a prior open, and returns the reader's charset name.
     */
    public String getContent() {
        return reader.getContent();
    }


    public boolean isLoaded() {
        return loaded;
    }
}
