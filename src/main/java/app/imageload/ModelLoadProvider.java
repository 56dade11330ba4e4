/*
 * Extends a codec provider with a transcoder from Z to R and a model loader from A to T.
 */
package app.imageload;

import model.DataLoader;

public interface ModelLoadProvider<A, T, Z, R> extends CodecProvider<T, Z> {
    transcode.ResultTranscoder<Z, R> getTranscoder();

    DataLoader<A, T> getModelLoader();
}
