/*
 * Holds one set of list results as parallel id and title lists, plus a page-count string and a
 * finished flag. getInstance reaches a shared instance and recreate replaces it. A static map
 * allows lookup of models by key through getCached.
 */
package app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicModel {
    /**
     * This map is public and mutable; getCached only reads it, and nothing here adds entries.
     */
    public static HashMap<String, PublicModel> cache = new HashMap<String, PublicModel>();
    private static PublicModel instance;
    private List<String> ids = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>();
    private String pageSum = null;
    private boolean finished = false;

    private PublicModel() {
    }

    public static PublicModel getInstance() {
        if (instance == null) {
            instance = new PublicModel();
        }
        return instance;
    }

    /**
     * References taken before this call still point to the old instance.
     */
    public static PublicModel recreate() {
        instance = new PublicModel();
        return instance;
    }

    public static PublicModel getCached(String key) {
        return cache.get(key);
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getTitles() {
        return titles;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setPageSum(String pageSum) {
        this.pageSum = pageSum;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Returns -1 while no page count is set; otherwise it parses the string, so "12" gives 12 and
     * a non-numeric value throws NumberFormatException.
     */
    public int getPageCount() {
        if (this.pageSum == null) {
            return -1;
        }
        return Integer.parseInt(this.pageSum);
    }

    public String toString() {
        return "PublicModel [ids=" + this.ids + ", titles=" + this.titles + ", pageSum=" + this.pageSum + "]";
    }

    /**
     * Empties the current lists in place, so lists handed over through setIds or setTitles are
     * emptied too.
     */
    public void clear() {
        this.ids.clear();
        this.titles.clear();
        this.pageSum = null;
        this.finished = false;
    }
}
