package epub;

/**
 * One resource in the book's reading order.
 */
public class SpineItem {
    private final EpubResource resource;

    public SpineItem(EpubResource resource) {
        this.resource = resource;
    }

    public EpubResource getResource() {
        return resource;
    }
}
