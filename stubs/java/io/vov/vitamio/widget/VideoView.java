/*
 * Stand-in for Vitamio's VideoView: a SurfaceView that plays a local file with
 * android.media.MediaPlayer on its own surface. It prepares once both a URI and a surface are
 * there, keeps a seek asked for before that until prepared, and passes the player's events on
 * to the Vitamio-style listeners with an io.vov.vitamio.MediaPlayer wrapper.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private Uri mUri;
    private android.media.MediaPlayer mPlayer;
    private MediaPlayer mWrapper;
    private boolean mPrepared;
    private long mSeekWhenPrepared;
    private boolean mHasSurface;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** uri is a file path (Uri.parse(path)) or a file:// URI. */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        Surface surface = getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            mHasSurface = true;
        }
        openVideo();
    }

    /** The quality only matters to the real decoder; android's player ignores it. */
    public void setVideoQuality(int quality) {
    }

    private void openVideo() {
        if (mUri == null || !mHasSurface) {
            return;
        }
        release();
        mPlayer = new android.media.MediaPlayer();
        mWrapper = new MediaPlayer(mPlayer);
        mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mPrepared = true;
                if (mSeekWhenPrepared != 0) {
                    mp.seekTo((int) mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mWrapper);
                }
            }
        });
        mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mWrapper);
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mWrapper);
                }
            }
        });
        mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                // The player is in its error state now: duration and position read 0 from here on.
                // Like android's VideoView the error is taken here (true), so no completion follows.
                mPrepared = false;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(mWrapper, what, extra);
                }
                return true;
            }
        });
        mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mWrapper, what, extra);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mWrapper, percent);
                }
            }
        });
        try {
            String path = "file".equals(mUri.getScheme()) ? mUri.getPath() : mUri.toString();
            mPlayer.setDataSource(path);
            mPlayer.setDisplay(getHolder());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // Unreadable file: reported like a player error, and nothing is left open.
            release();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mWrapper, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mPrepared) {
            mPlayer.stop();
        }
        release();
    }

    /** ms; before prepare it is kept and applied once prepared. */
    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo((int) msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mPlayer == null) {
            openVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Like android's VideoView: the player goes with the surface and is opened again on the
        // next surfaceCreated. A position asked for meanwhile waits in mSeekWhenPrepared.
        mHasSurface = false;
        release();
    }
}
