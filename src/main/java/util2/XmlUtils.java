/*
 * Parses EPUB resources into DOM documents. parseDocument supplies a fresh builder from
 * DocumentBuilders.create(). parseDocumentWith goes through toInputSource, which gives null for a
 * null resource or for a resource with no reader, and then returns null instead of parsing.
 */
package util2;

import java.io.IOException;
import java.io.Reader;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import epub.EpubResource;

import app.zip.DocumentBuilders;

public class XmlUtils {
    public static Document parseDocument(final EpubResource resource) throws IOException, SAXException {
        return parseDocumentWith(resource, DocumentBuilders.create());
    }

    public static Document parseDocumentWith(final EpubResource resource, final DocumentBuilder builder) throws IOException, SAXException {
        final InputSource source = toInputSource(resource);
        return null == source ? null : builder.parse(source);
    }

    public static InputSource toInputSource(final EpubResource resource) throws IOException {
        if (null == resource) {
            return null;
        }
        final Reader reader = resource.getReader();
        // The reader is wrapped so the parser takes characters from the resource rather than raw
        // bytes.
        return null == reader ? null : new InputSource(reader);
    }

    public static EpubResource wrapZipEntry(final String path, final ZipInputStream zipStream) throws IOException {
        return new EpubResource(zipStream, path);
    }
}
