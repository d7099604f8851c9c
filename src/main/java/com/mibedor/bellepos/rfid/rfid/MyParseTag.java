/*
 * Turns a 32-hex-digit EPC into a decimal batch number. hex2Binary widens it to a 128-bit binary
 * string, and parseData reads bits 14 to 57 as one unsigned number that fillZero pads to 13
 * digits. parseRfidData adds four raw hex characters from the input, and any other input length
 * gives an empty string.
 */
package com.mibedor.bellepos.rfid.rfid;

import android.text.TextUtils;

import java.math.BigInteger;

/**
 * RFID电子标签解析实现类
 * 1.目前仓库盘点需要
 */
public class MyParseTag implements IParseTag {

	@Override
	public String parseData(String data) {

        String binStr = "";
        String newCard = "";
        if (data != null && data.length() > 0) {
            binStr = hex2Binary(data);
            // hex2Binary returns either "" or exactly 128 bits, so this check only rejects input
            // of the wrong length.
            if (TextUtils.isEmpty(binStr) || binStr.length() < TWO_LIMIT) {
                return "";
            }
            // Takes the 44 bits at indexes 14 to 57; for an all-zero EPC that value is 0, which
            // fillZero turns into "0000000000000".
            newCard = binStr.substring(16 - 2, 58);
            BigInteger bi = new BigInteger(newCard, 2);
            newCard = bi.toString();
        }
        return fillZero(newCard);
	}

    @Override
    public String parseRfidData(String data) {
        String binStr = "";
        String newCard = "";
        if (data != null && data.length() > 0) {
            binStr = hex2Binary(data);
            if (TextUtils.isEmpty(binStr) || binStr.length() != RFID_TWO_LIMIT) {
                return "";
            }
            newCard = binStr.substring(16 - 2, 58);
            // Indexes the input with spaces removed, matching what hex2Binary parsed.
            String last4Code = data.replace(" ", "").trim().substring(24, 28);
            BigInteger bi = new BigInteger(newCard, 2);
            newCard = bi.toString();
            // With hex characters 24 to 27 reading ABCD and all others zero, the result is
            // "0000000000000ABCD".
            newCard = fillZero(newCard) + last4Code;
        }

        return newCard;
    }

    private static String hex2Binary(String hex) {
        String bString = "";
        if (hex == null || hex.length() < 0) {
            return bString;
        }
        String tmp = hex.replace(" ", "");
        tmp = tmp.trim();
        // A non-hex character makes BigInteger throw NumberFormatException rather than return "".
        if (tmp.length() != SIXTEEN_LIMIT) {
            return bString;
        }
        BigInteger bigint = new BigInteger(tmp, 16);
        bString = bigint.toString(2);
        StringBuilder snew = new StringBuilder(bString);
        // toString(2) drops leading zeros, so they are put back to keep every bit at a fixed
        // position in 128.
        int fillSize = RFID_TWO_LIMIT - snew.length();
        for (int i = 1; i <= fillSize; i++) {
            snew.insert(0, "0");
        }
        return snew.toString();
    }

    private static String fillZero(String str) {
        // An empty string stays empty, and values of 13 or more digits pass unchanged; 44 bits can
        // reach 14 digits.
        if (!TextUtils.isEmpty(str) && str.length() < 13) {
            int fillSize = 13 - str.length();
            StringBuilder snew = new StringBuilder(str);
            for (int i = 1; i <= fillSize; i++) {
                snew.insert(0, "0");
            }
            str = snew.toString();
        }
        return str;
    }

}
