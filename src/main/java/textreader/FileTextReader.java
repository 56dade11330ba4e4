/*
 * Reads a text file by byte offset and decodes each slice with an encoding detected once at open
 * time. open calls prepare, which records the path and length, reads the first four bytes and
 * picks an encoding. The choice comes from a leading mark or, without one, from a UTF-8 test on
 * the first 1500 bytes. Each read method opens a fresh stream on the path, skips to a byte
 * position, reads a bounded number of bytes and decodes them through decode, then closes the
 * stream. open must succeed before any read, because path, ownLength and encoding are set only
 * there.
 */
package textreader;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;

import lombok.SneakyThrows;

import org.apache.http.util.EncodingUtils;

public class FileTextReader extends TextReader {
    /**
     * Charset name chosen by detectEncoding: unicode, utf-16be, utf-8 or gbk. It is empty when
     * prepare fails.
     */
    private String encoding;
    /**
     * Reassigned by each readChunk and readSegment call and closed in that call's finally block.
     */
    private InputStream stream;
    private String path;
    /**
     * When set, readChunk replaces newlines with a full-width period in chunks that contain no
     * sentence-ending punctuation.
     */
    private boolean smartBreak;

    /**
     * Set by prepare from available(). Being static, it holds the last prepared file's length;
     * each instance bounds its reads by its own length.
     */
    public static int fileLength;
    /**
     * Per-instance read bound, set in prepare, so opening a file in another instance does not
     * change it.
     */
    private int ownLength;

    public FileTextReader(Context context,boolean smartBreak) {
        super(context);
        this.smartBreak=smartBreak;
    }

    /**
     * Picks a charset from the leading bytes. The two-byte and three-byte marks checked here map
     * to unicode, utf-16be and utf-8. With no mark, the first 1500 bytes are decoded as UTF-8, and
     * gbk is chosen when NoopSocketListener.isGarbled reports the result garbled. readbyte needs
     * at least four entries, and path must already be set because readSample reopens the file.
     */
    private String detectEncoding(byte[] readbyte) {
		/* 用于缓存文件头的4个字节*/
        byte[] src = new byte[4];
        System.arraycopy(readbyte, 0, src, 0, 4);

        String charsetName = "";

		/* 判断文本文件的编码类型 */
        if (readbyte[0] == -1 && readbyte[1] == -2) {
            charsetName = "unicode";
        } else if (readbyte[0] == -2 && readbyte[1] == -1) {
            charsetName = "utf-16be";
        } else if (readbyte[0] == -17 && readbyte[1] == -69
                && readbyte[2] == -65) {
            charsetName = "utf-8";
        } else {
            String sample = readSample("utf-8");
            boolean garbled = NoopSocketListener.isGarbled(sample.substring(0, sample.length()));
            if (garbled) {
                charsetName = "gbk";
            } else {
                charsetName = "utf-8";
            }
        }
        return charsetName;
    }

