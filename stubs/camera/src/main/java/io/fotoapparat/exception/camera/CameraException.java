// Stand-in for Fotoapparat 2.x's CameraException (io.fotoapparat, not served).
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {
    public CameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
