package app.export;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the plain text of a Word document: .docx (word/document.xml in the zip) or the binary
 * Word 97-2003 .doc (a compound file whose WordDocument stream and piece table give the text).
 * The file is read from filePath, or through the content Uri when the path can't be read.
 */
public class BookTextReader {
    private static final Pattern DOCX_PART = Pattern.compile("<w:t(?:\\s[^>]*)?>([^<]*)</w:t>|<w:tab/>|</w:p>|<w:br/>");

    private final Context context;
    private final Uri uri;
    private final String filePath;

    public BookTextReader(Context context, Uri treeUri, String filePath) {
        this.context = context;
        this.uri = treeUri;
        this.filePath = filePath;
    }

    /** The document's text; "" when it can't be read. */
    public String readText() {
        try {
            byte[] data = readAll();
            if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
                return readDocx(data);
            }
            return readDoc(data);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] readAll() throws IOException {
        File file = new File(filePath);
        try (InputStream in = file.canRead() || uri == null ? new FileInputStream(file)
                : context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private String readDocx(byte[] data) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!"word/document.xml".equals(entry.getName())) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                StringBuilder text = new StringBuilder();
                Matcher m = DOCX_PART.matcher(out.toString("UTF-8"));
                while (m.find()) {
                    if (m.group(1) != null) {
                        text.append(org.jsoup.parser.Parser.unescapeEntities(m.group(1), false));
                    } else {
                        text.append(m.group().equals("<w:tab/>") ? "\t" : "\n");
                    }
                }
                return text.toString();
            }
        }
        return "";
    }

    // ---- Word 97-2003 binary ----

    private String readDoc(byte[] data) throws IOException {
        CompoundFile cf = new CompoundFile(data);
        ByteBuffer word = cf.stream("WordDocument");
        if (word == null || (word.getShort(0) & 0xFFFF) != 0xA5EC) {
            throw new IOException("not a Word document");
        }
        boolean table1 = (word.getShort(0x0A) & 0x0200) != 0;
        ByteBuffer table = cf.stream(table1 ? "1Table" : "0Table");
        int ccpText = word.getInt(76);
        int fcClx = word.getInt(0x01A2);
        int lcbClx = word.getInt(0x01A6);
        int pos = fcClx;
        // Skip the Prc entries (formatting) before the piece table.
        while (pos < fcClx + lcbClx && table.get(pos) == 0x01) {
            pos += 3 + (table.getShort(pos + 1) & 0xFFFF);
        }
        if (table.get(pos) != 0x02) {
            throw new IOException("no piece table");
        }
        int lcb = table.getInt(pos + 1);
        int plc = pos + 5;
        int pieces = (lcb - 4) / 12;
        StringBuilder text = new StringBuilder();
        Charset cp1252 = Charset.forName("windows-1252");
        for (int i = 0; i < pieces && text.length() < ccpText; i++) {
            int cpStart = table.getInt(plc + i * 4);
            int cpEnd = table.getInt(plc + (i + 1) * 4);
            int fc = table.getInt(plc + (pieces + 1) * 4 + i * 8 + 2);
            int count = Math.min(cpEnd - cpStart, ccpText - text.length());
            if ((fc & 0x40000000) != 0) {
                int offset = (fc & ~0x40000000) / 2;
                text.append(new String(data(word, offset, count), cp1252));
            } else {
                text.append(new String(data(word, fc, count * 2), StandardCharsets.UTF_16LE));
            }
        }
        return clean(text);
    }

    private static byte[] data(ByteBuffer buffer, int offset, int length) {
        byte[] out = new byte[length];
        ((ByteBuffer) buffer.duplicate().position(offset)).get(out);
        return out;
    }

    /** Paragraph, cell and line marks become line breaks; field codes keep only their result. */
    private static String clean(CharSequence raw) {
        StringBuilder out = new StringBuilder();
        int fieldDepth = 0;
        boolean inCode = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == 0x13) {
                fieldDepth++;
                inCode = true;
            } else if (c == 0x14) {
                inCode = false;
            } else if (c == 0x15) {
                fieldDepth = Math.max(0, fieldDepth - 1);
                inCode = false;
            } else if (inCode && fieldDepth > 0) {
                continue;
            } else if (c == '\r' || c == 0x07 || c == 0x0B || c == 0x0C) {
                out.append('\n');
            } else if (c == '\t' || c >= 0x20) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The streams of an OLE2 compound file, found by name in its directory. */
    private static class CompoundFile {
        private final ByteBuffer data;
        private final int sectorSize;
        private final int miniSectorSize;
        private final int miniCutoff;
        private final List<Integer> fat = new ArrayList<>();
        private final List<Integer> miniFat = new ArrayList<>();
        private final byte[] directory;
        private byte[] miniStream;

        CompoundFile(byte[] bytes) throws IOException {
            data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (bytes.length < 512 || data.getLong(0) != 0xE11AB1A1E011CFD0L) {
                throw new IOException("not a compound file");
            }
            sectorSize = 1 << data.getShort(0x1E);
            miniSectorSize = 1 << data.getShort(0x20);
            miniCutoff = data.getInt(0x38);
            List<Integer> fatSectors = new ArrayList<>();
            for (int i = 0; i < 109; i++) {
                int s = data.getInt(0x4C + i * 4);
                if (s >= 0) {
                    fatSectors.add(s);
                }
            }
            for (int s = data.getInt(0x44), n = data.getInt(0x48); n > 0 && s >= 0; n--) {
                int per = sectorSize / 4 - 1;
                for (int i = 0; i < per; i++) {
                    int f = data.getInt(offset(s) + i * 4);
                    if (f >= 0) {
                        fatSectors.add(f);
                    }
                }
                s = data.getInt(offset(s) + per * 4);
            }
            for (int s : fatSectors) {
                for (int i = 0; i < sectorSize / 4; i++) {
                    fat.add(data.getInt(offset(s) + i * 4));
                }
            }
            byte[] miniFatBytes = chain(data.getInt(0x3C), -1);
            ByteBuffer mf = ByteBuffer.wrap(miniFatBytes).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i + 4 <= miniFatBytes.length; i += 4) {
                miniFat.add(mf.getInt(i));
            }
            directory = chain(data.getInt(0x30), -1);
        }

        private int offset(int sector) {
            return (sector + 1) * sectorSize;
        }

        /** The sectors of a chain from start; length -1 for the whole chain. */
        private byte[] chain(int start, long length) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int s = start; s >= 0 && s < fat.size() && offset(s) + sectorSize <= data.capacity(); s = fat.get(s)) {
                out.write(data.array(), offset(s), sectorSize);
                if (length >= 0 && out.size() >= length) {
                    break;
                }
            }
            byte[] bytes = out.toByteArray();
            return length >= 0 && length < bytes.length ? java.util.Arrays.copyOf(bytes, (int) length) : bytes;
        }

        private byte[] miniChain(int start, int length) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int s = start; s >= 0 && s < miniFat.size() && out.size() < length; s = miniFat.get(s)) {
                out.write(miniStream, s * miniSectorSize, miniSectorSize);
            }
            return java.util.Arrays.copyOf(out.toByteArray(), length);
        }

        ByteBuffer stream(String name) {
            ByteBuffer dir = ByteBuffer.wrap(directory).order(ByteOrder.LITTLE_ENDIAN);
            for (int e = 0; e + 128 <= directory.length; e += 128) {
                int nameLength = dir.getShort(e + 0x40);
                if (nameLength < 2) {
                    continue;
                }
                String entryName = new String(directory, e, nameLength - 2, StandardCharsets.UTF_16LE);
                int start = dir.getInt(e + 0x74);
                int size = dir.getInt(e + 0x78);
                if (dir.get(e + 0x42) == 5) {
                    miniStream = chain(start, size);
                }
                if (entryName.equals(name)) {
                    byte[] bytes = size < miniCutoff ? miniChain(start, size) : chain(start, size);
                    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
            return null;
        }
    }
}
