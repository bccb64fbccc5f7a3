/*
 * libimageprocess: the native side of com.ZenneZo.addwatermark.main.JniUtils.
 * Watermark geometry for the photo, PDF and video editors, the ffmpeg command that puts a
 * watermark on a video, and the raw resources read back as they are stored.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) Java_com_ZenneZo_addwatermark_main_JniUtils_##name

static jfloatArray floats(JNIEnv *env, jsize n, const float *v) {
    jfloatArray a = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, a, 0, n, v);
    return a;
}

static jintArray ints(JNIEnv *env, jsize n, const jint *v) {
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

static jobject new_utils(JNIEnv *env, jclass cls) {
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

/* The raw resources are stored as they are used: JniUtils.getBytes hands back their bytes. */
JNIEXPORT jbyteArray JNICALL JNI(decryptResByNameJNI)(JNIEnv *env, jclass cls, jobject ctx, jstring name) {
    jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Landroid/content/Context;Ljava/lang/String;)[B");
    return (*env)->CallObjectMethod(env, new_utils(env, cls), m, ctx, name);
}

JNIEXPORT jbyteArray JNICALL JNI(decryptResByIdJNI)(JNIEnv *env, jclass cls, jobject ctx, jint id) {
    jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Landroid/content/Context;I)[B");
    return (*env)->CallObjectMethod(env, new_utils(env, cls), m, ctx, id);
}

/* Scale that fits ow x oh inside dw x dh keeping its shape, or (fill) that makes it the
 * smallest box of that shape holding dw x dh. 0 when the size to scale is empty. */
static float fit_scale(float ow, float oh, float dw, float dh, int fill) {
    if (ow <= 0 || oh <= 0) return 0;
    float sx = dw / ow, sy = dh / oh;
    return (sx < sy) != fill ? sx : sy;
}

JNIEXPORT jintArray JNICALL JNI(getResizeDimensJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat ow, jfloat oh, jfloat dw, jfloat dh) {
    float s = fit_scale(ow, oh, dw, dh, 0);
    jint r[2] = {(jint) lroundf(ow * s), (jint) lroundf(oh * s)};
    return ints(env, 2, r);
}

JNIEXPORT jfloatArray JNICALL JNI(getResizeDimensFloatJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat ow, jfloat oh, jfloat dw, jfloat dh) {
    float s = fit_scale(ow, oh, dw, dh, 0);
    float r[2] = {ow * s, oh * s};
    return floats(env, 2, r);
}

JNIEXPORT jfloatArray JNICALL JNI(getResizeDimensReverseJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat ow, jfloat oh, jfloat dw, jfloat dh) {
    float s = fit_scale(ow, oh, dw, dh, 1);
    float r[2] = {ow * s, oh * s};
    return floats(env, 2, r);
}

/* A crop kept as fractions of its source (x, y, width, height) in pixels of a source of
 * width x height, as Bitmap.createBitmap takes it. */
JNIEXPORT jfloatArray JNICALL JNI(getOptimizedRectJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat left, jfloat top, jfloat right, jfloat bottom, jfloat width, jfloat height) {
    float r[4] = {left * width, top * height, right * width, bottom * height};
    return floats(env, 4, r);
}

/* The rotation bars keep 180 for upright: progress 135 draws at -45 degrees. */
JNIEXPORT jint JNICALL JNI(getRealRotationJNI)(JNIEnv *env, jclass cls, jobject ctx, jint progress) {
    return progress - 180;
}

static int third(jint v, jint size) {
    if (size <= 0) return 0;
    int c = (int) ((long long) v * 3 / size);
    return c < 0 ? 0 : c > 2 ? 2 : c;
}

/* Cell of a 3 x 3 grid over width x height holding (x, y): 0 top left, row by row, 8 bottom right. */
JNIEXPORT jint JNICALL JNI(getCurrentGridJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jint x, jint y, jint width, jint height) {
    return third(y, height) * 3 + third(x, width);
}

/* Moves the point overlay {x, y} between a frame and the part trim {left, top, right, bottom}
 * of it shown at target {width, height}: command 0 from the frame into the target, any other
 * from the target back into the frame. null when the point lies outside the area it comes from. */
