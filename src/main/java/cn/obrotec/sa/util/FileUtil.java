/*
 * File helpers: an existence check that accepts null, a recursive size total, and a size formatter
 * with binary units.
 */
package cn.obrotec.sa.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小与存在判断
 */
public class FileUtil {

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 目录下所有文件的总字节数（含子目录）
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            // A plain file is its own size, so a file passed in is counted as well.
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory, which then adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /**
     * 字节数转成 B、KB、MB、GB
     */
    public static String formatFileSize(long size) {
        // #.00 always shows two decimals, so 1536 bytes gives "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
