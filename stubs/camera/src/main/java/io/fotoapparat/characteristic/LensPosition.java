// Stand-in for Fotoapparat 2.x's LensPosition (io.fotoapparat, not served): the simulated device has a back and a front camera.
package io.fotoapparat.characteristic;

public abstract class LensPosition {
    private LensPosition() {
    }

    public static final class Back extends LensPosition {
        public static final Back INSTANCE = new Back();
    }

    public static final class Front extends LensPosition {
        public static final Front INSTANCE = new Front();
    }
}
