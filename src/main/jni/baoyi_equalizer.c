/*
 * libbaoyi_equalizer: the presets behind com.wellelor.jni.AudioEqualizer, for 16-bit
 * little-endian PCM of whole frames. Each preset is a few biquad filters (shelves and peaking
 * bands, designed from the Audio EQ Cookbook formulas) after a gain that leaves room for the
 * largest boost, so the filters never clip. The limiter holds every sample below -1 dBFS: its
 * gain drops at once to what the loudest sample of a frame needs and recovers within about 50 ms.
 *
 * Presets (the values of the preference eq_preset; 0 is "no EQ" and is never created):
 *   1 bass boost, 2 treble boost, 3 voice, 4 soft.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

enum { PEAKING, LOW_SHELF, HIGH_SHELF };

typedef struct {
    int type;
    float frequency;  /* Hz */
    float gain;       /* dB; 0 ends a preset's list */
    float q;
} Band;

#define MAX_BANDS 3
#define PRESETS 4

static const Band PRESET_BANDS[PRESETS][MAX_BANDS] = {
    {{LOW_SHELF, 160, 8, 0.707f}},
    {{HIGH_SHELF, 3500, 8, 0.707f}},
    {{LOW_SHELF, 150, -4, 0.707f}, {PEAKING, 2500, 5, 1.0f}, {HIGH_SHELF, 7000, -2, 0.707f}},
    {{PEAKING, 300, 2, 0.8f}, {HIGH_SHELF, 3000, -7, 0.707f}},
};

typedef struct {
    double b0, b1, b2, a1, a2;
} Biquad;

typedef struct {
    int channels, bands;
    Biquad filters[MAX_BANDS];
    double *state;       /* two per band and channel */
    double headroom;     /* linear gain before the filters */
    double limiterGain;
    double recovery;     /* per frame */
} Equalizer;

#define LIMIT 29204.0    /* -1 dBFS */

static Biquad design(const Band *band, int sampleRate)
{
    double f = band->frequency < 0.45 * sampleRate ? band->frequency : 0.45 * sampleRate;
    double a = pow(10.0, band->gain / 40.0), w = 2 * M_PI * f / sampleRate;
    double cw = cos(w), alpha = sin(w) / (2 * band->q), root = 2 * sqrt(a) * alpha;
    double b0, b1, b2, a0, a1, a2;
    if (band->type == PEAKING) {
        b0 = 1 + alpha * a; b1 = -2 * cw; b2 = 1 - alpha * a;
        a0 = 1 + alpha / a; a1 = -2 * cw; a2 = 1 - alpha / a;
    } else if (band->type == LOW_SHELF) {
        b0 = a * ((a + 1) - (a - 1) * cw + root);
        b1 = 2 * a * ((a - 1) - (a + 1) * cw);
        b2 = a * ((a + 1) - (a - 1) * cw - root);
        a0 = (a + 1) + (a - 1) * cw + root;
        a1 = -2 * ((a - 1) + (a + 1) * cw);
        a2 = (a + 1) + (a - 1) * cw - root;
    } else {
        b0 = a * ((a + 1) + (a - 1) * cw + root);
        b1 = -2 * a * ((a - 1) + (a + 1) * cw);
        b2 = a * ((a + 1) + (a - 1) * cw - root);
        a0 = (a + 1) - (a - 1) * cw + root;
        a1 = 2 * ((a - 1) - (a + 1) * cw);
        a2 = (a + 1) - (a - 1) * cw - root;
    }
    Biquad q = {b0 / a0, b1 / a0, b2 / a0, a1 / a0, a2 / a0};
    return q;
}

static int16_t sample_at(const jbyte *pcm, int i)
{
    return (int16_t) ((uint8_t) pcm[2 * i] | ((uint8_t) pcm[2 * i + 1] << 8));
}

static void put_sample(jbyte *pcm, int i, double v)
{
    v = v > 32767.0 ? 32767.0 : v < -32768.0 ? -32768.0 : v;
    int sample = (int) lrint(v);
    pcm[2 * i] = (jbyte) (sample & 0xff);
    pcm[2 * i + 1] = (jbyte) ((sample >> 8) & 0xff);
}

