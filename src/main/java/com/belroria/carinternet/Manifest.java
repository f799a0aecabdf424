/*
 * Holds the name of the app's custom push-receive permission as a string constant.
 */
package com.belroria.carinternet;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.belroria.carinternet.permission.MIPUSH_RECEIVE";
    }
}
