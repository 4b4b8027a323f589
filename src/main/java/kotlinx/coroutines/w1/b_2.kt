@file:JvmName("b_2")

package kotlinx.coroutines.w1

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.v1.p

/**
 * Starts unintercepted coroutine in the undispatched mode, that is immediately in the current thread
 * until the first suspension point.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> a(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    val result = try {
        val context = completion.context
        val oldValue = p.b(context, null)
        try {
            // the function is called directly, with the completion as its continuation
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            // Restored in finally, so the context is reset even when the block throws.
            p.a(context, oldValue)
        }
    } catch (e: Throwable) {
        // Exceptions thrown before the first suspension reach completion, not the caller.
        completion.resumeWithException(e)
        return
    }
    // A suspended block resumes completion itself later.
    if (result !== COROUTINE_SUSPENDED) completion.resume(result as T)
}
