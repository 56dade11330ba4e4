/*
 * Wraps a native audio stream handle. The constructor validates the format and allocates the
 * handle, then write, read, available and flush move byte samples through it, and numbered
 * parameters set speed, pitch, rate, volume, quality and chord pitch. Every public method that
 * uses the handle is synchronized and goes through checked(), so calls after close() throw instead
 * of passing a zero handle. close() frees the handle once and can be called again, and
 * AutoCloseable lets try-with-resources call it.
 */
package com.wellelor.jni;

public final class NativeSonic implements AutoCloseable {
    static {
        System.loadLibrary("sonic");
    }

    /**
     * Zero means closed or never allocated; the field is not final so close() can clear it.
     */
    private long handle;
    /**
     * Fixed at construction and passed with every read and write, so the native side gets the
     * channel count together with the sample count.
     */
    private final int channels;

    public NativeSonic(int sampleRate, int channels) {
        // Rejects rates outside 1000 to 500000 Hz and channel counts outside 1 to 32 before any
        // native allocation; for example 44100 Hz stereo passes and 800 Hz fails.
        if (sampleRate < 1000 || sampleRate > 500000 || channels < 1 || channels > 32) {
            throw new IllegalArgumentException("Unsupported NativeSonic format");
        }
        this.channels = channels;
        handle = create(sampleRate, channels);
        // A zero handle from create() means allocation failed, and zero is also the closed marker,
        // so the object must not be kept.
        if (handle == 0) {
            throw new IllegalStateException("NativeSonic allocation failed");
        }
    }

    public synchronized void writeBytesToStream(byte[] input, int samples) {
        write(checked(), input, samples, channels);
    }

    public synchronized int readBytesFromStream(byte[] output, int maxSamples) {
        return read(checked(), output, maxSamples, channels);
    }

    public synchronized int samplesAvailable() {
        return available(checked());
    }

    public synchronized void flushStream() {
        flush(checked());
    }

    /**
     * Parameter ids are 0 speed, 1 pitch, 2 rate, 3 volume, 4 quality and 5 chord pitch; each
     * getter and its setter must use the same id.
     */
    public synchronized float getSpeed() { return getParameter(checked(), 0); }
    public synchronized void setSpeed(float value) { setParameter(checked(), 0, value); }
    public synchronized float getPitch() { return getParameter(checked(), 1); }
    public synchronized void setPitch(float value) { setParameter(checked(), 1, value); }
    public synchronized float getRate() { return getParameter(checked(), 2); }
    public synchronized void setRate(float value) { setParameter(checked(), 2, value); }
    public synchronized float getVolume() { return getParameter(checked(), 3); }
    public synchronized void setVolume(float value) { setParameter(checked(), 3, value); }
    /**
     * Quality comes back as a float and the cast truncates it, so a stored 1.9 would read as 1.
     */
    public synchronized int getQuality() { return (int) getParameter(checked(), 4); }
    public synchronized void setQuality(int value) { setParameter(checked(), 4, value); }
    public synchronized int getChannels() { return channels; }
    /**
     * Chord pitch is stored as 1.0 for true and 0.0 for false; any nonzero value reads back as
     * true.
     */
    public synchronized boolean getChordPitch() { return getParameter(checked(), 5) != 0.0f; }
    public synchronized void setChordPitch(boolean value) {
        setParameter(checked(), 5, value ? 1.0f : 0.0f);
    }

    @Override
    public synchronized void close() {
        // The guard makes close idempotent: a second call sees a zero handle and does not destroy
        // it twice.
        if (handle != 0) {
            destroy(handle);
            handle = 0;
        }
    }

    /**
     * Only the synchronized public methods call this, so the handle cannot be cleared between this
     * check and the native call that uses it.
     */
    private long checked() {
        if (handle == 0) {
            throw new IllegalStateException("NativeSonic stream is closed");
        }
        return handle;
    }

    private static native long create(int sampleRate, int channels);
    private static native void write(long handle, byte[] input, int samples, int channels);
    private static native int read(long handle, byte[] output, int maxSamples, int channels);
    private static native int available(long handle);
    private static native void flush(long handle);
    private static native float getParameter(long handle, int id);
    private static native void setParameter(long handle, int id, float value);
    private static native void destroy(long handle);
}