JNIEXPORT jintArray JNICALL JNI(getNewXYJNI)(JNIEnv *env, jclass cls, jobject ctx, jint command,
        jintArray trim, jintArray overlay, jintArray target) {
    jint t[4], p[2], g[2];
    (*env)->GetIntArrayRegion(env, trim, 0, 4, t);
    (*env)->GetIntArrayRegion(env, overlay, 0, 2, p);
    (*env)->GetIntArrayRegion(env, target, 0, 2, g);
    if ((*env)->ExceptionCheck(env)) return NULL;
    long long tw = t[2] - t[0], th = t[3] - t[1];
    jmethodID contains = (*env)->GetMethodID(env, cls, "isRectContainsPoint", "(IIIIII)I");
    jint from[4] = {0, 0, g[0], g[1]};
    if (command == 0) memcpy(from, t, sizeof from);
    if (tw <= 0 || th <= 0 || g[0] <= 0 || g[1] <= 0
            || !(*env)->CallIntMethod(env, new_utils(env, cls), contains, from[0], from[1], from[2], from[3], p[0], p[1])) {
        return NULL;
    }
    jint r[2];
    if (command == 0) {
        r[0] = (jint) ((p[0] - t[0]) * (long long) g[0] / tw);
        r[1] = (jint) ((p[1] - t[1]) * (long long) g[1] / th);
    } else {
        r[0] = (jint) (t[0] + p[0] * tw / g[0]);
        r[1] = (jint) (t[1] + p[1] * th / g[1]);
    }
    return ints(env, 2, r);
}

/* Size to render a watermark at so that its visible part (cropW x cropH percent of the render)
 * comes out at w x h pixels; fallback when the crop is not known yet. */
static float render_size(float w, float h, float cropW, float cropH, float fallback) {
    if (cropW <= 0 || cropH <= 0) return fallback;
    return fmaxf(w * 100 / cropW, h * 100 / cropH);
}

/* Free style: the watermark is wmW x wmH in a frame of frameW x frameH and is drawn on a target
 * of targetW x targetH. */
JNIEXPORT jfloat JNICALL JNI(getOptimizedWmDimensionFreeStyleJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat frameW, jfloat frameH, jfloat targetW, jfloat targetH, jfloat wmW, jfloat wmH,
        jfloat cropW, jfloat cropH, jfloat screenW) {
    if (frameW <= 0 || frameH <= 0) return screenW;
    return render_size(wmW * targetW / frameW, wmH * targetH / frameH, cropW, cropH, screenW);
}

/* Tile style: each tile is size percent of the target's shorter side, and the watermark fills
 * scatter tenths of it. */
JNIEXPORT jfloat JNICALL JNI(getOptimizedWmDimensionTileStyleJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat frameW, jfloat frameH, jfloat targetW, jfloat targetH, jfloat size, jfloat scatter,
        jfloat cropW, jfloat cropH, jfloat screenW) {
    float side = size / 100 * fminf(targetW, targetH) * scatter / 10;
    return render_size(side, side, fmaxf(cropW, cropH), fmaxf(cropW, cropH), screenW);
}

/* Cross style: the watermark is size percent of the target's shorter side. */
JNIEXPORT jfloat JNICALL JNI(getOptimizedWmDimensionCrossStyleJNI)(JNIEnv *env, jclass cls, jobject ctx,
        jfloat frameW, jfloat frameH, jfloat targetW, jfloat targetH, jfloat size,
        jfloat cropW, jfloat cropH, jfloat screenW) {
    float side = size / 100 * fminf(targetW, targetH);
    return render_size(side, side, fmaxf(cropW, cropH), fmaxf(cropW, cropH), screenW);
}

