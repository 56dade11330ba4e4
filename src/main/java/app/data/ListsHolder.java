/*
 * Holds three parallel string lists for ids, titles and contents, which all start empty. The
 * getters return the live lists, so callers fill them directly.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public class ListsHolder {
    private List<String> ids = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>();
    private List<String> contents = new ArrayList<String>();

    /**
     * Empties the lists in place rather than replacing them, so any list handed to a setter is
     * cleared as well.
     */
    public void clearAll() {
        this.ids.clear();
        this.titles.clear();
        this.contents.clear();
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
