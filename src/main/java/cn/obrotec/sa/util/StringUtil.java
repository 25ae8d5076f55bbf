/*
 * Static string helpers: emptiness tests, cleaning and checking phone numbers, pinyin spellings
 * and initials of Chinese names, thousands separators for prices, padding, and willing-level
 * labels. The pinyin helpers share one ICU transliterator, built on first use, through toLatin,
 * and changeNamToNumForWilling builds on getPingYin.
 */
package cn.obrotec.sa.util;

import android.icu.text.Transliterator;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * 字符串工具：判空、号码整理、拼音、金额千分位、对齐填充、意向等级显示名
 */
public class StringUtil {

    /** addComma 最近一次处理的（不含逗号的）金额文本，价格输入框的 TextWatcher 用它判断是否需要重新格式化 */
    public static String lastPriceDigits = "";

    /**
     * Built on first use in toLatin and kept afterwards; only used while holding toLatin's lock.
     */
    private static Transliterator hanToLatin;

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        // Unlike isNotEmpty, text made only of whitespace counts as blank here.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 去掉字母、数字、汉字以外的字符，如空格、横线、括号
     */
    public static String stringFilter(String str) {
        return str == null ? "" : str.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
    }

    /**
     * 整理电话号码：只留数字，去掉 86 / 0086 国家码和 17951、17911、12593 IP 拨号前缀
     */
    public static String phoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        // Only digits are kept, so +86 138-0013-8000 becomes 8613800138000.
        String p = phone.replaceAll("[^0-9]", "");
        String[] prefixes = {"0086", "86", "17951", "17911", "12593"};
        for (String prefix : prefixes) {
            // A prefix is stripped only when exactly 11 digits starting with 1 follow it.
            // 8613800138000 has 13 = 2 + 11 digits and a 1 after 86, so it gives 13800138000;
            // numbers of other lengths come back as digits only.
            if (p.length() == prefix.length() + 11 && p.startsWith(prefix) && p.charAt(prefix.length()) == '1') {
                return p.substring(prefix.length());
            }
        }
        return p;
    }

    /**
     * 手机号（11位）、带区号的固话（区号可用 - 隔开）或 7、8 位本地号码
     */
    public static boolean isPhoneNumber(String phone) {
        // The text is trimmed before matching. The mobile branch needs 3 to 9 as the second digit;
        // 010-12345678 passes as a landline.
        return phone != null && phone.trim().matches("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}|\\d{7,8}");
    }

    /**
     * 密码只能由字母和数字组成
     */
    public static boolean isMima(String password) {
        return password != null && password.matches("[A-Za-z0-9]+");
    }

    /**
     * 转义后可放进 JSON 字符串的文本
     */
    public static String string2Json(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                // The slash is escaped as well; other control characters are copied unchanged.
                case '/': sb.append("\\/"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 数组末尾追加一项，返回新数组
     */
    public static String[] insert(String[] arr, String str) {
        // The input array is left unchanged; its items are copied into a new array one slot
        // longer.
        String[] result = new String[arr.length + 1];
        System.arraycopy(arr, 0, result, 0, arr.length);
        result[arr.length] = str;
        return result;
    }

    /**
     * 用 fill 把 source 填充到 length 个字符，isLeftFill 为 true 时填在左边
     */
    public static String stringFill(String source, int length, String fill, boolean isLeftFill) {
        return fill(source, length, fill, isLeftFill, false);
    }

    /**
     * 同 stringFill，但按显示宽度计：汉字等非 ASCII 字符算 2 个
     */
    public static String stringFill2(String source, int length, String fill, boolean isLeftFill) {
        return fill(source, length, fill, isLeftFill, true);
    }

    private static String fill(String source, int length, String fill, boolean isLeftFill, boolean wide) {
        String s = source == null ? "" : source;
        int width = 0;
        for (char c : s.toCharArray()) {
            // In wide mode every char above 127 counts as 2, so stringFill2("张三", 6, " ", true)
            // adds two spaces and gives "  张三".
            width += (wide && c > 127) ? 2 : 1;
        }
        StringBuilder pad = new StringBuilder();
        // One copy of fill is added per missing width unit. Text already at or beyond length comes
        // back without padding or cutting, and a fill longer than one character overshoots length.
        for (int i = width; i < length; i++) {
            pad.append(fill);
        }
        return isLeftFill ? pad + s : s + pad;
    }

    /**
     * 金额千分位："158000" 得 "158,000"，小数部分不动
     */
    public static String fmtMicrometer(String num) {
        if (isEmpty(num)) {
            return num;
        }
        int dot = num.indexOf('.');
        String intPart = dot < 0 ? num : num.substring(0, dot);
        String sign = intPart.startsWith("-") ? "-" : "";
        intPart = intPart.substring(sign.length());
        StringBuilder sb = new StringBuilder(sign);
        for (int i = 0; i < intPart.length(); i++) {
            // A comma goes before each digit that starts a group of three, counted from the right.
            // For 1234567 that is i = 1 and i = 4, giving 1,234,567; a leading minus is left out
            // of the count.
            if (i > 0 && (intPart.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(intPart.charAt(i));
        }
        // The dot and the decimals are appended unchanged, so -1234567.89 becomes -1,234,567.89.
        return sb.append(dot < 0 ? "" : num.substring(dot)).toString();
    }

    /**
     * 价格输入框加千分位；记下不含逗号的原文到 lastPriceDigits，使 setText 再次触发的 TextWatcher 不再重复处理
     */
    public static String addComma(String str, EditText editText) {
        lastPriceDigits = str;
        return fmtMicrometer(str);
    }

    /**
     * 小数显示为百分数，如 0.375 得 "38%"
     */
    public static String percentFormat(double value) {
        // DecimalFormat multiplies by 100 and rounds half-even, so 0.375 (37.5%) gives 38%.
        return new DecimalFormat("0%").format(value);
    }

    /**
     * 全拼（小写、无空格），非汉字原样保留，如 "张三A" 得 "zhangsana"
     */
    public static String getPingYin(String str) {
        // Han-Latin gives accented syllables separated by spaces, Latin-ASCII strips the accents,
        // and the spaces are then removed.
        return toLatin(str).replaceAll("\\s", "").toLowerCase();
    }

    /**
     * 各字拼音首字母（大写），如 "张三" 得 "ZS"；不以字母或汉字开头时为 "#"，空串为 "@"
     */
    public static String getFirstPinYin(String str) {
        return initials(str, false);
    }

    /**
     * 同 getFirstPinYin，但数字保留，以数字开头的不归为 "#"
     */
    public static String getFirstPinYinOrNumber(String str) {
        return initials(str, true);
    }

    private static String initials(String str, boolean keepDigits) {
        if (isEmpty(str)) {
            return "@";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each Han character is transliterated on its own and adds the first letter of its
            // syllable; for example 号 gives H.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String latin = toLatin(String.valueOf(c)).trim();
                if (latin.length() > 0) {
                    sb.append(Character.toUpperCase(latin.charAt(0)));
                }
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (keepDigits && c >= '0' && c <= '9')) {
                sb.append(Character.toUpperCase(c));
            } else if (i == 0) {
                return "#";
            }
        }
        return sb.length() == 0 ? "#" : sb.toString();
    }

    /**
     * Synchronized because the one shared transliterator is built on first use; calls from several
     * threads take turns.
     */
    private static synchronized String toLatin(String str) {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return hanToLatin.transliterate(str);
    }

    /**
     * 按名称全拼得出的排序值，升序即拼音顺序；关注的客户（attention）整体排在前面
     */
    public static Double changeNamToNumForWilling(boolean attention, String name) {
        // The uppercased pinyin is read as a base-37 fraction of at most 10 characters. Digits
        // count 1 to 10, letters 11 to 36, and any other character counts 0 but still takes its
        // place. "A" gives 11/37 ≈ 0.297 and "B" gives 12/37 ≈ 0.324, so values rise in
        // alphabetical order and stay below 1.
        String s = name == null ? "" : getPingYin(name).toUpperCase();
        double value = 0;
        double unit = 1;
        for (int i = 0; i < s.length() && i < 10; i++) {
            char c = s.charAt(i);
            unit /= 37;
            if (c >= '0' && c <= '9') {
                value += (c - '0' + 1) * unit;
            } else if (c >= 'A' && c <= 'Z') {
                value += (c - 'A' + 11) * unit;
            }
        }
        // Subtracting 1 puts every attention value in [-1, 0), below all other values, which lie
        // in [0, 1).
        return attention ? value - 1 : value;
    }

    /**
     * 意向等级的显示名：去掉括号里的说明，如 "O(订车)" 得 "O"
     */
    public static String changeWillingLevelToWillingDisplayName(String willingLevel) {
        if (willingLevel == null) {
            return "";
        }
        int p = willingLevel.indexOf('(');
        // Because of p > 0, a string that starts with '(' is kept whole; "H(7天内)" gives "H".
        return p > 0 ? willingLevel.substring(0, p) : willingLevel;
    }

    /**
     * 按客户状态显示 O、F 级：F 为战败；O 为订车（订车客户）、保有（保有客户）或成交
     */
    public static String changeWillingLevelToWillingDisplayName(String willingLevel, String status) {
        String level = changeWillingLevelToWillingDisplayName(willingLevel);
        if ("F".equals(level)) {
            return "战败";
        }
        if ("O".equals(level)) {
            // The full willingLevel is searched too, so "O(订车)" shows as 订车 whatever the status.
            if ("订车客户".equals(status) || willingLevel.contains("订车")) {
                return "订车";
            }
            return "保有客户".equals(status) ? "保有" : "成交";
        }
        return level;
    }

    /**
     * 提醒列表里的意向等级文字
     */
    public static String analyWillinglevel(String willingLevel) {
        // With status null, an O level shows as 订车 only when its text contains 订车; otherwise it
        // shows as 成交.
        return changeWillingLevelToWillingDisplayName(willingLevel, null);
    }
}
