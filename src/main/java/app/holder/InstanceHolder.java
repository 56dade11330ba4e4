package app.holder;

/**
 * Holder for a globally accessible instance of {@link NoopSocketListener}.
 */
public class InstanceHolder {
    private static NoopSocketListener instance;

    /**
     * Returns the globally accessible instance of {@link NoopSocketListener}.
     *
     * @return the stored {@link NoopSocketListener} instance or {@code null} if
     *         it hasn't been set yet
     */
    public static NoopSocketListener getInstance() {
        return instance;
    }
}
