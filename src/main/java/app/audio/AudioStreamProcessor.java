/*
 * Sits between a PCM producer and an AudioSink, passing bytes straight through or routing them
 * through a native equalizer and a NativeSonic speed and volume stage. write picks one of three
 * paths from eqPreset and needsSonic(). The equalizer path works on whole 16-bit frames, holding
 * any partial frame in pendingBytes between calls, and sends its output through writeToSink, which
 * applies the limiter. initEqualizer must run before equalizer writes because it sets frameSize
 * and the native handle. On the equalizer path drain ends with release, so initEqualizer is needed
 * again before reuse.
 */
package app.audio;

import android.media.AudioFormat;

import com.wellelor.jni.AudioEqualizer;
import com.wellelor.jni.NativeSonic;

import java.util.Arrays;

/**
 * 处理音频的均衡、变速和音量增强等
 */
public class AudioStreamProcessor {
    /**
     * Destination for all output; a negative result from writeBytes is treated as a failure, and
     * abort always calls its reset.
     */
    private AudioSink sink;
    /**
     * Created only when speed or volume exceeds 1, for the current channels and the constructor's
     * sampleRate; release closes it and sets it to null.
     */
    private NativeSonic sonic;
    private float speed;
    private float volume;
    private int sampleRate;
    /**
     * Starts at 1, so the constructor's sonic is mono; initEqualizer replaces it with
     * channelConfig and rebuilds sonic when the count differs.
     */
    private int channels = 1;
    /**
     * Bytes per 16-bit frame, which is channels times 2; it stays 0 until initEqualizer runs with
     * a nonzero preset, and applyEq refuses input while it is 0.
     */
    private int frameSize;
    /**
     * Native equalizer handle; 0 means there is none, and writeToSink and applyEq then skip the
     * native step.
     */
    private long eqHandle;
    private int eqPreset;
    /**
     * Tail of earlier equalizer input that did not fill a whole frame; it is prepended to the next
     * write, and drain treats a nonempty tail as an error.
     */
    private byte[] pendingBytes = new byte[0];
    /**
     * Set when the sink rejects a write; write and drain turn it into -1.
     */
    private boolean sinkFailed;
    /**
     * Set by release and cleared only by initEqualizer with a nonzero preset; while it is set,
     * equalizer writes and drains return -1.
     */
    private boolean stopped;

    public AudioStreamProcessor(AudioSink sink, float speed, float volume, int sampleRate, int eqPreset) {
        this.sink = sink;
        this.speed = speed;
        this.volume = volume;
        this.sampleRate = sampleRate;
        this.eqPreset = eqPreset;
        // Built as mono here because channels is still 1; initEqualizer rebuilds it for the real
        // channel count.
        if (needsSonic()) {
           sonic = createSonic(speed);
        }
    }

    private NativeSonic createSonic(float speed){
        NativeSonic nativeSonic = new NativeSonic(sampleRate, channels);
        nativeSonic.setSpeed(speed);
        nativeSonic.setVolume(volume);
        return nativeSonic;
    }

    /**
     * Output target: writeBytes returns a count or a negative failure, flushSink's result becomes
     * drain's result, and reset runs on every abort.
     */
    public interface AudioSink {

        int writeBytes(byte[] bytes, int offset, int length);

        int flushSink();

        void reset();
    }

    /**
     * Only a speed-up or a volume boost needs sonic; speed and volume both at or below 1 bypass
     * it.
     */
    private boolean needsSonic() {
        return speed > 1 || volume > 1;
    }

    /**
     * 写入数据
     *
     * @param bytes  要播放的音频PCM文件字节数组
     * @param offset 偏移量
     * @param length 长度
     */
    public int write(byte[] bytes, int offset, int length) {
        // applyEq returns null on errors and also when the input plus the held tail is still
        // shorter than one frame, so a short chunk reports -1 while its bytes wait in
        // pendingBytes.
        if (eqPreset != 0){
            byte[] processData = applyEq(bytes, offset, length);
            if (processData == null){
                return -1;
            }
            // Equalized frames go through sonic first, and drainSonic passes sonic's output on
            // through writeToSink, so the limiter runs after the speed change.
            if (needsSonic()){
                sonic.writeBytesToStream(processData, processData.length);
                return drainSonic();
            } else {
                return writeToSink(processData);
            }
        }
        // With no preset and no sonic the call passes straight through and returns the sink's own
        // result.
        if (!needsSonic()){
            return sink.writeBytes(bytes, offset, length);
        }
        // Cleared on each call, so a failure from an earlier write does not carry into this
        // result.
        sinkFailed = false;
        // The whole array is passed without copying; a slice is copied into a new array because
        // pumpSonic uses the full array length.
        if (offset == 0 && bytes.length == length){
            pumpSonic(bytes);
        } else {
            pumpSonic(Arrays.copyOfRange(bytes, offset, offset + length));
        }
        // The sonic path without an equalizer reports 0, or -1 when the sink rejects a write.
        return sinkFailed ? -1 : 0;
    }

