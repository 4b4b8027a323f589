/*
 * Empty marker interface with no members, in the camera package.
 */
package com.solbedor.Utils.Base.camera;

public interface CameraMarker {
}
