package app.data;

/** A row of the chapter table: source name, chapter-list path, whether it is a boy source, read position. */
public class ChapterRecord {
    private String sourceName;
    private String path;
    private String isBoy;
    private int position;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIsBoy(String isBoy) {
        this.isBoy = isBoy;
    }

    /** The stored flag is "true" or "1" for a boy source. */
    public boolean isSpecial() {
        return "true".equalsIgnoreCase(isBoy) || "1".equals(isBoy);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