/* One watermark on one video, as the ffmpeg arguments that make it. */
struct job {
    const char *input, *watermark, *output; /* no inputs in the arguments when input is NULL */
    float x, y;               /* top left of the watermark's box on the video, in pixels */
    const char *width, *height; /* size of that box, as scale= takes it */
    float rotation;           /* degrees, clockwise */
    int mirror;
    int hue;                  /* the editor's hue: 0 white, 360 black, 1 to 5 none, else degrees */
    float opacity;            /* 0 to 1 */
    int animation, repeat, delay, display; /* app/ui/OverlayFilterBuilder's layer, mode, startFrame, frameCount */
    int padX, padY;           /* extra travel of the diagonal animations */
    int odd;                  /* trim the video to even width and height */
    const char *outWidth, *outHeight; /* output frame size, NULL to keep the video's */
    int audio;
    int crf;                  /* x264 quality, 0 for its default */
    float fps;                /* constant output frame rate, 0 to keep the video's timing */
    float duration;           /* seconds, 0 for the whole video */
};

static jobjectArray build_args(JNIEnv *env, const struct job *j) {
    /* Numbers are written with a point, whatever the locale. */
    locale_t c = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0), old = uselocale(c);
    int animation = j->animation < 0 || j->animation > 10 ? 0 : j->animation;
    /* Inputs of the overlay filter for each animation: [scale], [scale2] ... */
    int copies = animation == 0 ? 1 : animation <= 8 ? (j->repeat == 1 ? 1 : 2) : (j->repeat == 1 ? 3 : 6);
    char hue[48] = "", labels[80] = "[scale]", split[96], chain[512 + strlen(j->width) + strlen(j->height)];
    if (j->hue == 0) strcpy(hue, ",lutrgb=r=255:g=255:b=255");
    else if (j->hue == 360) strcpy(hue, ",lutrgb=r=0:g=0:b=0");
    else if (j->hue < 1 || j->hue > 5) snprintf(hue, sizeof hue, ",hue=h=%d", j->hue);
    for (int i = 2; i <= copies; i++) snprintf(labels + strlen(labels), sizeof labels - strlen(labels), "[scale%d]", i);
    if (copies > 1) snprintf(split, sizeof split, ",split=%d%s", copies, labels);
    else strcpy(split, labels);
    double a = j->rotation * 3.14159265358979323846 / 180;
    snprintf(chain, sizeof chain, "[1]format=rgba%s%s,rotate=%.6f:ow=rotw(%.6f):oh=roth(%.6f):c=none,"
             "scale=%s:%s,colorchannelmixer=aa=%.4f%s;",
             j->mirror ? ",hflip" : "", hue, a, a, a, j->width, j->height, j->opacity, split);

    jclass builder = (*env)->FindClass(env, "app/ui/OverlayFilterBuilder");
    jmethodID build = (*env)->GetStaticMethodID(env, builder, "buildOverlayFilter", "(IIFFIIIIZ)Ljava/lang/String;");
    jstring overlay = (*env)->CallStaticObjectMethod(env, builder, build, animation, j->repeat, j->x, j->y,
                                                     j->delay, j->display, j->padX, j->padY, (jboolean) j->odd);
    const char *o = (*env)->GetStringUTFChars(env, overlay, NULL);
    size_t size = strlen(chain) + strlen(o) + 16 + (j->outWidth ? strlen(j->outWidth) + strlen(j->outHeight) : 0);
    char *graph = malloc(size);
    int length = snprintf(graph, size, "%s%s", chain, o);
    (*env)->ReleaseStringUTFChars(env, overlay, o);
    if (j->outWidth) length += snprintf(graph + length, size - length, ",scale=%s:%s", j->outWidth, j->outHeight);
    strcpy(graph + length, "[v]");

    char crf[16], fps[32], duration[32];
    snprintf(crf, sizeof crf, "%d", j->crf);
    snprintf(fps, sizeof fps, "%g", j->fps);
    snprintf(duration, sizeof duration, "%g", j->duration);
    const char *list[32];
    int n = 0;
    if (j->input) {
        list[n++] = "-y"; list[n++] = "-i"; list[n++] = j->input; list[n++] = "-i"; list[n++] = j->watermark;
    }
    list[n++] = "-filter_complex"; list[n++] = graph; list[n++] = "-map"; list[n++] = "[v]";
    if (j->audio) {
        list[n++] = "-map"; list[n++] = "0:a"; list[n++] = "-c:a"; list[n++] = "aac";
    } else {
        list[n++] = "-an";
    }
    list[n++] = "-c:v"; list[n++] = "libx264";
    if (j->crf > 0) { list[n++] = "-crf"; list[n++] = crf; }
    if (j->fps > 0) { list[n++] = "-r"; list[n++] = fps; }
    if (j->duration > 0) { list[n++] = "-t"; list[n++] = duration; }
    list[n++] = j->output;
    jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        if (list[i] == NULL) continue;
        jstring arg = (*env)->NewStringUTF(env, list[i]);
        (*env)->SetObjectArrayElement(env, args, i, arg);
        (*env)->DeleteLocalRef(env, arg);
    }
    free(graph);
    uselocale(old);
    freelocale(c);
    return args;
}

