package pl.zalnozo.unifiedcamera.cameraapi.utils;

/**
 * ImageProcessor delivers frames only for CAMERA_DECODER and CAMERA_DETECTOR.
 */
public enum CameraType {
    // kamera do zdjec
    CAMERA_PHOTO,
    // kamera do nagrywania
    CAMERA_RECORDER,
    // kamera do dekodowania (tylko luminancja)
    CAMERA_DECODER,
    // kamera do detekcji (pelna ramka)
    CAMERA_DETECTOR
}
