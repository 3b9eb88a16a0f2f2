/*
 * Sums a file's length, or the lengths of every file under a folder found recursively, then scales
 * the byte total by a unit code. fileIs only reports existence, so it is true for folders too.
 */
package com.pelberix.wifi.util;

import java.io.File;

/**
 * 文件大小工具。
 */
public class FileSizeUtil {

    private static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    public static boolean fileIs(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 文件或文件夹（各文件之和）的大小，按 type 换算：1 B，2 KB，3 MB，4 GB；不存在时为 0
     */
    public static double getFileOrFilesSize(String path, int type) {
        if (path == null) {
            return 0;
        }
        long size = getSize(new File(path));
        // Units are binary, so 1536 bytes with type 2 gives 1.5; type 1 or any unknown code
        // returns plain bytes.
        switch (type) {
            case SIZETYPE_KB:
                return size / 1024.0;
            case SIZETYPE_MB:
                return size / (1024.0 * 1024);
            case SIZETYPE_GB:
                return size / (1024.0 * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null on an I/O error, which counts that folder as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
