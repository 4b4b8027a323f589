// Stand-in for Fotoapparat 2.x's CameraConfiguration (io.fotoapparat, not served): the default full configuration
// (highest resolutions, flash off, no frame processor) that a camera switch starts from.
package io.fotoapparat.configuration;

public final class CameraConfiguration {
}
