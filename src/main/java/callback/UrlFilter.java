package callback;

/** Asked for each link of rendered HTML; true keeps the link out. */
public interface UrlFilter {
    boolean filter(String url);
}
