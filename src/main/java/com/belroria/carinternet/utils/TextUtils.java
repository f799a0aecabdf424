package com.belroria.carinternet.utils;

/**
 * 文字整理(用于TextView显示)
 */
public class TextUtils {

    /**
     * 全角转半角：全角空格变为半角空格，其他全角字符减去65248
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 中文括号、叹号、冒号换成英文的，去掉『』，并去掉首尾空白
     */
    public static String StringFilter(String str) {
        if (str == null) {
            return null;
        }
        str = str.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":");
        return str.replaceAll("[『』]", "").trim();
    }
}
