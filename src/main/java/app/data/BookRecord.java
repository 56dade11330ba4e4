/*
 * Plain holder for one bookrack row. getBookName reads the same field as getName, and getUrl the
 * same field as getUri.
 */
package app.data;

/** A row of the bookrack: book name, its url, source and last chapter. */
public class BookRecord {
    private String name;
    private String uri;
    private String source;
    /**
     * The last chapter, as set by the caller; nothing here checks its form.
     */
    private String chapter;

    public String getName() {
        return name;
    }

    public String getBookName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }
}
