/*
 * ImageResource wrapping one non-null value: get returns it, getSize reports 1, and recycle does
 * nothing, so the value stays held.
 */
package resource.wrap;

import app.resource.ImageResource;

import java.util.Objects;

public class FixedResource<T> implements ImageResource<T> {
    protected final T data;

    public FixedResource(T data) {
        this.data = Objects.requireNonNull(data, "Data must not be null");
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // no op
    }
}
