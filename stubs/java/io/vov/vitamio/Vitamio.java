/*
 * Stand-in for Vitamio's Vitamio class: the app only calls initialize() before playing. Nothing
 * native is loaded here; playback goes through android.media.MediaPlayer (see widget.VideoView).
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /** rawResId names the library archive the real SDK unpacks; it may be 0 and is not read. */
    public static boolean initialize(Context ctx, int rawResId) {
        return true;
    }
}
