/*
 * Stand-in for the app's native location library (the one App loads with System.loadLibrary and
 * whose functions com.calbeza.ashes.Alp declares as external). It keeps the latest location fix
 * that Alp hands over (n) and the latest region from reverse geocoding (g), each under a lock.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
    jfloat lat, lon, alt, acc, spd;
    jlong ts;
    jboolean mock;
    jbyte prov;
} last_fix;

static char last_state[256];
static char last_country[64];

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = '\0';
    if (from == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    if (chars == NULL) {
        return;
    }
    strncpy(to, chars, size - 1);
    to[size - 1] = '\0';
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* private external fun n(lat, lon, alt, acc, spd, ts, mock, prov) */
JNIEXPORT void JNICALL Java_com_calbeza_ashes_Alp_n(JNIEnv *env, jobject self, jfloat lat, jfloat lon, jfloat alt,
                                                    jfloat acc, jfloat spd, jlong ts, jboolean mock, jbyte prov) {
    (void) env;
    (void) self;
    pthread_mutex_lock(&lock);
    last_fix.lat = lat;
    last_fix.lon = lon;
    last_fix.alt = alt;
    last_fix.acc = acc;
    last_fix.spd = spd;
    last_fix.ts = ts;
    last_fix.mock = mock;
    last_fix.prov = prov;
    pthread_mutex_unlock(&lock);
}

/* private external fun g(state, country) */
JNIEXPORT void JNICALL Java_com_calbeza_ashes_Alp_g(JNIEnv *env, jobject self, jstring state, jstring country) {
    (void) self;
    char new_state[sizeof last_state];
    char new_country[sizeof last_country];
    copy_string(env, state, new_state, sizeof new_state);
    copy_string(env, country, new_country, sizeof new_country);
    pthread_mutex_lock(&lock);
    memcpy(last_state, new_state, sizeof last_state);
    memcpy(last_country, new_country, sizeof last_country);
    pthread_mutex_unlock(&lock);
}
