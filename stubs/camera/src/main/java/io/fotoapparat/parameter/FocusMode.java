// Stand-in for Fotoapparat 2.x's FocusMode (io.fotoapparat, not served): the modes the simulated camera reports.
package io.fotoapparat.parameter;

public abstract class FocusMode {
    private FocusMode() {
    }

    public static final class Fixed extends FocusMode {
        public static final Fixed INSTANCE = new Fixed();
    }

    public static final class Auto extends FocusMode {
        public static final Auto INSTANCE = new Auto();
    }

    public static final class ContinuousFocusPicture extends FocusMode {
        public static final ContinuousFocusPicture INSTANCE = new ContinuousFocusPicture();
    }
}
