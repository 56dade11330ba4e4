/*
 * Feeds synthetic 16-bit mono sine tones through AudioStreamProcessor and NativeSonic, then
 * measures the output: byte count for length, zero crossings for pitch, RMS for equalizer gain and
 * the largest sample for the limiter. tone builds little-endian PCM, and run pushes it in chunks
 * and drains it into an in-memory Sink. frequency and rms read samples back through sample. Each
 * test builds its own processor and sink, so the tests share no state.
 */
package app.audio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.wellelor.jni.NativeSonic;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Speech processing through the native sonic and equalizer libraries, as TtsAudioListener drives it. */
// Robolectric, like every test that loads the native libraries: a JNI library binds to one
// class loader per JVM, and the Robolectric tests share one sandbox loader.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioStreamProcessorTest {
    /**
     * Sample rate in Hz for every tone and stream; one second of mono 16-bit audio is 2 * RATE =
     * 32000 bytes.
     */
    private static final int RATE = 16000;

    /**
     * writeBytes reports the whole length as written, and flushSink and reset do nothing, so bytes
     * holds exactly what the processor emitted.
     */
    private static class Sink implements AudioStreamProcessor.AudioSink {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public int writeBytes(byte[] data, int offset, int length) {
            bytes.write(data, offset, length);
            return length;
        }

        public int flushSink() {
            return 0;
        }

        public void reset() {
        }
    }

    /**
     * Sample i is amplitude * sin(2π · frequency · i / RATE), stored low byte first; v = 8000
     * (0x1F40) gives the bytes 0x40, 0x1F. Amplitude must stay within the short range, because v
     * >> 8 is cut to its low 8 bits.
     */
    private static byte[] tone(double frequency, double amplitude, int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int v = (int) Math.round(amplitude * Math.sin(2 * Math.PI * frequency * i / RATE));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static short sample(byte[] pcm, int i) {
        // The low byte is masked so it stays unsigned, while the high byte keeps its sign: 0x40,
        // 0x1F gives 8000 and 0x00, 0x80 gives -32768.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    /** Sign changes per second over the middle half, twice the frequency of a tone. */
    private static double frequency(byte[] pcm) {
        int n = pcm.length / 2, crossings = 0;
        // Only the middle half is counted, so the start and the tail of the processed stream are
        // left out; for one second of output that is 8000 samples.
        for (int i = n / 4 + 1; i < 3 * n / 4; i++) {
            if ((sample(pcm, i - 1) < 0) != (sample(pcm, i) < 0)) {
                crossings++;
            }
        }
        // Halving turns sign changes into cycles, and RATE / (n / 2) scales from n/2 samples to
        // one second: 220 crossings over 8000 samples gives 110 * 2 = 220 Hz.
        return crossings / 2.0 * RATE / (n / 2);
    }

    private static double rms(byte[] pcm) {
        double sum = 0;
        int n = pcm.length / 2;
        // The sum starts at the first quarter, and the mean divides by the n - n/4 samples
        // actually summed.
        for (int i = n / 4; i < n; i++) {
            sum += (double) sample(pcm, i) * sample(pcm, i);
        }
        return Math.sqrt(sum / (n - n / 4));
    }

    private static byte[] run(AudioStreamProcessor processor, Sink sink, byte[] pcm) {
        // Writes 3200-byte chunks (0.1 s at RATE), with a shorter last chunk, then drains so
        // buffered output reaches the sink before it is read.
        for (int offset = 0; offset < pcm.length; offset += 3200) {
            processor.write(pcm, offset, Math.min(3200, pcm.length - offset));
        }
        processor.drain();
        return sink.bytes.toByteArray();
    }

    @Test
    public void speedTwoGivesAboutHalfTheSamplesAtTheSamePitch() {
        Sink sink = new Sink();
        // At speed 2, one second of input (32000 bytes) should come out as about 16000 bytes,
        // which is RATE; the tolerance of 4 bytes is two samples.
        byte[] out = run(new AudioStreamProcessor(sink, 2f, 1f, RATE, 0), sink, tone(220, 8000, RATE));
        assertEquals(RATE, out.length, 4);
        assertEquals(220, frequency(out), 5);
    }

    @Test
    public void drainWithPresetFlushesTheWholeSpedUpStream() {
        Sink sink = new Sink();
        AudioStreamProcessor processor = new AudioStreamProcessor(sink, 2f, 1f, RATE, 4);
        // The test expects initEqualizer to return 0 for 16-bit mono at RATE, which turns preset 4
        // on for the run.
        assertEquals(0, processor.initEqualizer(RATE, AudioFormat.ENCODING_PCM_16BIT, 1));
        // RATE + 77 samples is 32154 bytes in; at speed 2 about 16077 bytes must come out, within
        // one sample, so drain has to push out the whole buffered remainder.
        byte[] out = run(processor, sink, tone(220, 8000, RATE + 77));
        assertEquals(RATE + 77, out.length, 2);
    }

    @Test
    public void pitchTwoDoublesTheFrequencyAtTheSameLength() {
        // Drives NativeSonic directly, without AudioStreamProcessor; try-with-resources closes the
        // native stream.
        try (NativeSonic sonic = new NativeSonic(RATE, 1)) {
            sonic.setPitch(2f);
            byte[] in = tone(300, 8000, RATE);
            sonic.writeBytesToStream(in, in.length);
            sonic.flushStream();
            byte[] out = new byte[sonic.samplesAvailable()];
            // The request is 100 bytes larger than the buffer, so the assertion checks that the
            // read returns only what is available.
            assertEquals(out.length, sonic.readBytesFromStream(out, out.length + 100));
            // Pitch 2 keeps the length at 32000 bytes within 4 and moves 300 Hz to 600 Hz within
            // 10.
            assertEquals(in.length, out.length, 4);
            assertEquals(600, frequency(out), 10);
        }
    }

    @Test
    public void bassPresetRaisesALowToneAgainstAHighOne() {
        double[] level = new double[2];
        double[] frequencies = {100, 4000};
        for (int i = 0; i < 2; i++) {
            Sink sink = new Sink();
            AudioStreamProcessor processor = new AudioStreamProcessor(sink, 1f, 1f, RATE, 1);
            processor.initEqualizer(RATE, AudioFormat.ENCODING_PCM_16BIT, 1);
            // Each tone gets a fresh processor with preset 1 and half a second of input at the
            // same amplitude, so the two levels differ only by frequency.
            level[i] = rms(run(processor, sink, tone(frequencies[i], 8000, RATE / 2)));
        }
        // Equal tones in; the shelf at 160 Hz lifts the low one by about 8 dB over the high one.
        assertEquals(8, 20 * Math.log10(level[0] / level[1]), 1.5);
    }

    @Test
    public void limiterKeepsAVolumeBoostBelowFullScale() {
        Sink sink = new Sink();
        AudioStreamProcessor processor = new AudioStreamProcessor(sink, 1f, 3f, RATE, 4);
        processor.initEqualizer(RATE, AudioFormat.ENCODING_PCM_16BIT, 1);
        // An amplitude of 20000 at volume 3 would reach 60000, well beyond the short range, so the
        // peak bounds check that the limiter holds it just under full scale.
        byte[] out = run(processor, sink, tone(440, 20000, RATE / 2));
        int peak = 0;
        // sample returns a short, so Math.abs works on its int value and -32768 becomes 32768
        // without overflow.
        for (int i = 0; i < out.length / 2; i++) {
            peak = Math.max(peak, Math.abs(sample(out, i)));
        }
        assertTrue("peak " + peak, peak > 28000 && peak <= 29204);
    }
}
