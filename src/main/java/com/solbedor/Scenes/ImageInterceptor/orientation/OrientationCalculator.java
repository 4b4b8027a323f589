package com.solbedor.Scenes.ImageInterceptor.orientation;

/**
 * Angles for a device orientation index (1 portrait, 2 portrait inverted, 3 landscape, 4 landscape
 * inverted): the picture rotation for the camera and the rotation keeping on-screen controls upright.
 */
public class OrientationCalculator {
    private final int cameraOrientation;
    private final int displayDegrees;
    private final boolean frontFacing;

    public OrientationCalculator(int cameraOrientation, int displayDegrees, boolean frontFacing) {
        this.cameraOrientation = cameraOrientation;
        this.displayDegrees = displayDegrees;
        this.frontFacing = frontFacing;
    }

    private static int deviceDegrees(int index) {
        switch (index) {
            case 2: return 180;
            case 3: return 270;
            case 4: return 90;
            default: return 0;
        }
    }

    public int getPictureOrientation(int index) {
        int degrees = deviceDegrees(index);
        return frontFacing ? (cameraOrientation - degrees + 360) % 360 : (cameraOrientation + degrees) % 360;
    }

    /** In -90..180, so a rotation animates the short way round. */
    public int getViewRotation(int index) {
        int rotation = (720 - deviceDegrees(index) - displayDegrees) % 360;
        return rotation > 180 ? rotation - 360 : rotation;
    }
}
