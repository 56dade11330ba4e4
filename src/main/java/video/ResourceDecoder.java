package video;

import android.graphics.Bitmap;

import java.io.IOException;

import decoding.DecodeCallback;
import resource.Options;

/** Decodes a resource of type T into a Bitmap of at most outWidth x outHeight. */
public interface ResourceDecoder<T> {
    Bitmap decode(T resource, Options options, int outWidth, int outHeight, DecodeCallback decodeCallback) throws IOException;
}
