// Stand-in for Fotoapparat 2.x's JPEG quality selectors (io.fotoapparat, not served).
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

public final class JpegQualitySelectorsKt {
    private JpegQualitySelectorsKt() {
    }

    public static Function1<IntRange, Integer> manualJpegQuality(int quality) {
        return range -> range.contains(quality) ? quality : null;
    }
}
