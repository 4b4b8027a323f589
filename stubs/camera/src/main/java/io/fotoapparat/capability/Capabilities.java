// Stand-in for Fotoapparat 2.x's Capabilities (io.fotoapparat, not served): what the simulated camera offers.
package io.fotoapparat.capability;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;

import java.util.Set;

/**
 * Holds only four sets and has no value equality, while Fotoapparat's Capabilities is a data class
 * that also reports zoom and ranges.
 */
public final class Capabilities {
    private final Set<Flash> flashModes;
    private final Set<FocusMode> focusModes;
    private final Set<Resolution> pictureResolutions;
    private final Set<Resolution> previewResolutions;

    public Capabilities(Set<Flash> flashModes, Set<FocusMode> focusModes, Set<Resolution> pictureResolutions,
                        Set<Resolution> previewResolutions) {
        this.flashModes = flashModes;
        this.focusModes = focusModes;
        this.pictureResolutions = pictureResolutions;
        this.previewResolutions = previewResolutions;
    }

    public Set<Flash> getFlashModes() {
        return flashModes;
    }

    public Set<FocusMode> getFocusModes() {
        return focusModes;
    }

    public Set<Resolution> getPictureResolutions() {
        return pictureResolutions;
    }

    public Set<Resolution> getPreviewResolutions() {
        return previewResolutions;
    }
}
