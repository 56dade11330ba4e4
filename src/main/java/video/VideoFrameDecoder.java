/*
 * Decodes one video frame into a Bitmap from a file descriptor. Each decode creates a fresh
 * retriever from the factory, points it at the descriptor, and takes either the frame at the
 * configured time or the retriever's default frame. In every case it releases the retriever and
 * closes the descriptor before returning.
 */
package video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import decoding.DecodeCallback;
import resource.Options;

/**
 * A {@link ResourceDecoder} that uses {@link MediaMetadataRetriever} to decode a frame from a video file
 * given as a {@link ParcelFileDescriptor}.
 */
public class VideoFrameDecoder implements ResourceDecoder<ParcelFileDescriptor> {

    /**
     * Indirection so the package-private constructor can supply another way of creating
     * retrievers; the default simply constructs one.
     */
    static class RetrieverFactory {
        public MediaMetadataRetriever createRetriever() {
            return new MediaMetadataRetriever();
        }
    }

    private static final RetrieverFactory defaultFactory = new RetrieverFactory();

    private int frameTime;
    private RetrieverFactory factory;

    public VideoFrameDecoder() {
        // -1 selects the no-argument getFrameAtTime call.
        this(defaultFactory, -1);
    }

    VideoFrameDecoder(RetrieverFactory factory, int frameTime) {
        this.factory = factory;
        this.frameTime = frameTime;
    }

    @Override
    public Bitmap decode(ParcelFileDescriptor resource, Options options, int outWidth, int outHeight, DecodeCallback decodeCallback)
            throws IOException {
        final MediaMetadataRetriever retriever = factory.createRetriever();
        try {
            retriever.setDataSource(resource.getFileDescriptor());
            Bitmap frameAtTime = null;
            // a negative frame time means "any representative frame"
            if (frameTime >= 0) {
                // MediaMetadataRetriever takes this time in microseconds.
                frameAtTime = retriever.getFrameAtTime(frameTime);
            } else {
                frameAtTime = retriever.getFrameAtTime();
            }
            return frameAtTime;
        } finally {
            retriever.release();
            resource.close();
        }
    }

}
