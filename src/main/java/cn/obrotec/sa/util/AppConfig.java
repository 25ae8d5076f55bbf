/*
 * Keeps app settings as a java.util.Properties file in the private config directory, behind a
 * single instance. get reads the whole file again on every call, and remove rewrites it after
 * taking keys out. Both are synchronized on that one instance, so a rewrite cannot interleave with
 * a read. Read and write failures are only logged.
 */
package cn.obrotec.sa.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用配置项，存于应用私有目录 config 下的 config 文件
 */
public class AppConfig {

    private static AppConfig appConfig;
    private final File file;

    private AppConfig(Context context) {
        // getDir creates the config directory if needed; the file itself appears on the first
        // write.
        file = new File(context.getDir("config", Context.MODE_PRIVATE), "config");
    }

    public static synchronized AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            // The application context is kept, so the instance does not hold on to an activity.
            appConfig = new AppConfig(context.getApplicationContext());
        }
        return appConfig;
    }

    /**
     * 读出全部配置项
     */
    public synchronized Properties get() {
        Properties props = new Properties();
        // A missing file gives empty properties, and a failed read gives whatever was loaded
        // before the error, rather than throwing.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                XLog.e("AppConfig 读取失败 " + e);
            }
        }
        return props;
    }

    /**
     * 删除配置项
     */
    public synchronized void remove(String... keys) {
        // Keys that are not present are ignored, and the file is rewritten in full every time.
        Properties props = get();
        for (String key : keys) {
            props.remove(key);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (IOException e) {
            XLog.e("AppConfig 保存失败 " + e);
        }
    }
}
