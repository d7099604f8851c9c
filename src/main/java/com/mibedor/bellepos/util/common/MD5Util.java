package com.mibedor.bellepos.util.common;

import android.content.Context;
import android.icu.text.Transliterator;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String md5(String string) {
        return MD5Encode(string, "UTF-8");
    }

    /**
     * Lower-case hex MD5 of the string's bytes in the given charset.
     */
    public static String MD5Encode(String origin, String charsetname) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetname));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the device language is Chinese for Taiwan.
     */
    public static boolean isTW(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "TW".equalsIgnoreCase(locale.getCountry());
    }

    /**
     * Simplified to traditional Chinese; null stays null.
     */
    public static String JChineseConvertor(String simplified) {
        if (simplified == null) {
            return null;
        }
        return Transliterator.getInstance("Hans-Hant").transliterate(simplified);
    }
}
