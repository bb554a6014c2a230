/*
 * Declares the callbacks for reporting camera failures: access, I/O, interruption and null-pointer
 * exceptions, plus a configuration failure that carries no exception.
 */
package com.torrorel.detect_liveface.camera.fragment;

import android.hardware.camera2.CameraAccessException;

import java.io.IOException;

public interface CameraListener {
    void onCameraException(CameraAccessException cameraAccess);

    void onIOException(IOException ioException);

    void onInterruptedException(InterruptedException interruptedException);

    /**
     * Takes no argument, unlike the other callbacks, so the listener learns only that
     * configuration failed.
     */
    void onConfigurationFailed();

    void onNullPointerException(NullPointerException nullPointerException);
}
