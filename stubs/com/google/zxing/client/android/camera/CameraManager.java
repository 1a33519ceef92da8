// Stand-in for zxing's Android client CameraManager (the Android client is not served; zxing core is).
// A camera for barcode scanning: this device has none, so opening the driver fails with IOException and
// no preview frame ever comes. A frame handed in is turned into a luminance source for zxing core all the same.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        throw new IOException("No camera on this device");
    }

    public synchronized void closeDriver() {
    }

    public synchronized void startPreview() {
    }

    public synchronized void stopPreview() {
    }

    /**
     * With no camera there is no preview frame to send, so the handler is never called.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
    }

    /**
     * The whole frame (YUV, luminance first) as a zxing luminance source.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
