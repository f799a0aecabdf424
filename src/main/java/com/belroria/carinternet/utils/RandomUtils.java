/*
 * Random-number helpers that give bounded ints, ints in two fixed ranges, and a float rounded to
 * one decimal.
 */
package com.belroria.carinternet.utils;

import java.util.Random;

/**
 * 产生随机数的工具类
 */
public class RandomUtils {
    /**
     * 产生一个随机对的随机数
     */
    public static int getInt(int i) {
        Random rand = new Random();
        // nextInt(i) returns a value from 0 to i-1 and throws IllegalArgumentException when i is
        // zero or negative.
        return rand.nextInt(i);
    }

    public static int getRandomInt(int center) {
        // 返回71到120之间的随机int
        return (int) (Math.random() * (50)) + 71;
    }

    public static int getRandomInt1(int center) {
        // 返回301到350之间的随机int
        return (int) (Math.random() * (50)) + 301;
    }


    public static float getRandomFloat(int i) {
        Random rand = new Random();
        float result = rand.nextFloat() * i;
        // Rounds to one decimal: with i = 10 and a draw of 0.537, 5.37 becomes 54/10 = 5.4. The
        // result can reach i itself, since 9.96 rounds to 10.0.
        result = (float) Math.round(result * 10) / 10;
        return result;
    }
}
