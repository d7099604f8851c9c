/*
 * Runs in one of two modes, chosen in onCreate by whether qr_text is present. In display mode it
 * draws the text with EncodingHandler and never touches the camera. In scan mode it opens the
 * camera in onResume, asking for the permission first on Android 6.0 and later, and closes it in
 * onPause. The camera and the preview surface can become ready in either order, so openCamera and
 * surfaceCreated each attach the display when the other is already there. The first frame that
 * decodes goes to handleDecode, which releases the camera before replying.
 */
package com.mibedor.bellepos.zxing.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.zxing.encoding.EncodingHandler;
import com.mibedor.bellepos.zxing.executor.ResultHandler;

import java.io.IOException;

/**
 * With the extra "qr_text" it shows that text as a QR code. Without it, it reads a code from the
 * camera preview: every preview frame is decoded until one holds a code. The code is then
 * returned as the result extra "VIP_CARD" when the extra "flag" is 3 (the caller waits for a
 * result), and otherwise sent as the broadcast "qr_text_msg" with the extra "msgContent" (see
 * util.QrScanUtil); the screen then closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String QR_TEXT = "qr_text";
    public static final String QR_TEXT_MSG = "qr_text_msg";
    /**
     * This value of the "flag" extra sends the code back through setResult instead of as a
     * broadcast.
     */
    private static final int FLAG_FOR_RESULT = 3;
    private static final int REQUEST_CAMERA = 1;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private final MultiFormatReader reader = new MultiFormatReader();
    private String qrText;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        qrText = getIntent().getStringExtra(QR_TEXT);
        // A missing flag defaults to 0, which picks the broadcast path.
        flag = getIntent().getIntExtra("flag", 0);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        if (qrText != null) {
            surfaceView.setVisibility(View.GONE);
            ImageView qrImage = (ImageView) findViewById(R.id.qr_image);
            qrImage.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            try {
                // The code is four fifths of the shorter screen side; a 1080x1920 screen gives an
                // 864px square.
                qrImage.setImageBitmap(EncodingHandler.createQRCode(qrText, Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5));
            } catch (WriterException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Surface callbacks are registered only in scan mode, so in display mode surfaceHolder
            // stays null.
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (qrText == null) {
            // Runtime permission checks exist only from Android 6.0 on. After a request,
            // onRequestPermissionsResult opens the camera if the permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                openCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array counts as a denial: the screen shows a toast and closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "没有相机权限！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, and onResume opens it again.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // This guard stops a second open when both onResume and the permission result call this
        // method.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is unavailable; both cases end at the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_SHORT).show();
            return;
        }
        camera.setPreviewCallback(this);
        // When the surface does not exist yet, surfaceCreated attaches it later.
        if (surfaceHolder != null) {
            setPreviewDisplay();
        }
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the field to null lets openCamera open the camera again and stops
            // surfaceCreated from using the released one.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops a later openCamera from attaching a destroyed surface.
        surfaceHolder = null;
    }

    /** Preview frames come in the default NV21 format, whose first width*height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the crop area, and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState reuses the reader's format setup across frames. The reset in finally
            // clears its per-decode state after a success or a failure.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // ResultParser turns the raw text into a typed result, and its display text is what
            // gets sent on.
            handleDecode(new ResultHandler(ResultParser.parseResult(result)).getDisplayContents().toString());
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            reader.reset();
        }
    }

    private void handleDecode(String code) {
        // Closing the camera clears the preview callback, so no later frame can trigger a second
        // reply.
        closeCamera();
        if (flag == FLAG_FOR_RESULT) {
            setResult(RESULT_OK, new Intent().putExtra("VIP_CARD", code));
        } else {
            Intent intent = new Intent(QR_TEXT_MSG);
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("msgContent", code);
            sendBroadcast(intent);
        }
        finish();
    }
}