/* The arguments after the two inputs (0 the video, 1 the watermark picture) for one watermark:
 *   outputPath                       the file written
 *   videoWidth/Height, watermarkWidth/Height   the video's and the watermark's size in pixels; the
 *                                    box of the video's shape around the watermark, less the
 *                                    watermark, is how much further the diagonal animations travel
 *   rotation                         the watermark's, in degrees clockwise
 *   orientation                      the animation: 0 still, 1 to 10 moving (OverlayFilterBuilder)
 *   progressCount                    its repeat mode: 1 one pass, else there and back
 *   duration                         seconds of output, 0 for the whole video
 *   x, y                             the watermark's top left
 *   fontStyle, fontSize              the delay and the length of one pass, in seconds
 *   fontColor                        the hue, as the editor keeps it
 *   opacity                          0 to 1
 *   modifiedVideoWidth/Height        the output frame size, as scale= takes it ("iw", "ih" keep it)
 *   modifiedWatermarkWidth/Height    the watermark's size on the video, as scale= takes it
 *   reverseCrop                      trim an odd-sized video to even width and height
 *   hasAudioTrack                    keep the sound */
JNIEXPORT jobjectArray JNICALL JNI(getCyberLogJNI)(JNIEnv *env, jclass cls, jobject ctx, jstring outputPath,
        jfloat videoWidth, jfloat videoHeight, jfloat watermarkWidth, jfloat watermarkHeight, jint rotation,
        jint orientation, jint progressCount, jfloat duration, jint x, jint y, jint fontStyle, jfloat fontSize,
        jint fontColor, jfloat opacity, jstring modifiedVideoWidth, jstring modifiedVideoHeight,
        jstring modifiedWatermarkWidth, jstring modifiedWatermarkHeight, jboolean reverseCrop, jboolean hasAudioTrack) {
    jstring in[5] = {outputPath, modifiedVideoWidth, modifiedVideoHeight, modifiedWatermarkWidth, modifiedWatermarkHeight};
    const char *s[5];
    for (int i = 0; i < 5; i++) s[i] = (*env)->GetStringUTFChars(env, in[i], NULL);
    float box = fit_scale(videoWidth, videoHeight, watermarkWidth, watermarkHeight, 1);
    struct job j = {
        .output = s[0], .x = x, .y = y, .width = s[3], .height = s[4], .rotation = rotation, .hue = fontColor,
        .opacity = opacity, .animation = orientation, .repeat = progressCount, .delay = fontStyle,
        .display = (int) fontSize, .padX = (int) (videoWidth * box - watermarkWidth),
        .padY = (int) (videoHeight * box - watermarkHeight), .odd = reverseCrop, .outWidth = s[1],
        .outHeight = s[2], .audio = hasAudioTrack, .duration = duration,
    };
    jobjectArray args = build_args(env, &j);
    for (int i = 0; i < 5; i++) (*env)->ReleaseStringUTFChars(env, in[i], s[i]);
    return args;
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *signature) {
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, signature);
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static jint get_int(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallIntMethod(env, o, method(env, o, name, "()I"));
}

static jfloat get_float(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallFloatMethod(env, o, method(env, o, name, "()F"));
}

/* A copy of a String getter's value, NULL for null. */
static char *get_string(JNIEnv *env, jobject o, const char *name) {
    jstring v = (*env)->CallObjectMethod(env, o, method(env, o, name, "()Ljava/lang/String;"));
    if (v == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, v, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, v, chars);
    (*env)->DeleteLocalRef(env, v);
    return copy;
}

