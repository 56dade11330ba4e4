/*
 * Loads a whole EPUB zip into memory, keyed by entry path, before parsing anything, because the
 * package file may come after the files it lists. container.xml leads to the OPF. The OPF manifest
 * maps ids to loaded resources and gives each an item type, and the spine turns idrefs into
 * SpineItems. Table-of-contents entries are then built from the NCX or the nav document. Each href
 * goes through resolve against the path of the file that wrote it, so a lookup in the shared file
 * map always uses a full zip path.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import epub.EpubBook;
import epub.EpubResource;
import epub.ItemType;
import epub.NavPoint;
import epub.SpineItem;
import util2.XmlUtils;

/**
 * Reads an EPUB 2/3 book: META-INF/container.xml names the package (OPF) file, whose manifest and
 * spine give the resources in reading order; the table of contents comes from the NCX file the
 * spine names, else from the EPUB 3 navigation document. Every href is the full path inside the
 * zip, so the spine's and the table of contents' resources are the same objects.
 */
public class EpubReader {

    /**
     * Only the stream is read here, so every entry's bytes are held until the book is returned;
     * directory entries are skipped.
     */
    public EpubBook readEpub(InputStream in) throws IOException {
        Map<String, EpubResource> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    files.put(entry.getName(), XmlUtils.wrapZipEntry(entry.getName(), zip));
                }
            }
        }
        try {
            // A null parse result for container.xml is reported as a non-EPUB IOException rather
            // than left to fail later on a null document.
            Document container = XmlUtils.parseDocument(files.get("META-INF/container.xml"));
            if (container == null) {
                throw new IOException("META-INF/container.xml missing: not an EPUB");
            }
            // The first rootfile element in any namespace wins; its full-path is already a zip
            // path, e.g. "OEBPS/content.opf", and becomes the base for every manifest href.
            String opfPath = ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
            Document opf = XmlUtils.parseDocument(files.get(opfPath));
            if (opf == null) {
                throw new IOException("package file missing: " + opfPath);
            }
            Map<String, EpubResource> byId = new HashMap<>();
            EpubResource navDocument = null;
            // Manifest items whose resolved href names no zip entry are skipped, so they get no
            // item type and no entry in byId.
            for (Element item : elements(opf.getDocumentElement(), "item", true)) {
                EpubResource resource = files.get(resolve(opfPath, item.getAttribute("href")));
                if (resource == null) {
                    continue;
                }
                resource.setItemType(ItemType.of(item.getAttribute("media-type"), resource.getHref()));
                byId.put(item.getAttribute("id"), resource);
                // Padding with spaces makes "nav" match only as a whole token of the
                // space-separated list: " cover-image nav " matches, "navigation" does not. If
                // several items match, the last one wins.
                if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) {
                    navDocument = resource;
                }
            }
            EpubBook book = new EpubBook();
            Element spine = elements(opf.getDocumentElement(), "spine", true).get(0);
            for (Element itemref : elements(spine, "itemref", false)) {
                book.getSpine().getSpineItems().add(new SpineItem(byId.get(itemref.getAttribute("idref"))));
            }
            // The spine's toc attribute is an NCX manifest id. When it resolves, the NCX is used
            // even if a nav document also exists.
            EpubResource ncx = byId.get(spine.getAttribute("toc"));
            List<NavPoint> toc = book.getTableOfContents().getNavPoints();
            if (ncx != null) {
                Document ncxDoc = XmlUtils.parseDocument(ncx);
                for (Element navMap : elements(ncxDoc.getDocumentElement(), "navMap", true)) {
                    readNcxPoints(navMap, ncx.getHref(), files, toc);
                }
            } else if (navDocument != null) {
                readNavList(findTocNav(navDocument), navDocument.getHref(), files, toc);
            }
            return book;
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * Walks only the direct navPoint children, so nesting in the NCX becomes nesting in NavPoint
     * children. The title is the first text element found anywhere under the point, trimmed, or ""
     * when there is none. Children are filled before the point is appended, keeping document
     * order.
     */
    private void readNcxPoints(Element parent, String base, Map<String, EpubResource> files, List<NavPoint> out) {
        for (Element point : elements(parent, "navPoint", false)) {
            List<Element> labels = elements(point, "text", true);
            String title = labels.isEmpty() ? "" : labels.get(0).getTextContent().trim();
            List<Element> content = elements(point, "content", false);
            NavPoint navPoint = newNavPoint(title, content.isEmpty() ? null : content.get(0).getAttribute("src"), base, files);
            readNcxPoints(point, base, files, navPoint.getChildren());
            out.add(navPoint);
        }
    }

    /**
     * Prefers the nav whose epub:type is exactly "toc"; a multi-token value such as "toc x" does
     * not match. Otherwise it takes the first nav, or null when the page has none.
     */
    private org.jsoup.nodes.Element findTocNav(EpubResource navDocument) throws IOException {
        org.jsoup.nodes.Document doc = Jsoup.parse(new String(navDocument.getData(), navDocument.getEncoding()));
        for (org.jsoup.nodes.Element nav : doc.getElementsByTag("nav")) {
            if ("toc".equals(nav.attr("epub:type"))) {
                return nav;
            }
        }
        return doc.getElementsByTag("nav").first();
    }

    /**
     * Reads only the ol that is a direct child of parent, so each li's own nested ol becomes that
     * entry's children. A null parent or a missing ol yields no entries.
     */
    private void readNavList(org.jsoup.nodes.Element parent, String base, Map<String, EpubResource> files, List<NavPoint> out) {
        if (parent == null) {
            return;
        }
        org.jsoup.nodes.Element list = parent.selectFirst("> ol");
        if (list == null) {
            return;
        }
        for (org.jsoup.nodes.Element li : list.children()) {
            // The label is the li's direct a or span child. A span, or an a without href, gives an
            // entry with a title but no resource.
            org.jsoup.nodes.Element label = li.selectFirst("> a, > span");
            String href = label != null && label.hasAttr("href") ? label.attr("href") : null;
            NavPoint navPoint = newNavPoint(label == null ? "" : label.text().trim(), href, base, files);
            readNavList(li, base, files, navPoint.getChildren());
            out.add(navPoint);
        }
    }

    /**
     * Splits src at the first '#': with base "OEBPS/toc.ncx", "text/ch1.xhtml#s2" gives resource
     * "OEBPS/text/ch1.xhtml" and fragment "s2". A path that names no loaded entry gives a null
     * resource.
     */
    private NavPoint newNavPoint(String title, String src, String base, Map<String, EpubResource> files) {
        if (src == null || src.isEmpty()) {
            return new NavPoint(title, null, null);
        }
        int hash = src.indexOf('#');
        String path = hash == -1 ? src : src.substring(0, hash);
        String fragment = hash == -1 ? null : src.substring(hash + 1);
        return new NavPoint(title, files.get(resolve(base, path)), fragment);
    }

    /** The path of href, written relative to the file base, inside the zip. */
    static String resolve(String base, String href) {
        // '+' becomes %2B first because URLDecoder turns '+' into a space; a malformed escape such
        // as "%zz" throws IllegalArgumentException and the href stays as written.
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException ignored) {
            // keep the href as written
        }
        Deque<String> parts = new ArrayDeque<>();
        // base keeps its directory with the trailing slash; a base without '/' gives an empty
        // prefix, so href is taken from the zip root.
        String joined = base.substring(0, base.lastIndexOf('/') + 1) + href;
        for (String part : joined.split("/")) {
            // ".." drops the last segment: "OEBPS/" + "../img/a.png" gives "img/a.png". At the
            // root, pollLast on an empty deque returns null, so extra ".." segments are ignored.
            if (part.equals("..")) {
                parts.pollLast();
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.addLast(part);
            }
        }
        return String.join("/", parts);
    }

    /** Elements with the local name under parent: all descendants, or the children only. */
    private static List<Element> elements(Element parent, String localName, boolean deep) {
        List<Element> out = new ArrayList<>();
        if (deep) {
            // The deep search matches the local name in any namespace and returns descendants in
            // document order, excluding parent itself.
            org.w3c.dom.NodeList list = parent.getElementsByTagNameNS("*", localName);
            for (int i = 0; i < list.getLength(); i++) {
                out.add((Element) list.item(i));
            }
            return out;
        }
        // Only element children are checked, and their local names must match exactly.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                out.add((Element) n);
            }
        }
        return out;
    }
}
