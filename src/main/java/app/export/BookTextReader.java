/*
 * Extracts the plain text of a Word file and reports any failure as an empty string rather than an
 * exception. readText opens the file through open(), then picks the parser by the extension of
 * filePath alone, even when the bytes come through treeUri. A .docx is unzipped and its document
 * part walked with a pull parser. Anything else is handed to POI's WordExtractor.
 */
package app.export;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The plain text of a Word document: .doc through Apache POI, .docx from its word/document.xml
 * (one line per paragraph). The file is read from filePath, or through treeUri when that path
 * cannot be opened. A document that cannot be read gives "".
 */
public class BookTextReader {
    private final Context context;
    private final Uri treeUri;
    private final String filePath;

    public BookTextReader(Context context, Uri treeUri, String filePath) {
        this.context = context;
        this.treeUri = treeUri;
        this.filePath = filePath;
    }

    public String readText() {
        try (InputStream in = open()) {
            // The check ignores case, so "Book.DOCX" also takes the zip route. Any other ending, a
            // .txt included, goes to WordExtractor, and when that throws the result is "".
            if (filePath.toLowerCase().endsWith("docx")) {
                return readDocx(in);
            }
            try (WordExtractor extractor = new WordExtractor(in)) {
                return extractor.getText();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private InputStream open() throws IOException {
        File file = new File(filePath);
        // An unreadable path with no treeUri still goes to FileInputStream, whose failure ends in
        // the "" of readText.
        if (file.canRead() || treeUri == null) {
            return new FileInputStream(file);
        }
        return context.getContentResolver().openInputStream(treeUri);
    }

    private static String readDocx(InputStream in) throws Exception {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (!entry.getName().equals("word/document.xml")) {
                continue;
            }
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag names keep their prefix, which is what makes the "w:t"
            // comparisons match.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(zip, "UTF-8");
            StringBuilder text = new StringBuilder();
            boolean inText = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    // Every start tag resets inText, so text is only collected while directly
                    // inside a w:t run.
                    inText = "w:t".equals(name);
                    if ("w:tab".equals(name)) {
                        text.append('\t');
                    } else if ("w:br".equals(name)) {
                        text.append('\n');
                    }
                } else if (event == XmlPullParser.TEXT && inText) {
                    // For example
                    // <w:p><w:r><w:t>Hi</w:t></w:r><w:tab/><w:r><w:t>x</w:t></w:r></w:p> gives
                    // "Hi\tx\n".
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    inText = false;
                    if ("w:p".equals(name)) {
                        text.append('\n');
                    }
                }
            }
            // Only the first word/document.xml entry is read; a zip without one gives "".
            return text.toString();
        }
        return "";
    }
}
