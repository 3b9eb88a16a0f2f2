package com.jieli.lib.stream.tools;

/**
 * Stand-in for the Jieli DV SDK's AVPlayerException: thrown by AVPlayer when it cannot listen.
 */
public class AVPlayerException extends Exception {
    public AVPlayerException(String message) {
        super(message);
    }
}
