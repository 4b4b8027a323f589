// Stand-in for Fotoapparat 2.x's focus mode selectors (io.fotoapparat, not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

/**
 * Lacks Fotoapparat's infinity, macro, edof and continuousFocusVideo selectors.
 */
public final class FocusModeSelectorsKt {
    private FocusModeSelectorsKt() {
    }

    public static Function1<Iterable<FocusMode>, FocusMode> fixed() {
        return SelectorsKt.single(FocusMode.Fixed.INSTANCE);
    }

    public static Function1<Iterable<FocusMode>, FocusMode> autoFocus() {
        return SelectorsKt.single(FocusMode.Auto.INSTANCE);
    }

    public static Function1<Iterable<FocusMode>, FocusMode> continuousFocusPicture() {
        return SelectorsKt.single(FocusMode.ContinuousFocusPicture.INSTANCE);
    }
}
