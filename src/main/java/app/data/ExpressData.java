package app.data;

import java.util.List;

/**
 * Express company names and tracking lines, as SourceXmlPullParser's express parsers found them.
 */
public class ExpressData {
    private List<String> names;
    private List<String> contents;

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
