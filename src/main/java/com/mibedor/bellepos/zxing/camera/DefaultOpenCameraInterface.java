/*
 * Opens a camera by calling the no-argument Camera.open() and returns its result.
 */
package com.mibedor.bellepos.zxing.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
