/*
 * Four shared int constants; all lie between 30 and 255.
 */
package com.belroria.carinternet.constant;

public class Define {

    public static final int TRANSPARENT = 30;

    public static final int ENABLEDALPHA = 255;

    public static final int NOTENABLEDALPHA = 71;

    public static final int PRESSALPHA = 76;

}
