/*
 * Holds an EPUB's reading order and table of contents as two lists created empty with the book;
 * callers fill them through the returned lists, since there are no setters.
 */
package epub;

import java.util.ArrayList;
import java.util.List;

/**
 * A read EPUB: its reading order (spine) and its table of contents.
 */
public class EpubBook {
    private final Spine spine = new Spine();
    private final TableOfContents tableOfContents = new TableOfContents();

    public Spine getSpine() {
        return spine;
    }

    public TableOfContents getTableOfContents() {
        return tableOfContents;
    }

    public static class Spine {
        private final List<SpineItem> spineItems = new ArrayList<>();

        /**
         * Returns the list itself, so additions made by a reader go straight into the book.
         */
        public List<SpineItem> getSpineItems() {
            return spineItems;
        }
    }

    public static class TableOfContents {
        private final List<NavPoint> navPoints = new ArrayList<>();

        public List<NavPoint> getNavPoints() {
            return navPoints;
        }
    }
}
