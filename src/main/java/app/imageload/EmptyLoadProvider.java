/*
 * A codec provider whose every getter returns null, shared as one instance for all type arguments;
 * ProviderRegistry returns it when no provider is registered for a class pair.
 */
package app.imageload;

import java.io.File;

public class EmptyLoadProvider<T, Z>  implements CodecProvider<T, Z> {
    private static final CodecProvider<?, ?> EMPTY = new EmptyLoadProvider<>();

    @SuppressWarnings("unchecked")
    public static <T, Z> CodecProvider<T, Z> empty() {
        // The cast works for any T and Z because no method depends on the type arguments.
        return (CodecProvider<T, Z>) EMPTY;
    }

    @Override
    public codec.DataEncoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public codec.ResultEncoder<Z> getEncoder() {
        return null;
    }

    @Override
    public codec.DataDecoder<T, Z> getSourceDecoder() {
        return null;
    }

    @Override
    public codec.DataDecoder<File, Z> getCacheDecoder() {
        return null;
    }

}
