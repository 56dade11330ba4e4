package epub;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the table of contents: a title pointing at a resource, maybe at an anchor in it.
 */
public class NavPoint {
    private final String title;
    private final EpubResource resource;
    private final String fragmentId;
    private final List<NavPoint> children = new ArrayList<>();

    public NavPoint(String title, EpubResource resource, String fragmentId) {
        this.title = title;
        this.resource = resource;
        this.fragmentId = fragmentId;
    }

    public String getTitle() {
        return title;
    }

    public EpubResource getResource() {
        return resource;
    }

    public String getFragmentId() {
        return fragmentId;
    }

    public List<NavPoint> getChildren() {
        return children;
    }
}
