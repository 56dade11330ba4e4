package epub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/**
 * One file of an EPUB: its path inside the book (href), its bytes, and its text encoding (from the
 * XML declaration, else UTF-8).
 */
public class EpubResource {
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([\\w.:-]+)[\"']");

    private final String href;
    private final byte[] data;
    private ItemType itemType;

    /** Reads the stream to its end (for a ZipInputStream: to the end of the current entry). */
    public EpubResource(InputStream in, String href) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        this.href = href;
        this.data = out.toByteArray();
        this.itemType = ItemType.of(null, href);
    }

    public String getHref() {
        return href;
    }

    public byte[] getData() {
        return data;
    }

    public String getEncoding() {
        String head = new String(data, 0, Math.min(data.length, 200), StandardCharsets.ISO_8859_1);
        Matcher m = XML_ENCODING.matcher(head.startsWith("\uFEFF") ? head.substring(1) : head);
        return m.find() ? m.group(1) : "UTF-8";
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /** The document's title element, or null for a resource that is not a web page. */
    public String getTitle() {
        if (itemType != ItemType.XHTML && itemType != ItemType.HTML) {
            return null;
        }
        try {
            return Jsoup.parse(new String(data, getEncoding())).title();
        } catch (IOException e) {
            return null;
        }
    }

    public Reader getReader() throws IOException {
        return new InputStreamReader(new ByteArrayInputStream(data), getEncoding());
    }
}
