package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a remote title list (laws, SMS, reference catalogues), filled by the parser: the
 * titles (or texts), their ids and the page count the server reports.
 */
public class ContentPageData {
    private static ContentPageData instance;
    private List<String> titles = new ArrayList<String>();
    private List<String> ids = new ArrayList<String>();
    private int pageCount;

    public static synchronized ContentPageData getInstance() {
        if (instance == null) {
            instance = new ContentPageData();
        }
        return instance;
    }

    public void clear() {
        titles = new ArrayList<String>();
        ids = new ArrayList<String>();
        pageCount = 0;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /** The texts of a page whose rows are whole texts (SMS); the same list as the titles. */
    public List<String> getContents() {
        return titles;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    /** The ids, which the reader requests the content by. */
    public List<String> getUrls() {
        return ids;
    }

    public List<String> getContentIds() {
        return ids;
    }

    /** The page count as the server writes it; text that is not a number counts as 0. */
    public void setPageSum(String pageSum) {
        try {
            pageCount = Integer.parseInt(pageSum.trim());
        } catch (RuntimeException e) {
            pageCount = 0;
        }
    }

    public int getPageCount() {
        return pageCount;
    }
}
