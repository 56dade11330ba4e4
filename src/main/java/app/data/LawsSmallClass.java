/*
 * Pairs a list of small-class ids with a list of small-class names. Both lists stay null until
 * their setters run, and toString prints them side by side.
 */
package app.data;

import java.util.List;

public class LawsSmallClass {
    private List<String> smallClassIds;
    private List<String> smallClasses;

    public List<String> getSmallClassIds() {
        return smallClassIds;
    }

    public List<String> getSmallClasses() {
        return smallClasses;
    }

    public void setSmallClassIds(List<String> smallClassIds) {
        this.smallClassIds = smallClassIds;
    }

    public void setSmallClasses(List<String> smallClasses) {
        this.smallClasses = smallClasses;
    }

    public String toString() {
        return "LawsSmallClass [smallClassIds=" + smallClassIds
                + ", smallClasses=" + smallClasses + "]";
    }
}
