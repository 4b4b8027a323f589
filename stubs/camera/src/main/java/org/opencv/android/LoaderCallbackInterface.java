// Stand-in for the OpenCV Android SDK's LoaderCallbackInterface (org.opencv:opencv AAR natives do not run on this JVM).
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
