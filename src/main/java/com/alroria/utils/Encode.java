/*
 * Hashes strings with MessageDigest and formats each digest byte as two lowercase hex digits.
 */
package com.alroria.utils;

import java.security.MessageDigest;

public class Encode {
    /**
     * MD5加密，返回32位小写十六进制
     */
    public static String Md5(String str) {
        return getEncode("MD5", str);
    }

    /**
     * 按指定算法摘要，返回小写十六进制
     */
    public static String getEncode(String algorithm, String str) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0 to 255; %02x pads single digits,
                // so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