    /**
     * Decodes 150 bytes starting at a byte offset; measureOffset uses it to probe what lies at a
     * position. For unicode, the two mark bytes are put in front when the slice lacks them. On an
     * I/O failure it returns an empty string.
     */
    private String readHead(long offset) {
        byte[] buff = new byte[150];
        try {
            InputStream is = openStream(context);
            is.skip(offset);
            is.read(buff, 0, 150);
            is.close();
            if ("unicode".equals(encoding))
                if (buff[0] != -1 || buff[1] != -2) {
                    byte[] withBom = new byte[150 + 2];
                    for (int i = 0; i < 150; i++) {
                        if (i == 0) {
                            withBom[i] = -1;
                        } else if (i == 1) {
                            withBom[i] = -2;
                        } else {
                            withBom[i] = buff[i - 2];
                        }
                    }
                    return new String(withBom, encoding);
                } else
                    return new String(buff, encoding);
            else
                return new String(buff, encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Like readHead, but reads 1500 bytes from the start of the file. The encoding parameter
     * shadows the field, and detectEncoding passes utf-8.
     */
    private String readSample(String encoding) {
        byte[] buff = new byte[1500];
        try {
            InputStream is = openStream(context);
            is.skip(0);
            is.read(buff, 0, 1500);
            is.close();
            if ("unicode".equals(encoding))
                if (buff[0] != -1 || buff[1] != -2) {
                    byte[] withBom = new byte[1500 + 2];
                    for (int i = 0; i < 1500; i++) {
                        if (i == 0) {
                            withBom[i] = -1;
                        } else if (i == 1) {
                            withBom[i] = -2;
                        } else {
                            withBom[i] = buff[i - 2];
                        }
                    }
                    return new String(withBom, encoding);
                } else
                    return new String(buff, encoding);
            else
                return new String(buff, encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public String readChunk(int size, long position) throws IOException {
        /* 打开文件 */
        stream = openStream(context);
        // Size is clamped to the bytes left. For example, a 1200-byte file, size 1000 and position
        // 500 give size 700.
        if (ownLength < size + position)
            size = (int) (ownLength - position);
        // Stays null when decode fails with an IOException, so callers can receive null.
        String value = null;
        try {
            value = decode(stream, size, position, encoding);
            // Only chunks containing none of these full-width and half-width sentence-ending marks
            // are changed; in those, every newline becomes 。.
            if (smartBreak&&!value.contains("。")&&!value.contains("？")&&!value.contains("！")&&!value.contains("!")&&!value.contains("?")){
                value=value.replace("\n","。");
            }
        } catch (Exception e) {
            // decode 会抛出未声明的 IOException，其他异常照常抛出
            if (!(e instanceof IOException))
                throw e;
            // The I/O error is only logged, and value is still null at this point.
            e.printStackTrace();
        } finally {
            stream.close();
        }
        return value;
    }

    /**
     * Nothing to release, since every read opens and closes its own stream.
     */
    @Override
    public void close(){

    }

    /**
     * Returns the percentage of the file that lies before the byte offset. available() on a fresh
     * stream serves as the file size, and the result has at most two decimals in the default
     * locale's format. For example, offset 500 in a 2000-byte file gives 25. Any exception yields
     * an empty string.
     */
    @Override
    public String progressAt(long offset) {
        InputStream in = null;
        try {
            in = openStream(context);
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            String result = format.format((float) offset
                    / in.available() * 100);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public String readAt(long position) throws IOException {
        // Reads a fixed 1000-byte chunk, which readChunk shortens at the end of the file.
        return readChunk(1000, position);
    }

    @Override
    public String readSegment(int size, long offset) throws IOException {
        stream = openStream(context);
        long start = offset - size;
        String value = null;
        if (start < 0)
            start = 0;
        // Applies the same end-of-file clamp as readChunk, measured from the possibly clamped
        // start.
        if (ownLength < size + start)
            size = (int) (ownLength - start);
        try {
            value = decode(stream, size, start, encoding);
        } catch (Exception e) {
            // decode 会抛出未声明的 IOException，其他异常照常抛出
            if (!(e instanceof IOException))
                throw e;
            e.printStackTrace();
        } finally {
            stream.close();
        }
        return value;
    }

    @Override
    public boolean open(String path) {
        // Returns false when prepare yields an empty encoding.
        encoding = prepare(context, path);
        return !encoding.isEmpty();
    }


    /**
     * Returns how many bytes to add to offset to reach a readable position. For unicode it is
     * always 0. For utf-8 and utf-16be it advances one byte at a time until the first decoded
     * character of a 150-byte head is no longer reported garbled, and returns that count. For
     * other encodings the head is re-encoded and scanned. The index after the last positive byte
     * is kept, and the scan stops at the first -93, -84 pair, returning the index just after it.
     */
    @Override
    public long measureOffset(long offset) {
        String data = readHead(offset);
        if (encoding.equals("unicode"))
            return 0;
        if (encoding.equals("utf-8") || encoding.equals("utf-16be")) {
            boolean garbled;

            long skippedBytes = 0;
            do {
                String key = data.substring(0, 1);
                garbled = NoopSocketListener.isGarbled(key);
                if (garbled) {
                    skippedBytes++;
                    data = readHead(skippedBytes + offset);
                }

            } while (garbled);
            return skippedBytes;

        }
        try {
            byte[] head = data.getBytes(encoding);
            int result = 0;
            for (int i = 0; i < head.length; i++) {
                if (head[i] > 0) {
                    result = i + 1;
                } else if (i + 1 < head.length && head[i] == -93
                        && head[i + 1] == -84) {
                    result = i + 2;
                    break;
                }
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Must run before any read. It sets path and both length fields, taking the length from
     * available() on a fresh stream. It returns the detected charset, or an empty string on an I/O
     * failure, which open turns into false.
     */
    public String prepare(Context context, String path) {
        try {
            this.path = path;
            InputStream stream = openStream(context);
            fileLength = stream.available();
            ownLength = fileLength;
            byte[] readbyte = new byte[4];

            // Only four bytes are needed for the mark checks; in a shorter file the rest of
            // readbyte stays zero.
            stream.read(readbyte);
            stream.close();
            return detectEncoding(readbyte);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }

    @SneakyThrows
    public String decode(InputStream stream, int size, long offset,
                         String charsetName) {
        if (size < 0)
            size = 0;
        byte[] buff = new byte[size];
        stream.skip(offset);
        stream.read(buff, 0, size);
        String value;
        // For unicode, the two mark bytes are prepended when a slice lacks them or is shorter than
        // two bytes. This way a chunk taken from the middle of the file is decoded with the same
        // mark found at the file's start.
        if (!"unicode".equals(charsetName))
            value = EncodingUtils.getString(buff, charsetName);
        else if (size < 2 || buff[0] != -1 || buff[1] != -2) {
            byte[] withBom = new byte[size + 2];
            for (int i = 0; i < size + 2; i++) {
                if (i == 0) {
                    withBom[i] = -1;
                } else if (i == 1) {
                    withBom[i] = -2;
                } else {
                    withBom[i] = buff[i - 2];
                }
            }
            value = new String(withBom, charsetName);

        } else
            value = new String(buff, charsetName);
        return value;
    }

    /**
     * The context parameter is not used. Each call opens a new buffered stream on path, which the
     * caller must close.
     */
    private InputStream openStream(Context context) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(path));
    }

    /**
     * Returns the detected charset name, not the file's text.
     */
    @Override
    public String getContent() {
        return encoding;
    }
}
