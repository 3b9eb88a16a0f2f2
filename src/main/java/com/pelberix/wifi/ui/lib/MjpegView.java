/*
 * Frames and audio arrive from other threads and are serialized by two locks. mDrawLock guards the
 * saved JPEG, the fill flag and the surface flags, and mAudioLock guards the AudioTrack and its
 * pause state. drawBitmap stores a copy of each frame and draws it at once through drawLastFrame
 * and lockCanvas. The surface callbacks flip mSurfaceReady and, when asked through
 * setUpdateCanvas, redraw after a size change. The AudioTrack is created on the first
 * writeAudioData, follows updateAudioTrackPlayState, and is released when the view detaches.
 */
package com.pelberix.wifi.ui.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 显示 MJPEG 视频帧（每帧一张 JPEG，缩放画到 Surface 上），并播放 PCM 声音（8 kHz，16 位，单声道）。
 * 帧和声音来自码流线程，方法都可以在任意线程调用。没有可用的 Surface 时只保存数据，不画。
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int SAMPLE_RATE = 8000;

    /**
     * Kept separate from mAudioLock so that decoding and drawing a frame never holds up audio
     * writes.
     */
    private final Object mDrawLock = new Object();
    private final Object mAudioLock = new Object();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDst = new Rect();

    private byte[] mBitmapData;        // 最后一帧 JPEG
    private boolean mFill = true;      // 最后一帧是否铺满（false 保持比例居中）
    private boolean mSurfaceReady = false;
    private boolean mUpdateCanvas = false;

    private AudioTrack mAudioTrack;
    private boolean mAudioPaused = false;

    public MjpegView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * 保存并画出一帧。fill 为 true 时铺满整个视图，false 时保持比例居中
     */
    public void drawBitmap(byte[] jpeg, boolean fill) {
        if (jpeg == null || jpeg.length == 0) {
            return;
        }
        synchronized (mDrawLock) {
            // Cloned so the caller may reuse its buffer for the next frame without changing the
            // stored one.
            mBitmapData = jpeg.clone();
            mFill = fill;
            drawLastFrame();
        }
    }

    public byte[] getBitmapData() {
        synchronized (mDrawLock) {
            return mBitmapData;
        }
    }

    /**
     * 替换保存的帧（不重画）；null 清除
     */
    public void setBitmapData(byte[] data) {
        synchronized (mDrawLock) {
            mBitmapData = data;
        }
    }

    /**
     * 把画面涂黑
     */
    public void clearCanvas() {
        synchronized (mDrawLock) {
            // Taken under mDrawLock so that clearing cannot interleave with a frame being drawn on
            // the same surface.
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 为 true 时，下次 Surface 尺寸变化（转屏、改大小）后重画最后一帧
     */
    public void setUpdateCanvas(boolean update) {
        synchronized (mDrawLock) {
            mUpdateCanvas = update;
        }
    }

    // 调用时已持有 mDrawLock
    private void drawLastFrame() {
        if (mBitmapData == null || !mSurfaceReady) {
            return;
        }
        // The frame is decoded anew on each draw, so only the compressed bytes are kept between
        // frames.
        Bitmap bitmap = BitmapFactory.decodeByteArray(mBitmapData, 0, mBitmapData.length);
        if (bitmap == null) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if (mFill || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            mDst.set(0, 0, w, h);
        } else {
            // Letterboxing example: a 640x480 frame on a 1920x1080 canvas gets scale min(3.0,
            // 2.25) = 2.25, so it is drawn at 1440x1080 with left 240, top 0, right 1680 and
            // bottom 1080.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            int bw = (int) (bitmap.getWidth() * scale);
            int bh = (int) (bitmap.getHeight() * scale);
            mDst.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            // Black is painted only in this branch, since the filled case covers the whole canvas
            // and the bars would otherwise keep old content.
            canvas.drawColor(Color.BLACK);
        }
        canvas.drawBitmap(bitmap, null, mDst, mPaint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    private Canvas lockCanvas() {
        if (!mSurfaceReady) {
            return null;
        }
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        // holder.lockCanvas() is tried only on a valid surface; otherwise callers get null and
        // skip drawing.
        if (surface == null || !surface.isValid()) {
            return null;
        }
        return holder.lockCanvas();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mDrawLock) {
            mSurfaceReady = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (mDrawLock) {
            mSurfaceReady = true;
            if (mUpdateCanvas) {
                mUpdateCanvas = false;
                drawLastFrame();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mDrawLock) {
            mSurfaceReady = false;
        }
    }

    /**
     * 播放一段 PCM（8 kHz，16 位，单声道）；不阻塞调用线程
     */
    public void writeAudioData(byte[] pcm) {
        if (pcm == null || pcm.length == 0) {
            return;
        }
        synchronized (mAudioLock) {
            if (mAudioTrack == null) {
                int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minSize, SAMPLE_RATE), AudioTrack.MODE_STREAM);
                // A track that fails to initialize is released and this packet is dropped; the
                // next call tries to build a track again.
                if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.release();
                    mAudioTrack = null;
                    return;
                }
                // A track created while buffering starts paused, and
                // updateAudioTrackPlayState(false) starts it later.
                if (!mAudioPaused) {
                    mAudioTrack.play();
                }
            }
            // A non-blocking write queues only as many bytes as fit in the free buffer space, then
            // returns at once.
            mAudioTrack.write(pcm, 0, pcm.length, AudioTrack.WRITE_NON_BLOCKING);
        }
    }

    /**
     * 缓冲中暂停声音，缓冲结束继续
     */
    public void updateAudioTrackPlayState(boolean isBuffering) {
        synchronized (mAudioLock) {
            // The state is kept even when no track exists yet, so writeAudioData can honour it
            // when it creates one.
            mAudioPaused = isBuffering;
            if (mAudioTrack == null) {
                return;
            }
            if (isBuffering) {
                mAudioTrack.pause();
            } else {
                mAudioTrack.play();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (mAudioLock) {
            if (mAudioTrack != null) {
                // Releasing the track and setting it to null lets a later writeAudioData build a
                // fresh one if the view is attached again.
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }
}
