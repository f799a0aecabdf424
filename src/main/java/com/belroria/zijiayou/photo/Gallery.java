/*
 * Holds one image's storage path together with whether the user has selected it.
 */
package com.belroria.zijiayou.photo;

public class Gallery {
    public String sdcardPath;
    public boolean isSeleted = false; //是否选中了
}
