/*
 * App-wide shared values: a Gson that parses dates in the server's form, reusable SimpleDateFormat
 * instances, the local file directory, a preferences key, a colour palette and call tags. Every
 * member is static, so the first use of Constants also creates the directory in the static block
 * below.
 */
package cn.obrotec.sa;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 全局常量：日期格式、Gson、本地文件目录、偏好设置键
 */
public class Constants {

    /** 解析服务端 JSON 用的 Gson，日期字段按 yyyy-MM-dd HH:mm:ss */
    public static final Gson GSON_SDF = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Each formatter uses the default locale and time zone; for example SDF_MDC renders the fifth
     * of March as "03月05日", and SDF_YMD_EEEE appends the full weekday name.
     */
    public static final SimpleDateFormat SDF_Y = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat SDF_M = new SimpleDateFormat("MM");
    public static final SimpleDateFormat SDF_D = new SimpleDateFormat("dd");
    public static final SimpleDateFormat SDF_YM = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat SDF_MD = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat SDF_MDC = new SimpleDateFormat("MM月dd日");
    public static final SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SDF_YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat SDF_YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat SDF_YMD_EEEE = new SimpleDateFormat("yyyy-MM-dd EEEE");

    /** 录音、反馈图片等本地文件的目录，以 / 结尾 */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/sa/";

    static {
        // Static initializers run in textual order, so this block must stay after BASE_PATH is
        // assigned; mkdirs also creates missing parent folders, and its false result when the
        // directory already exists is ignored.
        new File(BASE_PATH).mkdirs();
    }

    /** 偏好设置：服务端是否要求清空电话任务 */
    public static final String KEY_IS_CLEAR_TASK = "key_is_clear_task";

    /** 线索池各行比例条的颜色，按行循环使用 */
    public static final String[] SaleLeadPoolColorAry = {"#4A90E2", "#F5A623", "#7ED321", "#D0021B", "#9013FE", "#50E3C2"};

    /** 驾驶证识别 SDK 的 app key：不随代码提供 */
    public static final String DRIVE_LICENCE_APP_KEY = "";

    public static class Common {
        /** PhoneCallService 的 tag：本应用拨出的电话 */
        public static final String CALL_OUT = "call_out";
    }
}
