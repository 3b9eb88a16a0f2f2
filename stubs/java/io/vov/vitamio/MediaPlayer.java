/*
 * Stand-in for Vitamio's MediaPlayer: the quality constant and the listener interfaces the app
 * implements. An instance only wraps the android.media.MediaPlayer that widget.VideoView plays
 * with, and is what the listeners receive.
 */
package io.vov.vitamio;

public class MediaPlayer {

    public static final int VIDEOQUALITY_LOW = -16;

    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
