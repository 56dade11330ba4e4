/*
 * Holds one table-of-contents node with its index and an expanded flag that starts false.
 */
package app.reader;

import com.wellelor.happyboy.activities.bookstore.localbook.model.JsonTocNode;

public class TocItem {
    public JsonTocNode node;
    public boolean expanded;
    public int index;

    public TocItem(JsonTocNode node, int index) {
        this.node = node;
        this.index = index;
        this.expanded = false;
    }
}
