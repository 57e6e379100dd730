package app.text;

public class StringUtils {

    /**
     * 创建 StringBuilder 并使用新字符串初始化
     * @param initStr 字符串
     * @return StringBuilder
     */
    public static StringBuilder builderOf(String initStr) {
        return new StringBuilder().append(initStr);
    }

    /**
     * 连接两个字符串，结果不使用
     * @param str1 字符串
     * @param str2 字符串
     */
    public static void concatText(String str1, String str2) {
        String str = str1 + str2;
    }

    /**
     * 字符串连接布尔值，结果不使用
     * @param text 字符串
     * @param boolVal 布尔值
     */
    public static void concatFlag(String text, boolean boolVal) {
        String str = text + boolVal;
    }
}
