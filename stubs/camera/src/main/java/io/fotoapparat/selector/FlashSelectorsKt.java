// Stand-in for Fotoapparat 2.x's flash selectors (io.fotoapparat, not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;
import kotlin.jvm.functions.Function1;

/**
 * Lacks Fotoapparat's on, autoFlash and autoRedEye selectors.
 */
public final class FlashSelectorsKt {
    private FlashSelectorsKt() {
    }

    public static Function1<Iterable<Flash>, Flash> off() {
        return SelectorsKt.single(Flash.Off.INSTANCE);
    }

    public static Function1<Iterable<Flash>, Flash> torch() {
        return SelectorsKt.single(Flash.Torch.INSTANCE);
    }
}
