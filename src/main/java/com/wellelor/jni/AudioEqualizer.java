/*
 * Static JNI bindings to a native equalizer library: a preset handle is created, passed to the
 * equalizer and limiter byte-array calls, then released.
 */
package com.wellelor.jni;

public final class AudioEqualizer {
    public static final int PRESET_NORMAL = 0;
    
    static {
        System.loadLibrary("baoyi_equalizer");
    }
    
    /**
     * Calling this empty method forces class initialization, which runs the static library load
     * above.
     */
    public static void loadLibrary() {
    }
    
    public static native long nativeAudioEqualizerCreatePreset(int sample_rate, int channels, int preset);
    
    public static native void nativeAudioEqualizerReleasePreset(long handle);
    
    public static native byte[] nativeAudioEqualizerProcessPresetEq(long handle, byte[] samples);
    
    public static native byte[] nativeAudioEqualizerProcessPresetLimiter(long handle, byte[] samples);
}
