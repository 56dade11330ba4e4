/*
 * libsonic: the stream behind com.wellelor.jni.NativeSonic. It changes the speed, pitch, rate and
 * volume of 16-bit little-endian PCM with any channel count.
 *
 * Speed without pitch change is a time stretch by WSOLA (waveform-similarity overlap-add): Hann
 * windowed segments are laid down one synthesis hop apart, each taken near its nominal input
 * position where it best continues the segment before it. Pitch and rate resample the stretched
 * signal by linear interpolation. Volume scales the output, clipped to 16 bits.
 *
 * As the callers use them, every count that crosses JNI (written, read, available) is in bytes,
 * and is taken in whole frames of 2 * channels bytes.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

enum { SPEED, PITCH, RATE, VOLUME, QUALITY, CHORD_PITCH, PARAMETERS };

typedef struct {
    float *data;   /* interleaved frames */
    int frames;
    int capacity;  /* in frames */
} FrameBuffer;

typedef struct {
    int channels;
    float parameters[PARAMETERS];
    FrameBuffer in;    /* input not yet stretched; positions below are relative to its start */
    FrameBuffer mid;   /* stretched, not yet resampled */
    FrameBuffer out;   /* finished, waiting to be read */
    int hop;           /* synthesis hop in frames; the window is twice as long */
    int seek;          /* how far a segment may move from its nominal position */
    float *window;     /* 2 * hop Hann weights; halves one hop apart sum to one */
    float *overlap;    /* 2 * hop frames being summed; the first hop is finished each step */
    float *pattern;    /* hop mono samples that the next segment should resemble */
    double nominal;    /* nominal input position of the next segment */
    int next;          /* natural continuation of the last segment, -1 before the first */
    double phase;      /* resampler position in mid */
} Sonic;

static int reserve(FrameBuffer *b, int channels, int frames)
{
    if (b->frames + frames <= b->capacity) {
        return 1;
    }
    int capacity = b->capacity * 2 > b->frames + frames ? b->capacity * 2 : b->frames + frames;
    float *data = realloc(b->data, (size_t) capacity * channels * sizeof(float));
    if (data == NULL) {
        return 0;
    }
    b->data = data;
    b->capacity = capacity;
    return 1;
}

static int append(FrameBuffer *b, int channels, const float *frames, int count)
{
    if (!reserve(b, channels, count)) {
        return 0;
    }
    float *to = b->data + (size_t) b->frames * channels;
    if (frames != NULL) {
        memcpy(to, frames, (size_t) count * channels * sizeof(float));
    } else {
        memset(to, 0, (size_t) count * channels * sizeof(float));
    }
    b->frames += count;
    return 1;
}

static void drop(FrameBuffer *b, int channels, int count)
{
    if (count > b->frames) {
        count = b->frames;
    }
    memmove(b->data, b->data + (size_t) count * channels,
            (size_t) (b->frames - count) * channels * sizeof(float));
    b->frames -= count;
}

static float parameter(const Sonic *s, int id)
{
    float v = s->parameters[id];
    return v < 0.05f ? 0.05f : v > 20.0f ? 20.0f : v;
}

