// Plain stand-in for the unserved CameraKit camera library: told of each picture a CameraView captures.
package com.flurgle.camerakit;

public abstract class CameraListener {
    /** Gets the captured picture as JPEG bytes, on the UI thread. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
