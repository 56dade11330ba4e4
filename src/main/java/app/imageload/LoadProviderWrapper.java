/*
 * Wraps another model load provider so that single codecs can be overridden per instance. Each
 * codec getter returns its own field when that field is non-null and otherwise falls back to the
 * wrapped provider, and the model loader always comes from the wrapped one. clone makes a shallow
 * copy that shares the wrapped provider and the current overrides, so a copy can then be given
 * different decoders or encoders without changing the original.
 */
package app.imageload;

import java.io.File;

import model.DataLoader;

public class LoadProviderWrapper<A, T, Z, R> implements ModelLoadProvider<A, T, Z, R>, Cloneable  {

    private final ModelLoadProvider<A, T, Z, R> wrapped;
    private codec.DataEncoder<T> sourceEncoder;
    private codec.DataDecoder<T, Z> sourceDecoder;
    private codec.DataDecoder<File, Z> fileDecoder;
    private codec.ResultEncoder<Z> encoder;
    private transcode.ResultTranscoder<Z, R> transcoder;

    public LoadProviderWrapper(ModelLoadProvider<A, T, Z, R> loadProvider) {
        wrapped = loadProvider;
    }

    @Override
    public codec.DataEncoder<T> getSourceEncoder() {
        if (sourceEncoder != null) {
            return sourceEncoder;
        } else {
            return wrapped.getSourceEncoder();
        }
    }

    @Override
    public transcode.ResultTranscoder<Z, R> getTranscoder() {
        if (transcoder != null) {
            return transcoder;
        } else {
            return wrapped.getTranscoder();
        }
    }

    @Override
    public codec.ResultEncoder<Z> getEncoder() {
        if (encoder != null) {
            return encoder;
        } else {
            return wrapped.getEncoder();
        }
    }

    @Override
    public codec.DataDecoder<T, Z> getSourceDecoder() {
        if (sourceDecoder != null) {
            return sourceDecoder;
        } else {
            return wrapped.getSourceDecoder();
        }
    }

    @Override
    public codec.DataDecoder<File, Z> getCacheDecoder() {
        if (fileDecoder != null) {
            return fileDecoder;
        } else {
            return wrapped.getCacheDecoder();
        }
    }

    @Override
    public DataLoader<A, T> getModelLoader() {
        return wrapped.getModelLoader();
    }

    @Override
    public LoadProviderWrapper<A, T, Z, R> clone() {
        try {
            // Object.clone copies every field by reference, so the clone shares the wrapped
            // provider and any override objects.
            return (LoadProviderWrapper<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Impossible
        }
    }

    /**
     * Passing null clears the override, so getSourceDecoder falls back to the wrapped provider
     * again.
     */
    public void setSourceDecoder(codec.DataDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    /**
     * Null likewise restores delegation to the wrapped provider's source encoder.
     */
    public void setSourceEncoder(codec.DataEncoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }
}
