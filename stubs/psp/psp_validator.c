/* Stand-in for the maker's native reader validator (libpspvalidator): it cannot validate this
 * installation, so it issues no token. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_pl_zalnozo_pspbarcodereadervalidator_PspValidator_validate(JNIEnv *env, jclass cls) {
    return NULL;
}
