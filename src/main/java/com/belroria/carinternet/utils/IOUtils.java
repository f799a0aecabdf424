package com.belroria.carinternet.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流的读取
 */
public class IOUtils {

    /**
     * 读完整个流(不关闭流)
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 按UTF-8读完整个流
     */
    public static String toString(InputStream in) throws IOException {
        return new String(toByteArray(in), "UTF-8");
    }
}
