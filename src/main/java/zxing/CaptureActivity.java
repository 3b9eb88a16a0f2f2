/*
 * Ties the camera to onResume and onPause, and the preview to both the camera and the surface:
 * whichever of onResume and surfaceCreated comes second starts the preview. onPreviewFrame hands
 * at most one frame at a time to a new thread, and a decoded text is posted back to the main
 * looper, where onDecoded reports it once and finishes.
 */
package zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelberix.wifi.R;
import com.pelberix.wifi.util.Dbug;

import java.io.IOException;

/**
 * 扫描 OBD 设备的二维码：打开相机，逐帧（NV21 预览帧）用 zxing 解码，解出后返回
 * setResult(9000, data)，data 带 boolean "obd_state"（内容是 PN：15 位数字）和 String "obd_pn"。
 * 返回键 → RESULT_CANCELED。解码在后台线程，忙时丢帧。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final String tag = getClass().getSimpleName();

    public static final int RESULT_SCAN = 9000;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean mHasSurface = false;
    private boolean mPreviewing = false;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** 正在解码一帧 */
    private volatile boolean mDecoding = false;
    /**
     * Set on the main thread by the first accepted result; later frames and late posts are ignored
     * after it.
     */
    private boolean mDone = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; it throws if the camera is unavailable, for example when it is held elsewhere.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Dbug.e(tag, "Camera.open failed:" + e.getMessage());
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(this, R.string.nd_capture_no_camera, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This rotates only the on-screen preview; frames keep the sensor's orientation, which
            // is what decode reads.
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setPreviewCallback(this);
        // After a pause the surface may still exist, so no surfaceCreated will follow to start the
        // preview.
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Frames are stopped before the camera is released, and mCamera is nulled so a later
            // surfaceCreated cannot start a released camera.
            mCamera.setPreviewCallback(null);
            if (mPreviewing) {
                mCamera.stopPreview();
                mPreviewing = false;
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        // Skips when no camera is open yet or the preview is already running. After a failed
        // setPreviewDisplay, mPreviewing stays false so the next call can try again.
        if (mCamera == null || mPreviewing) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mPreviewing = true;
        } catch (IOException e) {
            Dbug.e(tag, "setPreviewDisplay failed:" + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // mDecoding drops frames while a decode runs; it is volatile because the decode thread
        // clears it.
        if (mDone || mDecoding || data == null) {
            return;
        }
        mDecoding = true;
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared before posting, so another decode can start before onDecoded runs and
                // post a second result; mDone handles that case.
                mDecoding = false;
                if (text != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(text);
                        }
                    });
                }
            }
        }, "QRDecode").start();
    }

    /**
     * NV21 帧的前 width*height 字节就是亮度，直接交给 zxing；解不出返回 null
     */
    private String decode(byte[] data, int width, int height) {
        // The NV21 luminance plane is the first width*height bytes, so 640×480 needs 307200 of the
        // 460800-byte frame.
        if (data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = new QRCodeReader().decode(bitmap);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        }
    }

    private void onDecoded(String text) {
        // An earlier result or a finishing activity makes a late post do nothing.
        if (mDone || isFinishing()) {
            return;
        }
        mDone = true;
        String pn = text.trim();
        Dbug.i(tag, "decoded:" + pn);
        Intent data = new Intent();
        // The result is returned whether or not the text is a PN: " 860195030161795 " trims to a
        // PN and gives true, while a URL gives false with the URL as obd_pn.
        data.putExtra("obd_state", isPN(pn));
        data.putExtra("obd_pn", pn);
        setResult(RESULT_SCAN, data);
        finish();
    }

    /**
     * PN：15 位数字，如 860195030161795
     */
    static boolean isPN(String text) {
        // matches needs the whole string to fit, so 14 or 16 digits fail.
        return text.matches("\\d{15}");
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
