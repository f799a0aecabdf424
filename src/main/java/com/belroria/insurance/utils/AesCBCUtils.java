/*
 * Symmetric text encryption pair: encrypt runs AES in CBC mode with PKCS5 padding and then
 * Base64-encodes the cipher bytes, and decrypt undoes the same steps in reverse order. Both
 * methods build the key and IV from the same two constants, so only text produced by encrypt with
 * these constants decrypts correctly.
 */
package com.belroria.insurance.utils;

import com.belroria.insuranceclaims.utils.Base64Util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 先进行AES加密,再进行Base64加密
 * Base64解码之后，再进行AES解密
 */
public class AesCBCUtils {

    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "0000000000000000";

    /**
     * Returns null instead of throwing when any step fails; text-to-byte conversion uses the
     * platform default charset on both sides.
     */
    public static String encrypt(String content){
        SecretKeySpec skey = new SecretKeySpec(KEY.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        String encodeSrt = null;
        try{
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,skey,iv);
            byte [] encoded = cipher.doFinal(content.getBytes());
            //进行Base64编码
            encodeSrt = new String(Base64Util.encode(encoded));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return encodeSrt;
    }

    public static String decrypt(String content){
        SecretKeySpec skey = new SecretKeySpec(KEY.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        String deCodeSrc = null;
        try{
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,skey,iv);
            // Base64 must be undone before doFinal, because the cipher expects the raw encrypted
            // bytes.
            byte[] contentByte = Base64Util.decode(content);
            byte[] decrypted = cipher.doFinal(contentByte);
            deCodeSrc = new String(decrypted);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return deCodeSrc;
    }

}
