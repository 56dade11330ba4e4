package app.data;

import java.util.List;

/**
 * The 大类 names of the laws and SMS catalogues, as SourceXmlPullParser.LargeClassParse found them.
 */
public class LargeClassData {
    private List<String> classes;

    public void setClasses(List<String> classes) {
        this.classes = classes;
    }

    public List<String> getLargeClassNames() {
        return classes;
    }

    public List<String> getNames() {
        return classes;
    }
}
