/*
 * Contract with one method that hands back an opened android.hardware.Camera.
 */
package com.mibedor.bellepos.zxing.camera;

import android.hardware.Camera;

public interface OpenCameraInterface {
    public Camera open();
}
