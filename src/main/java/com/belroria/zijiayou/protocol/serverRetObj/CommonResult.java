/*
 * Holds a server response's integer result code and message, and prints both.
 */
package com.belroria.zijiayou.protocol.serverRetObj;

public class CommonResult {
    public int result;
    public String msg;

    @Override
    public String toString() {
        return "CommonResult{" +
                "result=" + result +
                ", msg=" + msg +
                '}';
    }
}
