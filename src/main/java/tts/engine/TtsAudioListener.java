/*
 * Sits between callers and a TextToSpeech engine so speech can be played with a changed rate,
 * pitch or equalizer effect. When processing is needed, speak splits the text into segments and
 * has the engine synthesize them one at a time to a temp file. The engine's callbacks return here:
 * onAudioAvailable pushes PCM into an AudioStreamProcessor built with this object as its sink,
 * writeBytes sends its output to a streaming AudioTrack, and onDone requests the next segment.
 * Otherwise calls go straight to the engine and callbacks are forwarded. The speak and setter
 * methods share the segment queue, temp files, synthesizing flag and output objects with these
 * callbacks.
 */
package tts.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.audio.AudioStreamProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class TtsAudioListener extends UtteranceProgressListener implements AudioStreamProcessor.AudioSink {
    private TextToSpeech engine;
    /**
     * When true, release and reconfigure shut the engine down; otherwise the caller keeps
     * ownership of it.
     */
    private boolean ownsTts = false;
    private AudioTrack audioTrack;
    private UtteranceProgressListener listener;
    /**
     * Id of the latest speak call; callbacks match against it by substring, since every segment id
     * either equals it or ends with it.
     */
    private String currentUtteranceId;
    /**
     * Processing stage that receives engine PCM and hands its output back through writeBytes; null
     * whenever processing is not needed.
     */
    private AudioStreamProcessor synthesizer;
    private float speechRate;
    private float pitch;
    private Context context;
    private String engineName;
    private boolean wellelorEngine;
    private boolean accessibilityUsage;
    /**
     * Format last reported by onBeginSynthesis, defaulting to 16 kHz, 16-bit mono; the track and
     * processor are rebuilt when any of the three changes.
     */
    private int sampleRate = 16000;
    /**
     * True from onBeginSynthesis until the last segment's onDone; while set, speak only appends
     * segments and onAudioAvailable passes audio on.
     */
    private boolean synthesizing = false;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private int channelCount = 1;
    /**
     * Copy of the caller's params reused for every queued segment, with queue type and utterance
     * id overwritten per segment.
     */
    private Bundle params;
    private TextToSpeech.OnUtteranceCompletedListener completedListener;
    /**
     * Equalizer preset for the processor; isProcessingNeeded treats 0 as no effect.
     */
    private int effectMode = 0;

    /**
     * Segments still to synthesize, in order; the head is sent to the engine when the previous
     * segment finishes or fails.
     */
    private LinkedList<Segment> segmentQueue = new LinkedList<>();
    /**
     * One file per processed speak call, oldest first; deleteTempFile removes and deletes the
     * head.
     */
    private LinkedList<File> tempFiles = new LinkedList<>();

    private String tempDir;

    public TtsAudioListener(Context context, TextToSpeech engine,
                            boolean ownsTts, float speechRate, boolean accessibilityUsage, float pitch) {
        this.engine = engine;
        this.ownsTts = ownsTts;
        // Must run before initOutput, because isProcessingNeeded reads wellelorEngine. It also sets
        // engineName, which speakWithParams uses.
        this.wellelorEngine = isWellelorEngine(engine);
        this.pitch = pitch;
        this.speechRate = speechRate;
        this.accessibilityUsage = accessibilityUsage;
        // Every progress callback of this engine now arrives here, where it is filtered or
        // forwarded.
        this.engine.setOnUtteranceProgressListener(this);
        this.context = context;
        // The temp dir must exist before a processed speak call builds its file path.
        initTempDir(context);
        initOutput();
    }

    private boolean isWellelorEngine(TextToSpeech engine) {
        engineName = TtsEngineHelper.getCurrentEngine(engine);
        // A null name, such as when the reflective lookup fails, counts as not matching, so
        // processing stays possible.
        return engineName != null && engineName.startsWith("com.wellelor.");
    }

    private AudioTrack createAudioTrack() {
        int channelMask = channelMask();
        // getMinBufferSize can return a negative error code or a small size; the 1024-byte floor
        // keeps the builder's buffer size positive either way.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
        bufferSize = Math.max(1024, bufferSize);
        AudioTrack audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(accessibilityUsage ? AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY : AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();

        // A track that failed to initialize is released and null returned; writeBytes then reports
        // -1 and onBeginSynthesis skips playback.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
        } else {
            audioTrack.setVolume(1f);
        }
        return audioTrack;
    }

    /**
     * On an empty list removeFirst throws NoSuchElementException, which is swallowed, so calls
     * beyond the number of files do nothing.
     */
    private void deleteTempFile() {
        if (tempFiles != null) {
            try {
                File file = tempFiles.removeFirst();
                file.delete();
            } catch (Exception ignored) {
            }
        }
    }

    private void initOutput() {
        // Track and processor are created only when processing is needed; an existing processor is
        // kept.
        if (isProcessingNeeded()) {
            audioTrack = createAudioTrack();
            if (synthesizer == null) {
                synthesizer = createSynthesizer();
            }
        }
    }

    private boolean isProcessingNeeded() {
        // Processing is off when rate is 1.0, pitch is 1.0 and effect is 0, or when the engine
        // name starts with "com.wellelor.".
        return !wellelorEngine && (speechRate != 1.0f || pitch != 1.0 || effectMode != 0);
    }

    /**
     * Drops both output objects and rebuilds them from the current format fields; used when the
     * engine reports a new sample rate, encoding or channel count.
     */
    private void releaseOutput() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (synthesizer != null) {
            synthesizer.release();
            synthesizer = null;
        }
        initOutput();
    }

    private void initTempDir(Context context) {
        // From API 24 the cache dir is taken from device-protected storage, which is readable
        // before the user unlocks the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = ContextCompat.createDeviceProtectedStorageContext(context);
        }
        File tempDir = new File(context.getCacheDir(), "temptts");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        this.tempDir = tempDir.getAbsolutePath();
    }

    @Override
    public int writeBytes(byte[] buffer, int offsetInBytes, int sizeInBytes) {
        // Sink call from the processor: returns the byte count or AudioTrack error code from
        // write, and -1 when there is no track.
        return this.audioTrack != null ? audioTrack.write(buffer, offsetInBytes, sizeInBytes) : -1;
    }

    /**
     * Unlike releaseOutput, nothing is recreated; the engine is shut down only when this object
     * owns it.
     */
    public void release() {
        if (ownsTts && engine != null) {
            engine.shutdown();
            engine = null;
            ownsTts = false;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (synthesizer != null) {
            synthesizer.release();
            synthesizer = null;
        }
    }

    /**
     * Writes go straight to the AudioTrack, so there is nothing to flush and 0 is returned.
     */
    @Override
    public int flushSink() {
        return 0;
    }

    @Override
    public void reset() {
    }

    /**
     * Brings output in line with isProcessingNeeded: creates track and processor if needed, or
     * updates an existing processor's speed; releases both once rate, pitch and effect are all
     * neutral. E.g. rate 1.5 with pitch 1.0 creates output, and going back to 1.0 with effect 0
     * releases it.
     */
    public void setSpeechRate(float rate) {
        if (rate != this.speechRate) {
            this.speechRate = rate;
            if (isProcessingNeeded()) {
                if (audioTrack == null) {
                    audioTrack = createAudioTrack();
                }
                if (synthesizer == null) {
                    synthesizer = createSynthesizer();
                } else {
                    synthesizer.setSpeed(rate);
                }
            } else {
                if (synthesizer != null) {
                    synthesizer.release();
                    synthesizer = null;
                }
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onAudioAvailable(String utteranceId, byte[] audio) {
        super.onAudioAvailable(utteranceId, audio);
        // Chunks of segment ids starting with seg_ are hidden from the listener.
        if (listener != null && !utteranceId.startsWith("seg_")) {
            listener.onAudioAvailable(utteranceId, audio);
        }
        // Audio of the current utterance and all its segments goes to the processor; with current
        // id u1, both u1 and seg_3_u1 match.
        if (isProcessingNeeded() && synthesizing && utteranceId.contains(currentUtteranceId)) {
            try {
                if (synthesizer != null) {
                    synthesizer.write(audio, 0, audio.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onBeginSynthesis(String utteranceId, int sampleRate, int audioFormat, int channelCount) {
        super.onBeginSynthesis(utteranceId, sampleRate, audioFormat, channelCount);
        // The defaults are 16000 Hz mono, so an engine reporting 22050 Hz triggers releaseOutput
        // and a new track at 22050 Hz before playback.
        if (isProcessingNeeded()) { //there is audio processing to do
            if (this.sampleRate != sampleRate ||
                    encoding != audioFormat ||
                    this.channelCount != channelCount) {
                // AudioTrack and Synthesizer configuration changed
                this.sampleRate = sampleRate;
                this.encoding = audioFormat;
                this.channelCount = channelCount;
                releaseOutput();
            }
            // Set even if the track is unusable, so speak keeps appending to the queue rather than
            // starting another synthesis.
            synthesizing = true;
            // Without a usable track this returns before playback and also before forwarding to
            // the listener.
            if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                return;
            }
            if (synthesizer != null) {
                synthesizer.initEqualizer(sampleRate, audioFormat, channelCount);
            }
            // play is called only from the stopped state, so back-to-back segments share one
            // playback.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.play();
            }
        }
        if (listener != null && !utteranceId.startsWith("seg_")) {
            listener.onBeginSynthesis(utteranceId, sampleRate, audioFormat, channelCount);
        }
    }

    @Override
    public void onDone(String utteranceId) {
        // In processing mode a finished segment starts the next one, and the whole utterance is
        // reported only when the queue is empty, under currentUtteranceId rather than the segment
        // id.
        if (isProcessingNeeded()) {
            // ignore "done" of utterances other than the current one
            if (!utteranceId.contains(currentUtteranceId)) {
                // Done for an older utterance: only a temp file is cleaned up.
                deleteTempFile();
                return;
            }
            Segment segment = segmentQueue.peek();
            if (segment != null) {
                // Each segment reuses the oldest temp file; the segment is removed only after the
                // request, so an exception from synthesizeToFile leaves it at the head.
                params.putInt("queue_type", TextToSpeech.QUEUE_ADD);
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, segment.utteranceId);
                engine.synthesizeToFile(segment.text, params, tempFiles.peek(), segment.utteranceId);
                segmentQueue.removeFirst();
            } else {
                synthesizing = false;
                // Playback is stopped and the processor drained before the listeners are told the
                // utterance is done.
                if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.stop();
                }
                if (synthesizer != null) {
                    synthesizer.drain();
                }
                if (listener != null) {
                    listener.onDone(currentUtteranceId);
                }
                if (completedListener != null) {
                    completedListener.onUtteranceCompleted(currentUtteranceId);
                }
                deleteTempFile();
            }
        } else {
            if (listener != null) {
                listener.onDone(utteranceId);
            }
            if (completedListener != null) {
                completedListener.onUtteranceCompleted(utteranceId);
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        // While segments remain, a failed one does not end the utterance: the next is requested
        // and the error is not reported. Otherwise the error is forwarded and a temp file deleted,
        // in both modes.
        if (isProcessingNeeded()) {
            Segment segment = segmentQueue.peek();
            if (segment != null) {
                params.putInt("queue_type", TextToSpeech.QUEUE_ADD);
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, segment.utteranceId);
                engine.synthesizeToFile(segment.text, params, tempFiles.peek(), segment.utteranceId);
                segmentQueue.removeFirst();
                return;
            }
        }
        if (listener != null) {
            listener.onError(utteranceId);
        }
        deleteTempFile();
    }

    @Override
    public void onStart(String utteranceId) {
        // Segment starts are hidden from the listener; a null id is still forwarded.
        if (utteranceId == null || !utteranceId.startsWith("seg_")) {
            if (listener != null) {
                listener.onStart(utteranceId);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onStop(String utteranceId, boolean interrupted) {
        super.onStop(utteranceId, interrupted);
        // In processing mode playback is stopped, the processor drained and a temp file deleted
        // around forwarding the stop.
        if (isProcessingNeeded()) {
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            if (synthesizer != null) {
                synthesizer.drain();
            }
            if (listener != null) {
                listener.onStop(utteranceId, interrupted);
            }
            deleteTempFile();
        } else {
            if (listener != null) {
                listener.onStop(utteranceId, interrupted);
            }
        }
    }

    public void reconfigure(Context context, TextToSpeech engine,
                            boolean ownsTts, float speechRate, float pitch) {
        // Everything is released first, shutting down the old engine if owned; the new engine is
        // then registered and wellelorEngine and engineName recomputed, while accessibilityUsage
        // and effectMode are kept.
        release();
        this.pitch = pitch;
        this.engine = engine;
        this.ownsTts = ownsTts;
        wellelorEngine = isWellelorEngine(engine);
        this.speechRate = speechRate;
        this.engine.setOnUtteranceProgressListener(this);
        initTempDir(context);
        initOutput();
    }

    /**
     * Same create-or-release pattern as setSpeechRate; an existing processor switches preset via
     * setEqPreset.
     */
    public void setEffectMode(int mode) {
        if (mode != effectMode) {
            effectMode = mode;
            if (isProcessingNeeded()) {
                if (audioTrack == null) {
                    audioTrack = createAudioTrack();
                }
                if (synthesizer == null) {
                    synthesizer = createSynthesizer();
                } else {
                    synthesizer.setEqPreset(mode);
                }
            } else {
                if (synthesizer != null) {
                    synthesizer.release();
                    synthesizer = null;
                }
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }

    /**
     * Same create-or-release pattern as setSpeechRate, driven by the pitch value.
     */
    public void setPitch(float pitch) {
        if (pitch != this.pitch) {
            this.pitch = pitch;
            if (isProcessingNeeded()) {
                if (audioTrack == null) {
                    audioTrack = createAudioTrack();
                }
                if (synthesizer == null) {
                    synthesizer = createSynthesizer();
                } else {
                    synthesizer.setVolume(pitch);
                }
            } else {
                if (synthesizer != null) {
                    synthesizer.release();
                    synthesizer = null;
                }
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }

    /**
     * Returns the engine's result for direct and single-piece calls and for starting a chain,
     * SUCCESS for empty text or when segments were only queued, and ERROR if anything throws.
     */
    public int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        // Stored first so callbacks on both paths can match against it.
        currentUtteranceId = utteranceId;
        if (!isProcessingNeeded()) { // Don't need to use synthesizer
            return engine.speak(text, queueMode, params, utteranceId);
        }
        try {
            // A non-append mode drops pending segments and sends an empty request in that mode so
            // the engine abandons what it is still producing.
            if (queueMode != TextToSpeech.QUEUE_ADD) {
                synthesizing = false;
                segmentQueue.clear();
                engine.speak("", queueMode, null, null);
            }
            // Empty text never reaches the engine; listeners are told it is done at once.
            if (TextUtils.isEmpty(text)) {
                if (listener != null) {
                    listener.onDone(utteranceId);
                }
                if (completedListener != null) {
                    completedListener.onUtteranceCompleted(utteranceId);
                }
                return TextToSpeech.SUCCESS;
            }
            // One file is added per processed call here, even when its segments are only queued
            // behind a running chain.
            File file = new File(tempDir, String.valueOf(System.currentTimeMillis()));
            tempFiles.add(file);
            if (text.length() <= 16) { // short text is synthesized in one piece
                return engine.synthesizeToFile(text, params, file, utteranceId);
            } else {
                // split at punctuation and into pieces of at most 96 characters
                String[] items = text.toString().split("[\n，。？！!, ]");
                // E.g. with id u1, "hello world, goodbye" splits into hello, world, an empty item
                // and goodbye; the empty item yields no segment, the rest get ids u1, seg_1_u1 and
                // seg_3_u1.
                for (int index = 0; index < items.length; index++) {
                    String item = items[index];
                    int limit = 0;
                    while (true) {
                        // A 200-character item gives pieces 0–96, 96–192 and 192–200, all sharing
                        // one utterance id.
                        String piece = item.substring(limit, Math.min(item.length(), limit + 96));
                        Segment segment = new Segment();
                        if (piece.length() > 0) {
                            segment.text = piece;
                            // Only the first item keeps the caller's id, so the listener sees its
                            // start and audio while later segments stay hidden.
                            if (index == 0) {
                                segment.utteranceId = currentUtteranceId;
                            } else {
                                segment.utteranceId = String.format("%s%d_%s", "seg_", index, currentUtteranceId);
                            }
                            segmentQueue.add(segment);
                        }
                        limit += 96;
                        if (limit < item.length()) {
                            continue;
                        }
                        break;
                    }
                }
                // The copy lets onDone and onError overwrite queue type and id without touching
                // the caller's Bundle; from API 26 nested values are deep-copied.
                if (params == null) {
                    this.params = new Bundle();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.params = params.deepCopy();
                } else {
                    this.params = new Bundle(params);
                }
                // If a chain is already running, the new segments wait for its onDone; otherwise
                // the first one is started here.
                if (!synthesizing) {
                    Segment segment = segmentQueue.removeFirst();
                    return engine.synthesizeToFile(segment.text, params, file, segment.utteranceId);
                }
            }
            return TextToSpeech.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return TextToSpeech.ERROR;
        }
    }

    /**
     * Converts the map with keys specific to the detected engine and takes the utterance id from
     * it, null when absent.
     */
    public int speakWithParams(String text, int queueMode, HashMap<String, String> paramsMap) {
        Bundle params = TtsParamsBuilder.buildParams(paramsMap, engineName);
        String utteranceId = paramsMap == null ? null : paramsMap.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
        return speak(text, queueMode, params, utteranceId);
    }

    public void setOnUtteranceCompletedListener(TextToSpeech.OnUtteranceCompletedListener listener) {
        this.completedListener = listener;
    }

    public void stopSpeaking() {
        // Clearing the flag first means audio callbacks arriving after this no longer reach the
        // processor.
        synthesizing = false;
        engine.stop();
        segmentQueue.clear();
        if (audioTrack != null) {
            audioTrack.stop();
        }
        if (synthesizer != null) {
            synthesizer.release();
        }
    }

    /**
     * Usage is fixed when the track is built, so a change rebuilds output through initOutput.
     */
    public void setAccessibilityUsage(boolean accessibilityUsage) {
        if (this.accessibilityUsage != accessibilityUsage) {
            this.accessibilityUsage = accessibilityUsage;
            if (audioTrack != null) {
                audioTrack.release();
            }
            initOutput();
        }
    }

    /**
     * Passes this object as the sink, together with the current rate, pitch, sample rate and
     * preset.
     */
    private AudioStreamProcessor createSynthesizer() {
        return new AudioStreamProcessor(this, speechRate, pitch, sampleRate, effectMode);
    }

    /**
     * Any channel count other than 1 or 2 gives CHANNEL_INVALID.
     */
    private int channelMask() {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
        }
        return AudioFormat.CHANNEL_INVALID;
    }

    /**
     * One piece of at most 96 characters plus the utterance id the engine will report for it.
     */
    private class Segment {
        public String text;
        public String utteranceId;
    }
}
