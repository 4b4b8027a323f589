// Stand-in for Fotoapparat 2.x's selector combinators (io.fotoapparat, not served).
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SelectorsKt {
    private SelectorsKt() {
    }

    @SafeVarargs
    public static <Input, Output> Function1<Input, Output> firstAvailable(Function1<Input, Output>... functions) {
        return input -> {
            for (Function1<Input, Output> function : functions) {
                Output result = function.invoke(input);
                if (result != null) {
                    return result;
                }
            }
            return null;
        };
    }

    /**
     * Package-private here, unlike Fotoapparat's public single.
     */
    static <T> Function1<Iterable<T>, T> single(T preference) {
        return items -> {
            for (T item : items) {
                if (item.equals(preference)) {
                    return item;
                }
            }
            return null;
        };
    }
}
