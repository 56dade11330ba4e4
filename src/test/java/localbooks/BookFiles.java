package localbooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Book files made for the tests: text in a charset, zips, EPUBs and a Word 97 .doc. */
public final class BookFiles {
    private BookFiles() {
    }

    public static File text(File file, String text, String charset) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(Charset.forName(charset)));
        }
        return file;
    }

    /** A zip of name, text pairs (UTF-8 entries). */
    public static byte[] zip(String... nameAndText) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static String page(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * An EPUB 2 book (OPF in OEBPS/, NCX table of contents): chapter 1 in c1.xhtml, and two
     * sections of chapter 2 at anchors s1/s2 in c2.xhtml.
     */
    public static byte[] epub2() throws IOException {
        String opf = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>";
        String ncx = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                + "<navPoint id=\"n1\"><navLabel><text>第一章 出发</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\"><navLabel><text>第二章 路上</text></navLabel><content src=\"text/c2.xhtml#s1\"/>"
                + "<navPoint id=\"n3\"><navLabel><text>第一节</text></navLabel><content src=\"text/c2.xhtml#s1\"/></navPoint>"
                + "<navPoint id=\"n4\"><navLabel><text>第二节</text></navLabel><content src=\"text/c2.xhtml#s2\"/></navPoint>"
                + "</navPoint></navMap></ncx>";
        return zip("mimetype", "application/epub+zip",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
                "OEBPS/content.opf", opf,
                "OEBPS/toc.ncx", ncx,
                "OEBPS/text/c1.xhtml", page("一", "<h1>第一章 出发</h1><p>清晨，我们出发了。</p><p>天很蓝。</p>"),
                "OEBPS/text/c2.xhtml", page("二", "<h2 id=\"s1\">第一节</h2><p>走在路上。</p><h2 id=\"s2\">第二节</h2><p>到了。</p>"));
    }

    /**
     * A Word 97 .doc holding text (UTF-16 piece): a compound file of 512-byte sectors with the
     * WordDocument and 0Table streams of 4096 bytes each (no mini stream).
     */
    public static byte[] doc(String text) {
        ByteBuffer b = ByteBuffer.allocate(512 * 19).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(0, 0xE11AB1A1E011CFD0L).putShort(0x18, (short) 0x3E).putShort(0x1A, (short) 3)
                .putShort(0x1C, (short) 0xFFFE).putShort(0x1E, (short) 9).putShort(0x20, (short) 6)
                .putInt(0x2C, 1).putInt(0x30, 1).putInt(0x38, 4096).putInt(0x3C, -2).putInt(0x44, -2);
        for (int i = 0; i < 109; i++) {
            b.putInt(0x4C + i * 4, i == 0 ? 0 : -1);
        }
        int fat = 512;
        b.putInt(fat, -3).putInt(fat + 4, -2);
        for (int s = 2; s < 18; s++) {
            b.putInt(fat + s * 4, s == 9 || s == 17 ? -2 : s + 1);
        }
        for (int s = 18; s < 128; s++) {
            b.putInt(fat + s * 4, -1);
        }
        int dir = 1024;
        entry(b, dir, "Root Entry", 5, -2, 0);
        entry(b, dir + 128, "WordDocument", 2, 2, 4096);
        entry(b, dir + 256, "0Table", 2, 10, 4096);
        int word = 512 * 3;
        int fcText = 1024;
        b.putShort(word, (short) 0xA5EC).putInt(word + 76, text.length()).putInt(word + 0x1A2, 0).putInt(word + 0x1A6, 21);
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16LE);
        b.position(word + fcText);
        b.put(utf16);
        int table = 512 * 11;
        b.put(table, (byte) 2).putInt(table + 1, 16).putInt(table + 5, 0).putInt(table + 9, text.length())
                .putInt(table + 13 + 2, fcText);
        return b.array();
    }

    private static void entry(ByteBuffer b, int at, String name, int type, int start, int size) {
        byte[] n = name.getBytes(StandardCharsets.UTF_16LE);
        b.position(at);
        b.put(n);
        b.putShort(at + 0x40, (short) (n.length + 2)).put(at + 0x42, (byte) type).put(at + 0x43, (byte) 1)
                .putInt(at + 0x74, start).putInt(at + 0x78, size);
    }
}
