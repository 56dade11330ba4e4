/*
 * Builds namespace-aware DOM parsers whose entity resolver answers every external entity or DTD
 * request with an empty input. Parsing therefore never opens a file the document names, and a
 * parser configuration failure surfaces as IllegalStateException.
 */
package app.zip;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;

/**
 * Namespace-aware DOM builders for EPUB files; a DTD the file names is never fetched.
 */
public class DocumentBuilders {
    public static DocumentBuilder create() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
