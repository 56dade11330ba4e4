package epub;

/**
 * The kind of an EPUB resource, from its manifest media type (or its file name).
 */
public enum ItemType {
    XHTML, HTML, OTHER;

    public static ItemType of(String mediaType, String href) {
        String name = href == null ? "" : href.toLowerCase();
        if ("application/xhtml+xml".equals(mediaType) || (mediaType == null && (name.endsWith(".xhtml") || name.endsWith(".xml")))) {
            return XHTML;
        }
        if ("text/html".equals(mediaType) || (mediaType == null && (name.endsWith(".html") || name.endsWith(".htm")))) {
            return HTML;
        }
        return OTHER;
    }
}
