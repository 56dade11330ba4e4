package meta;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a test or a suite of tests: a display name, the annotations it carries and, for a
 * suite, its children.
 */
public class BomInfo {
    private final String displayName;
    private final Annotation[] annotations;
    private final List<BomInfo> children = new ArrayList<>();

    private BomInfo(String displayName, Annotation... annotations) {
        this.displayName = displayName;
        this.annotations = annotations;
    }

    public static BomInfo createSuiteDescription(String name, Annotation... annotations) {
        return new BomInfo(name, annotations);
    }

    public static BomInfo createSuiteDescription(Class<?> testClass) {
        return new BomInfo(testClass.getName(), testClass.getAnnotations());
    }

    /** A single test: "methodName(ClassName)". */
    public static BomInfo createTestDescription(Class<?> testClass, String name) {
        return new BomInfo(name + "(" + testClass.getName() + ")");
    }

    public void addChild(BomInfo description) {
        children.add(description);
    }

    public List<BomInfo> getChildren() {
        return children;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Annotation[] getAnnotations() {
        return annotations;
    }

    /** The number of tests: 1 for a test, the sum over the children for a suite. */
    public int size() {
        if (children.isEmpty()) {
            return 1;
        }
        int result = 0;
        for (BomInfo child : children) {
            result += child.size();
        }
        return result;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
