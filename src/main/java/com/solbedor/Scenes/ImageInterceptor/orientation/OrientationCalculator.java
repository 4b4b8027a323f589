package com.solbedor.Scenes.ImageInterceptor.orientation;

/**
<<<<<<< HEAD
 * Turns the 1 to 4 device orientation index (1 portrait, 2 upside down, 3 and 4 the two landscape
 * sides, as the camera screens count them) into the picture rotation for the camera and the
 * rotation that keeps the controls upright.
 */
public class OrientationCalculator {

=======
 * Angles for a device orientation index (1 portrait, 2 portrait inverted, 3 landscape, 4 landscape
 * inverted): the picture rotation for the camera and the rotation keeping on-screen controls upright.
 */
public class OrientationCalculator {
>>>>>>> h8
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
<<<<<<< HEAD
            case 2:
                return 180;
            case 3:
                return 270;
            case 4:
                return 90;
            default:
                return 0;
=======
            case 2: return 180;
            case 3: return 270;
            case 4: return 90;
            default: return 0;
>>>>>>> h8
        }
    }

    public int getPictureOrientation(int index) {
<<<<<<< HEAD
        int device = deviceDegrees(index);
        return frontFacing ? (cameraOrientation - device + 360) % 360 : (cameraOrientation + device) % 360;
    }

    public int getViewRotation(int index) {
        int rotation = ((displayDegrees - deviceDegrees(index)) % 360 + 360) % 360;
=======
        int degrees = deviceDegrees(index);
        return frontFacing ? (cameraOrientation - degrees + 360) % 360 : (cameraOrientation + degrees) % 360;
    }

    /** In -90..180, so a rotation animates the short way round. */
    public int getViewRotation(int index) {
        int rotation = (720 - deviceDegrees(index) - displayDegrees) % 360;
>>>>>>> h8
        return rotation > 180 ? rotation - 360 : rotation;
    }
}
