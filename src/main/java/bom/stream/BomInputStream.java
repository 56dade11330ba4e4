package bom.stream;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util2.StreamUtils;

/**
 * Reads through the delegate, checks its first bytes against the given boms on the first read, and
 * drops a matched bom unless keepBom is set.
 */
public class BomInputStream extends ExceptionHandlingInputStream {
  /**
   * Longest first, because findMatchingBom takes the first hit; a longer bom that starts with a
   * shorter one must be tried before it.
   */
  private static final Comparator<ByteOrderMark> BY_LENGTH_DESC = (first, second) -> compareByLengthDesc(first, second);

  private final boolean keepBom;
  private final List<ByteOrderMark> boms;
  private int[] buffer;
  private ByteOrderMark match;
  private int bufferLength;
  private int bufferPos;
  private int markPos;
  private boolean markBufferCleared;

  /**
   * Creates a new BomInputStream.
   *
   * @param delegate the input stream from which this will read
   * @param keepBom  whether to include the bom in the contents of this stream (true if the bom should
   *                 be returned by read(), false if the first bom read from the stream should be
   *                 thrown away)
   * @param boms     list of ByteOrderMarks to check for
   */
  public BomInputStream(InputStream delegate, boolean keepBom, ByteOrderMark... boms) {
    super(delegate);
    // At least one bom is required, because detect sizes its buffer from the longest bom.
    if (StreamUtils.lengthOrZero(boms) == 0) {
      throw new IllegalArgumentException("No BOMs specified");
    }
    this.keepBom = keepBom;
    // Arrays.asList is backed by the varargs array, so sorting the list also reorders the caller's
    // array.
    List<ByteOrderMark> bomList = Arrays.asList(boms);
    // List.sort needs API 24. Below that the caller's order is kept, so the first bom given sets
    // the match priority.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      bomList.sort(BY_LENGTH_DESC);
    }
    this.boms = bomList;
  }

  // Orders boms from longest to shortest
  private static int compareByLengthDesc(ByteOrderMark bom1, ByteOrderMark bom2) {
    return Integer.compare(bom2.length(), bom1.length());
  }

  /**
   * returns true if the buffer has the specified bom
   *
   * @param bom the bom to check for
   * @return true if the buffer starts with the passed bom
   */
  private boolean matchesBuffer(ByteOrderMark bom) {
    for (int i = 0; i < bom.length(); i++) {
      if (bom.get(i) != buffer[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Read from and consume the buffer
   *
   * @return the next buffered byte, or -1 if the buffer was already consumed
   * @throws IOException if the read fails
   */
  private int readBuffered() throws IOException {
    // Detection runs once, on the first call. Later calls only return the cached match.
    detect();
    // Returns -1 once the buffer is used up, so callers then read from the delegate.
    return bufferPos < bufferLength ? buffer[bufferPos++] : -1;
  }

  /**
   * Reads the first bytes of the underlying delegate input stream and checks them against the boms
   *
   * @throws IOException if an I/O error is encountered
   * @return The matched bom (or null)
   */
  public ByteOrderMark detect() throws IOException {
    // A null buffer means detection has not run yet, or reset cleared it.
    if (buffer == null) {
      bufferLength = 0;
      ByteOrderMark first = Collections.min(boms, BY_LENGTH_DESC);
      // This is the longest bom. With boms of lengths 3 and 2, three values are read
      // ahead.
      buffer = new int[first.length()];

      for (int i = 0; i < buffer.length; i++) {
        buffer[i] = in.read();
        bufferLength++;
        // Stops reading ahead at end of stream, so a short stream fills only part of the buffer.
        if (buffer[i] < 0) {
          break;
        }
      }

      match = findMatchingBom();
      // With keepBom, bufferPos stays 0 and the bom bytes are returned by read.
      if (match != null && !keepBom) {
        // skip the bom bytes; the rest of the buffer is content
        if (match.length() < buffer.length) {
          bufferPos = match.length();
        } else {
          // The bom fills the whole buffer, so no buffered content is left.
          bufferLength = 0;
        }
      }
    }
    return match;
  }

  private ByteOrderMark findMatchingBom() {
    for (ByteOrderMark bom : boms) {
      if (matchesBuffer(bom)) return bom;
    }
    return null;
  }

  /**
   * Return the name of the detected {@link ByteOrderMark}, or null if no bom was detected
   *
   * @return the bom name or null if none
   * @throws IOException if an I/O error is encountered
   */
  public String getBomName() throws IOException {
    detect();
    return match == null ? null : match.getName();
  }

  @Override
  public synchronized void mark(int readlimit) {
    // If detection has not run yet, reset must clear the buffer so detection runs again on the
    // bytes the delegate replays.
    markPos = bufferPos;
    markBufferCleared = buffer == null;
    in.mark(readlimit);
  }

  @Override
  public int read() throws IOException {
    int c = readBuffered();
    if (c < 0) return in.read();
    else return c;
  }

  /*
   * Tries to give the stream data as it was before the mark call.
   * This assumes that the underlying stream does the exact same thing
   */
  @Override
  public synchronized void reset() throws IOException {
    bufferPos = markPos;
    // This relies on the delegate returning to the same start, so the same bom is read again.
    if (markBufferCleared) buffer = null;
    in.reset();
  }

  @Override
  public long skip(long n) throws IOException {
    // Buffered values are used up first; only the rest is skipped on the delegate.
    long skipped = 0;
    while (n > skipped && readBuffered() >= 0) skipped++;
    return skipped + in.skip(n - skipped);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // c starts at 0 so the loop runs and first drains the buffer into b.
    int read = 0, c = 0;
    while (len > 0 && c >= 0) {
      c = readBuffered();
      if (c >= 0) {
        // Buffered values come from in.read(), so they hold byte values in 0–255.
        b[off] = (byte) (c & 0xFF);
        len--;
        read++;
        off++;
      }
    }
    int delegateRead = in.read(b, off, len);
    if (delegateRead < 0) {
      // End of the delegate after buffered bytes were copied still returns their count; -1 only
      // when nothing was read.
      return read > 0 ? read : -1;
    }
    return read + delegateRead;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }
}
