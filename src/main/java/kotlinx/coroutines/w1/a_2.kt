@file:JvmName("a_2")

package kotlinx.coroutines.w1

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.o0

/**
 * Creates the coroutine, intercepts it and resumes it with [Unit].
 */
fun <R, T> (suspend R.() -> T).a(receiver: R, completion: Continuation<T>) {
    // intercepted() makes the first resume go through the context's interceptor instead of the
    // current thread.
    o0.a(createCoroutineUnintercepted(receiver, completion).intercepted(), Unit)
}
