package com.belroria.carinternet.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音首字母：GB2312一级汉字按拼音排序，用各字母起始的区位码查出首字母；
 * 二级汉字不按拼音排序，车名里常见的几个单独列出。英文、数字等原样保留。
 */
public class CharacterParser {
    /*各首字母在GB2312中起始的区位码，最后一个是一级汉字的结束*/
    private static final int[] SEC_POS_VALUE = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] FIRST_LETTER = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /*不在一级汉字里的车名用字*/
    private static final Map<Character, Character> EXTRA = new HashMap<Character, Character>();

    static {
        EXTRA.put('讴', 'o');
        EXTRA.put('骐', 'q');
        EXTRA.put('麒', 'q');
        EXTRA.put('祺', 'q');
        EXTRA.put('骊', 'l');
        EXTRA.put('璐', 'l');
        EXTRA.put('玥', 'y');
        EXTRA.put('睿', 'r');
    }

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 一个汉字的拼音首字母(小写)；查不到时返回0
     */
    private char firstLetter(char c) {
        Character extra = EXTRA.get(c);
        if (extra != null) {
            return extra;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length != 2) {
            return 0;
        }
        int secPos = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        for (int i = 0; i < FIRST_LETTER.length; i++) {
            if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1]) {
                return FIRST_LETTER[i];
            }
        }
        return 0;
    }

    /**
     * 把字符串中的汉字换成拼音首字母，如“宝马X5”得到“bmX5”；空串返回空串
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            if (c < 128) {
                buffer.append(c);
                continue;
            }
            char letter = firstLetter(c);
            buffer.append(letter != 0 ? letter : c);
        }
        return buffer.toString();
    }
}