JNIEXPORT jlong JNICALL Java_com_wellelor_jni_AudioEqualizer_nativeAudioEqualizerCreatePreset(JNIEnv *env, jclass cls, jint sampleRate, jint channels, jint preset)
{
    if (sampleRate <= 0 || channels <= 0 || preset < 1 || preset > PRESETS) {
        return 0;
    }
    Equalizer *eq = calloc(1, sizeof(Equalizer));
    if (eq == NULL) {
        return 0;
    }
    double boost = 0;
    for (const Band *band = PRESET_BANDS[preset - 1]; eq->bands < MAX_BANDS && band->gain != 0; band++) {
        eq->filters[eq->bands++] = design(band, sampleRate);
        boost = band->gain > boost ? band->gain : boost;
    }
    eq->state = calloc((size_t) 2 * MAX_BANDS * channels, sizeof(double));
    if (eq->state == NULL) {
        free(eq);
        return 0;
    }
    eq->channels = channels;
    eq->headroom = pow(10.0, -boost / 20.0);
    eq->limiterGain = 1.0;
    eq->recovery = 1.0 - exp(-1.0 / (0.05 * sampleRate));
    return (jlong) (intptr_t) eq;
}

JNIEXPORT void JNICALL Java_com_wellelor_jni_AudioEqualizer_nativeAudioEqualizerReleasePreset(JNIEnv *env, jclass cls, jlong handle)
{
    Equalizer *eq = (Equalizer *) (intptr_t) handle;
    free(eq->state);
    free(eq);
}

JNIEXPORT jbyteArray JNICALL Java_com_wellelor_jni_AudioEqualizer_nativeAudioEqualizerProcessPresetEq(JNIEnv *env, jclass cls, jlong handle, jbyteArray samples)
{
    Equalizer *eq = (Equalizer *) (intptr_t) handle;
    jsize length = (*env)->GetArrayLength(env, samples);
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result == NULL) {
        return NULL;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, samples, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, result, NULL);
    int ch = eq->channels, count = length / (2 * ch) * ch;
    for (int i = 0; i < count; i++) {
        double x = sample_at(pcm, i) * eq->headroom;
        double *z = eq->state + (size_t) 2 * MAX_BANDS * (i % ch);
        for (int b = 0; b < eq->bands; b++, z += 2) {
            const Biquad *f = &eq->filters[b];
            double y = f->b0 * x + z[0];
            z[0] = f->b1 * x - f->a1 * y + z[1];
            z[1] = f->b2 * x - f->a2 * y;
            x = y;
        }
        put_sample(out, i, x);
    }
    for (int i = 2 * count; i < length; i++) {
        out[i] = pcm[i];
    }
    (*env)->ReleaseByteArrayElements(env, samples, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, result, out, 0);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_wellelor_jni_AudioEqualizer_nativeAudioEqualizerProcessPresetLimiter(JNIEnv *env, jclass cls, jlong handle, jbyteArray samples)
{
    Equalizer *eq = (Equalizer *) (intptr_t) handle;
    jsize length = (*env)->GetArrayLength(env, samples);
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result == NULL) {
        return NULL;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, samples, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, result, NULL);
    int ch = eq->channels, frames = length / (2 * ch);
    for (int frame = 0; frame < frames; frame++) {
        double peak = 0;
        for (int c = 0; c < ch; c++) {
            double v = fabs((double) sample_at(pcm, frame * ch + c));
            peak = v > peak ? v : peak;
        }
        double gain = eq->limiterGain + (1.0 - eq->limiterGain) * eq->recovery;
        if (peak * gain > LIMIT) {
            gain = LIMIT / peak;
        }
        eq->limiterGain = gain;
        for (int c = 0; c < ch; c++) {
            put_sample(out, frame * ch + c, sample_at(pcm, frame * ch + c) * gain);
        }
    }
    for (int i = 2 * frames * ch; i < length; i++) {
        out[i] = pcm[i];
    }
    (*env)->ReleaseByteArrayElements(env, samples, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, result, out, 0);
    return result;
}
