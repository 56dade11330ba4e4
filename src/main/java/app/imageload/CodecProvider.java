package app.imageload;

import java.io.File;

/**
 * The decoders and encoders for one pair of data class T and resource class Z.
 */
public interface CodecProvider<T, Z> {

    codec.DataDecoder<File, Z> getCacheDecoder();

    codec.DataDecoder<T, Z> getSourceDecoder();

    codec.DataEncoder<T> getSourceEncoder();

    codec.ResultEncoder<Z> getEncoder();
}
