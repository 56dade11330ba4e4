/*
 * Builds book fixtures as bytes or files: text in a named charset, zip archives of UTF-8 entries,
 * a one-file RAR archive assembled byte by byte, and a small EPUB 2 book. zip is the base of
 * epub2, and write turns any of these byte arrays into a file, creating parent folders first. rar
 * lays out each header in a little-endian ByteBuffer and stamps it with a checksum through
 * headerWithCrc before appending the parts in order.
 */
package localbooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Book files made for the tests: text in a charset, zips, RARs and EPUBs. */
public final class BookFiles {
    /**
     * Only static helpers; no instances.
     */
    private BookFiles() {
    }

    /**
     * Encoding with the named charset lets a test make a book in an encoding other than UTF-8;
     * Charset.forName throws for an unknown name.
     */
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
            // Arguments are read in pairs, name then text; an odd count makes nameAndText[i + 1]
            // throw after the earlier entries are written.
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

    /** A RAR 4 archive holding one stored (uncompressed) file; no tool here writes RAR. */
    public static byte[] rar(String name, String text) throws IOException {
        // The file is stored, not compressed, so both size fields below hold data.length and the
        // CRC-32 covers the raw bytes.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] fileName = name.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(data);
        // The file header is 32 fixed bytes plus the name, and its size field holds that same
        // total: a 6-byte name gives 38.
        ByteBuffer file = ByteBuffer.allocate(32 + fileName.length).order(ByteOrder.LITTLE_ENDIAN);
        // The first two bytes are written as zero here and filled in last by headerWithCrc.
        file.putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + fileName.length))
                .putInt(data.length).putInt(data.length).put((byte) 3).putInt((int) crc.getValue()).putInt(0)
                .put((byte) 20).put((byte) 0x30).putShort((short) fileName.length).putInt(0x81a4).put(fileName);
        // The main header has a fixed length of 13 bytes, and its size field says 13.
        ByteBuffer main = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        main.putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Order matters: the signature, the main header, the file header, the file's bytes, then a
        // last fixed seven-byte header.
        bytes.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        bytes.write(headerWithCrc(main.array()));
        bytes.write(headerWithCrc(file.array()));
        bytes.write(data);
        bytes.write(headerWithCrc(new byte[]{0, 0, 0x7b, 0, 0x40, 7, 0}));
        return bytes.toByteArray();
    }

    /** A RAR header's first two bytes: the low 16 bits of the CRC-32 of the rest. */
    private static byte[] headerWithCrc(byte[] header) {
        CRC32 crc = new CRC32();
        // The checksum covers everything after its own two bytes, so it must be computed after
        // every other field is in place; the array is changed in place and returned.
        crc.update(header, 2, header.length - 2);
        // Low byte first: a CRC of 0x1234ABCD stores 0xCD then 0xAB.
        header[0] = (byte) crc.getValue();
        header[1] = (byte) (crc.getValue() >> 8);
        return header;
    }

    /**
     * The title and body are inserted as given, without escaping.
     */
    private static String page(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * An EPUB 2 book (OPF in OEBPS/, NCX table of contents): chapter 1 in c1.xhtml, and two
     * sections of chapter 2 at anchors s1/s2 in c2.xhtml.
     */
    public static byte[] epub2() throws IOException {
        // The spine lists c1 then c2, giving the reading order, and its toc attribute names the
        // NCX manifest item.
        String opf = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>";
        // The second navPoint holds the two section navPoints, and both it and the first section
        // point at anchor s1.
        String ncx = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                + "<navPoint id=\"n1\"><navLabel><text>第一章 出发</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\"><navLabel><text>第二章 路上</text></navLabel><content src=\"text/c2.xhtml#s1\"/>"
                + "<navPoint id=\"n3\"><navLabel><text>第一节</text></navLabel><content src=\"text/c2.xhtml#s1\"/></navPoint>"
                + "<navPoint id=\"n4\"><navLabel><text>第二节</text></navLabel><content src=\"text/c2.xhtml#s2\"/></navPoint>"
                + "</navPoint></navMap></ncx>";
        // Entries are written in argument order, mimetype first; the OPF path matches the
        // full-path in container.xml.
        return zip("mimetype", "application/epub+zip",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
                "OEBPS/content.opf", opf,
                "OEBPS/toc.ncx", ncx,
                "OEBPS/text/c1.xhtml", page("一", "<h1>第一章 出发</h1><p>清晨，我们出发了。</p><p>天很蓝。</p>"),
                "OEBPS/text/c2.xhtml", page("二", "<h2 id=\"s1\">第一节</h2><p>走在路上。</p><h2 id=\"s2\">第二节</h2><p>到了。</p>"));
    }
}
