// Stand-in for Fotoapparat 2.x's Flash modes (io.fotoapparat, not served): the modes the simulated camera reports.
package io.fotoapparat.parameter;

public abstract class Flash {
    private Flash() {
    }

    public static final class Off extends Flash {
        public static final Off INSTANCE = new Off();
    }

    public static final class Torch extends Flash {
        public static final Torch INSTANCE = new Torch();
    }
}
