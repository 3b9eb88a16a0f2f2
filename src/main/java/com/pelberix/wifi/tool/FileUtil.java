/*
 * Moves files, first by File.renameTo and, when that fails, by copying and then deleting the
 * source; moveFile keeps the name, and deleteAllChildFile hands every direct child of a folder to
 * AppUtil.deleteFile.
 */
package com.pelberix.wifi.tool;

import com.pelberix.wifi.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件移动、改名、清空。
 */
public class FileUtil {

    /**
     * 把 src 移到 destDir（不存在则创建，末尾有无 "/" 都可以）并改名为 newName
     */
    public static boolean renameFile(String src, String destDir, String newName) {
        File srcFile = new File(src);
        // Only regular files are moved; a folder or a missing path returns false before anything
        // is created.
        if (!srcFile.isFile()) {
            return false;
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // File(dir, name) joins the parts with a separator, which is why destDir may end with or
        // without "/".
        File dest = new File(dir, newName);
        if (srcFile.renameTo(dest)) {
            return true;
        }
        // 不在同一分区时 renameTo 会失败：复制后删除
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[64 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy returns false and leaves the source in place.
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After a full copy the result is whether the source could be deleted; false here means
        // the copy exists at dest while the source also remains.
        return srcFile.delete();
    }

    /**
     * 把 src 移到 destDir，文件名不变
     */
    public static boolean moveFile(String src, String destDir) {
        // The name is the last path segment of src, so "/a/b/c.mp4" gives "c.mp4".
        return renameFile(src, destDir, new File(src).getName());
    }

    /**
     * 删除文件夹里的所有内容（文件夹本身保留；不存在也可以）
     */
    public static void deleteAllChildFile(File dir) {
        // listFiles gives null for a missing path or a non-folder, and both cases return quietly.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            AppUtil.deleteFile(child);
        }
    }
}