static jobject ffmpeg_instance(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/msl/libffmpeg/FFmpeg");
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/msl/libffmpeg/FFmpeg;"));
}

/* The FFmpeg runner; tells the screen or service (onDeviceSupportChecked / onFfmpegLoaded)
 * whether ffmpeg can run here. */
JNIEXPORT jobject JNICALL JNI(printLogJNI)(JNIEnv *env, jclass cls, jobject ctx, jobject ffmpeg, jstring logs) {
    if (ffmpeg == NULL) ffmpeg = ffmpeg_instance(env);
    if (ctx != NULL) {
        jboolean supported = (*env)->CallBooleanMethod(env, ffmpeg, method(env, ffmpeg, "isSupported", "()Z"));
        const char *callbacks[] = {"onFfmpegLoaded", "onDeviceSupportChecked"};
        for (int i = 0; i < 2; i++) {
            jmethodID m = method(env, ctx, callbacks[i], "(Z)V");
            if (m != NULL) {
                (*env)->CallVoidMethod(env, ctx, m, supported);
                break;
            }
            (*env)->ExceptionClear(env);
        }
    }
    return ffmpeg;
}

/* Builds the watermark command from what AddWatermarkVideo and the probe pass put into the
 * VideoProperty and runs it through ffmpeg.execute with the handler; a refusal goes to its onFailure. */
JNIEXPORT void JNICALL JNI(printCyberLogJNI)(JNIEnv *env, jclass cls, jobject ctx, jobject video,
        jobject ffmpeg, jobject handler, jstring command) {
    char *input = get_string(env, video, "getInputPath"), *watermark = get_string(env, video, "getWatermarkPath");
    char *output = get_string(env, video, "getOutputPath"), *audio = get_string(env, video, "getAudioCodec");
    char width[16], height[16];
    snprintf(width, sizeof width, "%ld", lroundf(get_float(env, video, "getWidth")));
    snprintf(height, sizeof height, "%ld", lroundf(get_float(env, video, "getHeight")));
    struct job j = {
        .input = input, .watermark = watermark, .output = output,
        .x = get_float(env, video, "getX"), .y = get_float(env, video, "getY"), .width = width, .height = height,
        .rotation = get_float(env, video, "getRotation"),
        .mirror = cosf(get_float(env, video, "getYRotation") * 3.14159265f / 180) < 0,
        .hue = get_int(env, video, "getHue"), .opacity = get_float(env, video, "getOpacity"),
        .animation = get_int(env, video, "getAnimationType"), .repeat = get_int(env, video, "getRepeatMode"),
        .delay = get_int(env, video, "getDelay"), .display = get_int(env, video, "getDisplayDuration"),
        .padX = get_int(env, video, "getPaddingX"), .padY = get_int(env, video, "getPaddingY"),
        .odd = (*env)->CallBooleanMethod(env, video, method(env, video, "isOddDimensions", "()Z")), .audio = audio != NULL && *audio,
        .crf = get_int(env, video, "getQuality"),
        /* A variable frame rate (VFR found by the probe) keeps its timing. */
        .fps = get_float(env, video, "getVfrFrames") > 0 ? 0 : get_float(env, video, "getFps"),
    };
    jobjectArray args = build_args(env, &j);
    free(input); free(watermark); free(output); free(audio);

    if (ffmpeg == NULL) ffmpeg = ffmpeg_instance(env);
    jmethodID execute = method(env, ffmpeg, "execute", "([Ljava/lang/String;Lcom/msl/libffmpeg/ExecuteBinaryResponseHandler;)V");
    (*env)->CallVoidMethod(env, ffmpeg, execute, args, handler);
    jthrowable refused = (*env)->ExceptionOccurred(env);
    if (refused != NULL) {
        (*env)->ExceptionClear(env);
        jstring message = (*env)->CallObjectMethod(env, refused, method(env, refused, "toString", "()Ljava/lang/String;"));
        (*env)->CallVoidMethod(env, handler, method(env, handler, "onFailure", "(Ljava/lang/String;)V"), message);
    }
}

JNIEXPORT jstring JNICALL JNI(stringFromJNI)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "imageprocess");
}
