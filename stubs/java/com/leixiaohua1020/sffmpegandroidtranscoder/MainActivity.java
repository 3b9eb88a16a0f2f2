/*
 * Stand-in for the FFmpeg transcoder library's entry point (a plain class here, not an activity).
 * There is no encoder: ffmpegcore takes the input after "-i" and the output as the last argument,
 * creates the output's folder and copies the input there. 0 on success, non-zero when the input
 * is missing or the copy fails.
 */
package com.leixiaohua1020.sffmpegandroidtranscoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity {

    public static int ffmpegcore(int argc, String[] argv) {
        String input = null;
        for (int i = 0; i + 1 < argc; i++) {
            if ("-i".equals(argv[i])) {
                input = argv[i + 1];
                break;
            }
        }
        if (input == null || !new File(input).isFile()) {
            return 1;
        }
        File out = new File(argv[argc - 1]);
        File dir = out.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(input); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }
}