/* The candidate start in [low, high] whose first hop correlates best with the pattern. */
static int best_match(Sonic *s, int low, int high)
{
    int ch = s->channels, hop = s->hop;
    int step = parameter(s, QUALITY) >= 1.0f ? 1 : 2;
    const float *in = s->in.data;
    for (int i = 0; i < hop; i++) {
        float sum = 0;
        for (int c = 0; c < ch; c++) {
            sum += in[(size_t) (s->next + i) * ch + c];
        }
        s->pattern[i] = sum;
    }
    int best = (int) s->nominal;
    best = best < low ? low : best > high ? high : best;
    double bestScore = -INFINITY;
    for (int pass = 0; pass < 2; pass++) {
        int from = pass == 0 ? low : best - step + 1, to = pass == 0 ? high : best + step - 1;
        int stride = pass == 0 ? step : 1;
        if (pass == 1 && step == 1) {
            break;
        }
        for (int candidate = from; candidate <= to; candidate += stride) {
            if (candidate < low || candidate > high) {
                continue;
            }
            double dot = 0, energy = 1e-9;
            for (int i = 0; i < hop; i += stride) {
                float x = 0;
                for (int c = 0; c < ch; c++) {
                    x += in[(size_t) (candidate + i) * ch + c];
                }
                dot += x * s->pattern[i];
                energy += (double) x * x;
            }
            double score = dot / sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
    }
    return best;
}

/* Lays down one segment if the input reaches far enough; returns 0 when it must wait. */
static int stretch_step(Sonic *s, double factor)
{
    int ch = s->channels, hop = s->hop, length = 2 * hop, start;
    if (s->next < 0) {
        if (s->in.frames < length) {
            return 0;
        }
        start = 0;
        /* The stream starts at full level: the overlap holds what an earlier segment would add. */
        for (int i = 0; i < hop * ch; i++) {
            s->overlap[i] = s->in.data[i] * s->window[hop + i / ch];
        }
        s->nominal = 0;
    } else if (fabs(factor - 1.0) < 1e-6) {
        start = s->next;
        if (start + length > s->in.frames) {
            return 0;
        }
        s->nominal = start;
    } else {
        int low = (int) s->nominal - s->seek, high = (int) s->nominal + s->seek;
        low = low < 0 ? 0 : low;
        int reach = high + length > s->next + hop ? high + length : s->next + hop;
        if (reach > s->in.frames) {
            return 0;
        }
        start = best_match(s, low, high);
    }
    const float *segment = s->in.data + (size_t) start * ch;
    for (int i = 0; i < length * ch; i++) {
        s->overlap[i] += segment[i] * s->window[i / ch];
    }
    if (!append(&s->mid, ch, s->overlap, hop)) {
        return 0;
    }
    memmove(s->overlap, s->overlap + hop * ch, (size_t) hop * ch * sizeof(float));
    memset(s->overlap + hop * ch, 0, (size_t) hop * ch * sizeof(float));
    s->next = start + hop;
    s->nominal += hop * factor;
    int unused = (int) s->nominal - s->seek;
    unused = unused < s->next ? unused : s->next;
    if (unused > 0) {
        drop(&s->in, ch, unused);
        s->next -= unused;
        s->nominal -= unused;
    }
    return 1;
}

static void resample(Sonic *s, double factor)
{
    int ch = s->channels;
    if (fabs(factor - 1.0) < 1e-6 && s->phase == 0) {
        if (append(&s->out, ch, s->mid.data, s->mid.frames)) {
            s->mid.frames = 0;
        }
        return;
    }
    int count = s->mid.frames - 1 - (int) s->phase;
    if (count <= 0) {
        return;
    }
    if (!reserve(&s->out, ch, (int) (count / factor) + 2)) {
        return;
    }
    for (int i = (int) s->phase; i + 1 < s->mid.frames; i = (int) s->phase) {
        float f = (float) (s->phase - i);
        const float *a = s->mid.data + (size_t) i * ch;
        float *to = s->out.data + (size_t) s->out.frames * ch;
        for (int c = 0; c < ch; c++) {
            to[c] = a[c] + (a[ch + c] - a[c]) * f;
        }
        s->out.frames++;
        s->phase += factor;
    }
    int used = (int) s->phase < s->mid.frames ? (int) s->phase : s->mid.frames;
    drop(&s->mid, ch, used);
    s->phase -= used;
}

static void process(Sonic *s)
{
    double pitch = parameter(s, PITCH);
    double stretch = parameter(s, SPEED) / pitch;
    while (stretch_step(s, stretch)) {
    }
    resample(s, pitch * parameter(s, RATE));
}

/* Stretches what is left as if silence followed, ending where the input ends, then starts over. */
static void flush_stream(Sonic *s)
{
    int ch = s->channels;
    double pitch = parameter(s, PITCH);
    double stretch = parameter(s, SPEED) / pitch;
    double owed = ((double) s->in.frames - (s->next < 0 ? 0 : s->nominal)) / stretch;
    int target = owed > 0 ? (int) lround(owed) : 0;
    int start = s->mid.frames;
    int padding = 2 * s->hop + 2 * s->seek + (int) (s->hop * stretch) + 1;
    while (s->mid.frames - start < target) {
        if (!stretch_step(s, stretch) && !append(&s->in, ch, NULL, padding)) {
            break;
        }
    }
    if (s->mid.frames > start + target) {
        s->mid.frames = start + target;
    }
    s->in.frames = 0;
    s->next = -1;
    memset(s->overlap, 0, (size_t) 2 * s->hop * ch * sizeof(float));
    double factor = pitch * parameter(s, RATE);
    if (s->mid.frames > 0 && (fabs(factor - 1.0) >= 1e-6 || s->phase != 0)) {
        /* A copy of the last frame lets the resampler finish it. */
        append(&s->mid, ch, s->mid.data + (size_t) (s->mid.frames - 1) * ch, 1);
    }
    resample(s, factor);
    s->mid.frames = 0;
    s->phase = 0;
}

static void destroy_stream(Sonic *s)
{
    free(s->in.data);
    free(s->mid.data);
    free(s->out.data);
    free(s->window);
    free(s->overlap);
    free(s->pattern);
    free(s);
}

JNIEXPORT jlong JNICALL Java_com_wellelor_jni_NativeSonic_create(JNIEnv *env, jclass cls, jint sampleRate, jint channels)
{
    if (sampleRate <= 0 || channels <= 0) {
        return 0;
    }
    Sonic *s = calloc(1, sizeof(Sonic));
    if (s == NULL) {
        return 0;
    }
    s->channels = channels;
    s->parameters[SPEED] = s->parameters[PITCH] = s->parameters[RATE] = s->parameters[VOLUME] = 1.0f;
    s->hop = sampleRate / 80 > 8 ? sampleRate / 80 : 8;     /* 12.5 ms, a 25 ms window */
    s->seek = sampleRate / 100 > 8 ? sampleRate / 100 : 8;  /* 10 ms either way: a 50 Hz period */
    s->next = -1;
    s->window = malloc((size_t) 2 * s->hop * sizeof(float));
    s->overlap = calloc((size_t) 2 * s->hop * channels, sizeof(float));
    s->pattern = malloc((size_t) s->hop * sizeof(float));
    if (s->window == NULL || s->overlap == NULL || s->pattern == NULL) {
        destroy_stream(s);
        return 0;
    }
    for (int i = 0; i < 2 * s->hop; i++) {
        s->window[i] = (float) (0.5 - 0.5 * cos(M_PI * i / s->hop));
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_wellelor_jni_NativeSonic_write(JNIEnv *env, jclass cls, jlong handle, jbyteArray input, jint samples, jint channels)
{
    Sonic *s = (Sonic *) (intptr_t) handle;
    int ch = s->channels;
    int bytes = samples < (*env)->GetArrayLength(env, input) ? samples : (*env)->GetArrayLength(env, input);
    int frames = bytes > 0 ? bytes / (2 * ch) : 0;
    if (frames == 0 || !reserve(&s->in, ch, frames)) {
        return;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, input, NULL);
    float *to = s->in.data + (size_t) s->in.frames * ch;
    for (int i = 0; i < frames * ch; i++) {
        to[i] = (float) (int16_t) ((uint8_t) pcm[2 * i] | ((uint8_t) pcm[2 * i + 1] << 8));
    }
    (*env)->ReleaseByteArrayElements(env, input, pcm, JNI_ABORT);
    s->in.frames += frames;
    process(s);
}

JNIEXPORT jint JNICALL Java_com_wellelor_jni_NativeSonic_read(JNIEnv *env, jclass cls, jlong handle, jbyteArray output, jint maxSamples, jint channels)
{
    Sonic *s = (Sonic *) (intptr_t) handle;
    int ch = s->channels;
    int bytes = maxSamples < (*env)->GetArrayLength(env, output) ? maxSamples : (*env)->GetArrayLength(env, output);
    int frames = bytes > 0 ? bytes / (2 * ch) : 0;
    frames = frames < s->out.frames ? frames : s->out.frames;
    if (frames == 0) {
        return 0;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, output, NULL);
    float volume = s->parameters[VOLUME];
    for (int i = 0; i < frames * ch; i++) {
        float v = roundf(s->out.data[i] * volume);
        int sample = v > 32767.0f ? 32767 : v < -32768.0f ? -32768 : (int) v;
        pcm[2 * i] = (jbyte) (sample & 0xff);
        pcm[2 * i + 1] = (jbyte) ((sample >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, output, pcm, 0);
    drop(&s->out, ch, frames);
    return frames * 2 * ch;
}

JNIEXPORT jint JNICALL Java_com_wellelor_jni_NativeSonic_available(JNIEnv *env, jclass cls, jlong handle)
{
    Sonic *s = (Sonic *) (intptr_t) handle;
    return s->out.frames * 2 * s->channels;
}

JNIEXPORT void JNICALL Java_com_wellelor_jni_NativeSonic_flush(JNIEnv *env, jclass cls, jlong handle)
{
    flush_stream((Sonic *) (intptr_t) handle);
}

JNIEXPORT jfloat JNICALL Java_com_wellelor_jni_NativeSonic_getParameter(JNIEnv *env, jclass cls, jlong handle, jint id)
{
    return id >= 0 && id < PARAMETERS ? ((Sonic *) (intptr_t) handle)->parameters[id] : 0.0f;
}

JNIEXPORT void JNICALL Java_com_wellelor_jni_NativeSonic_setParameter(JNIEnv *env, jclass cls, jlong handle, jint id, jfloat value)
{
    if (id >= 0 && id < PARAMETERS) {
        ((Sonic *) (intptr_t) handle)->parameters[id] = value;
    }
}

JNIEXPORT void JNICALL Java_com_wellelor_jni_NativeSonic_destroy(JNIEnv *env, jclass cls, jlong handle)
{
    destroy_stream((Sonic *) (intptr_t) handle);
}
