/*
 * Empties the app's internal and external cache directories by deleting everything inside them,
 * depth first, while keeping the directories themselves.
 */
package cn.obrotec.sa.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存
 */
public class DataCleanManager {

    /**
     * 清空内部和外部缓存目录
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A missing external cache directory, or a directory that cannot be listed, is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A directory is emptied first because File.delete removes only empty directories.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
