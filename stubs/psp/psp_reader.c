/* Stand-in for the maker's native barcode reader (libpspbarcodereader): it has no decoder, so it
 * refuses every reader request; a null reader is what the app shows as a failed validation. */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_pl_zalnozo_pspbarcodereader_PspBarcodeReader_create(JNIEnv *env, jclass cls, jstring token) {
    return NULL;
}
