package app.theme;

/**
 * Three load states that carry no data, in declaration order.
 */
public enum LoadState {
    ready, loading, loaded;
}
