// Stand-in for Fotoapparat 2.x's PhotoResult (io.fotoapparat, not served): the JPEG of a taken picture.
package io.fotoapparat.result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Future;

import kotlin.Unit;

/**
 * Offers only saveToFile, while Fotoapparat's PhotoResult also has toBitmap and toPendingResult.
 */
public final class PhotoResult {
    private final PendingResult<byte[]> jpeg;

    public PhotoResult(Future<byte[]> jpeg) {
        this.jpeg = new PendingResult<>(jpeg);
    }

    public PendingResult<Unit> saveToFile(File file) {
        return jpeg.transform(bytes -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Unit.INSTANCE;
        });
    }
}