    /**
     * Marks the processor stopped, drops the held tail, and frees the native handle and sonic. A
     * repeated call finds eqHandle at 0 and sonic null and only resets the flags. Sonic is not
     * rebuilt here; initEqualizer, setEqPreset or a speed or volume change can recreate it.
     */
    public synchronized void release() {
        stopped = true;
        pendingBytes = new byte[0];
        if (eqHandle != 0){
            AudioEqualizer.nativeAudioEqualizerReleasePreset(eqHandle);
            eqHandle = 0;
        }
        if (sonic != null){
            sonic.close();
            sonic = null;
        }
    }

    /**
     * 排干  排放数据
     */
    public int drain() {
        // 不预设跳过变声变速
        if (eqPreset == 0){
            // Flushing makes sonic hand over what it still buffers; the loop moves it to the sink
            // in 8192-byte reads until sonic returns nothing, and any rejected write ends the
            // drain with -1.
            if (needsSonic() && sonic != null){
                sonic.flushStream();
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = sonic.readBytesFromStream(buffer, buffer.length)) > 0){
                    if (sink.writeBytes(buffer, 0, bytesRead) < 0){
                        return -1;
                    }
                }
            }
            return sink.flushSink();
        } else {
            // After a release, the equalizer path has no handle or sonic left to flush.
            if (stopped){
                return -1;
            }
            try {
                // A leftover partial frame can't go through the equalizer, so the drain aborts
                // instead of flushing.
                if (pendingBytes.length != 0){
                    abort();
                    return -1;
                }
                if (needsSonic() && sonic != null){
                    sonic.flushStream();
                    // drainSonic returns the sink's negative result on failure; the sink is
                    // flushed only when all of sonic's output went out and no earlier write
                    // failed.
                    if (drainSonic() != 0){
                        return -1;
                    } else {
                        return !sinkFailed ? sink.flushSink() : -1;
                    }
                }
                return sink.flushSink();
            } catch (RuntimeException | LinkageError ex){
                abort();
                return -1;
            } finally {
                // Runs on every exit from this branch, early returns included, so after an
                // equalizer drain initEqualizer must be called again before more equalizer writes.
                release();
            }
        }
    }

    /**
     * stopped keeps the equalizer teardown from repeating, and the teardown also marks the sink as
     * failed; the sink reset happens in every mode.
     */
    public void abort(){
        if (eqPreset != 0 && !stopped) {
            sinkFailed = true;
            release();
        }
        sink.reset();
    }

    /**
     * Only a change matters. A nonzero preset releases the old handle and sonic and leaves stopped
     * set, so equalizer writes return -1 until initEqualizer creates a handle for the new preset.
     * Switching to 0 keeps the existing state.
     */
    public void setEqPreset(int eqPreset) {
        if (this.eqPreset != eqPreset){
            this.eqPreset = eqPreset;
            if (eqPreset != 0){
                release();
                if (needsSonic()) {
                    sonic = createSonic(speed);
                }
            }
        }
    }

    /**
     * Raising speed above 1 creates or updates sonic; lowering it only updates an existing sonic,
     * which stays because a volume boost may still need it.
     */
    public void setSpeed(float speed) {
        if (speed != this.speed){
            this.speed = speed;
            if (speed > 1){
                if (sonic == null){
                    sonic = createSonic(speed);
                } else {
                    sonic.setSpeed(speed);
                }
            } else if (sonic != null) {
                // 音量增强时仍经过 sonic，需同步速度
                sonic.setSpeed(speed);
            }
        }
    }

    /**
     * Sonic is created as soon as volume alone makes it needed; an existing one is only updated,
     * even when volume drops to 1 or below.
     */
    public void setVolume(float volume) {
        if (volume != this.volume){
            this.volume = volume;
            if (sonic == null){
                if (needsSonic()) {
                    sonic = createSonic(speed);
                }
            } else {
                sonic.setVolume(volume);
            }
        }
    }

    /**
     * The sampleRate argument goes only to the equalizer, and sonic keeps the rate given to the
     * constructor. Returns 0 on success or when no preset is set. Returns -1 for a non-16-bit
     * format, a failed native create or a 0 handle.
     */
    public int initEqualizer(int sampleRate, int audioFormat, int channelConfig) {
        // Sonic is built for the channel count of the frames that the engine reports.
        if (sonic != null && channels != channelConfig) {
            sonic.close();
            sonic = null;
        }
        channels = channelConfig;
        if (sonic == null && needsSonic()){
            sonic = createSonic(speed);
        }
        if (eqPreset != 0){
            // Reopens the equalizer path after a release; frameSize and eqHandle, set below, must
            // be valid before applyEq accepts data. For stereo, frameSize becomes 4.
            stopped = false;
            if (audioFormat != AudioFormat.ENCODING_PCM_16BIT){
                return -1;
            } else {
                try {
                    frameSize = channelConfig * 2;
                    eqHandle = AudioEqualizer.nativeAudioEqualizerCreatePreset(sampleRate, channelConfig, eqPreset);
                } catch (Exception e) {
                    abort();
                    return -1;
                }
            }
            if (eqHandle == 0){
                return -1;
            }
        }
        return 0;
    }

    private int drainSonic() {
        // The read size is the largest multiple of frameSize up to 8192, which keeps sonic reads
        // frame-aligned: with frameSize 6 it is 8192 - 2 = 8190, and with 4 it stays 8192.
        int bufferSize = 8192 - 8192 % frameSize;
        byte[] sonicBuffer = new byte[bufferSize];
        while (true) {
            int bytesRead = sonic.readBytesFromStream(sonicBuffer, bufferSize);
            // Each read is trimmed to its exact length because writeToSink works on the whole
            // array; a nonzero result, which is a negative sink count, stops draining and is
            // returned.
            if (bytesRead > 0){
                int result = writeToSink(Arrays.copyOf(sonicBuffer, bytesRead));
                if (result != 0){
                    return result;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Applies the native limiter when a handle exists, then hands the output to the sink in
     * chunks. Returns 0, or returns the sink's negative count after marking the failure and
     * releasing everything.
     */
    private int writeToSink(byte[] bytes) {
        byte[] out = bytes;
        if (eqHandle != 0){
            out = AudioEqualizer.nativeAudioEqualizerProcessPresetLimiter(eqHandle, bytes);
        }
        // The chunk limit is twice the output length, rounded down to whole frames, so output of
        // at least half a frame goes in one write. For example, 100 bytes with frameSize 4 gives a
        // limit of 200 and a single write of 100. Empty output, or output shorter than half a
        // frame, gives a limit of 0 and throws.
        int maxBufferSize = out.length * 2;
        int adjustedMaxBufferSize = maxBufferSize - maxBufferSize % frameSize;
        if (adjustedMaxBufferSize <= 0){
            throw new IllegalStateException("Invalid callback max buffer size.");
        }
        int position = 0;
        while (position < out.length){
            int len = Math.min(adjustedMaxBufferSize, out.length - position);
            int sinkWritten = sink.writeBytes(out, position, len);
            if (sinkWritten < 0){
                sinkFailed = true;
                release();
                return sinkWritten;
            }
            // Stepping by the full limit instead of len still ends the loop, because only the last
            // chunk can be shorter.
            position += adjustedMaxBufferSize;
        }
        return 0;
    }

    /**
     * Returns frame-aligned, equalized bytes, or null in these cases: when stopped, before
     * initEqualizer sets frameSize, on bad bounds, when less than a frame is available, or after a
     * native failure.
     */
    private byte[] applyEq(byte[] bytes, int offset, int length) {
        if (stopped){
            return null;
        } else if (frameSize == 0) {
            return null;
        } else if (offset < 0 || length < 0){
            return null;
        } else {
            try {
                // Written as a subtraction so that offset + length cannot overflow int; a null
                // array throws here and is caught below.
                if (offset > bytes.length - length){
                    return null;
                }
                // The held tail comes first, then the new slice, and only the whole-frame prefix
                // is processed. For example, with frameSize 4, 2 held bytes plus 7 new bytes make
                // 9, of which 8 go on and 1 is held.
                byte[] combined = new byte[pendingBytes.length + length];
                System.arraycopy(pendingBytes, 0, combined, 0, pendingBytes.length);
                System.arraycopy(bytes, offset, combined, pendingBytes.length, length);
                int alignedSize = combined.length - combined.length % frameSize;
                pendingBytes = Arrays.copyOfRange(combined, alignedSize, combined.length);
                if (alignedSize == 0){
                    return null;
                }
                byte[] aligned = Arrays.copyOf(combined, alignedSize);
                return eqHandle != 0 ? AudioEqualizer.nativeAudioEqualizerProcessPresetEq(eqHandle, aligned) : aligned;
            } catch (RuntimeException | LinkageError e) {
                abort();
                return null;
            }
        }
    }

    /**
     * Feeds one block into sonic and forwards all of its output to the sink. The output buffer is
     * twice the input size, and chunkSize equals that length, so each read goes out in one sink
     * write. The first negative sink result sets sinkFailed and stops the loop.
     */
    private void pumpSonic(byte[] bytes) {
        byte[] buffer = new byte[bytes.length * 2];
        sonic.writeBytesToStream(bytes, bytes.length);
        int bytesRead;
        int chunkSize = bytes.length * 2;
        while ((bytesRead = sonic.readBytesFromStream(buffer, buffer.length)) > 0){
            for (int offset = 0; offset < bytesRead; offset += chunkSize){
                int toWrite = Math.min(chunkSize, bytesRead - offset);
                if (sink.writeBytes(buffer, offset, toWrite) < 0){
                    sinkFailed = true;
                    return;
                }
            }
        }
    }
}
