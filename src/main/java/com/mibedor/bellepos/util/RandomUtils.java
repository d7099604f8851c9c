/*
 * Builds random strings of a requested length by picking each character from a fixed alphabet,
 * using one shared java.util.Random; it also returns random UUIDs with the dashes removed.
 */
package com.mibedor.bellepos.util;

import java.util.Random;
import java.util.UUID;

public class RandomUtils {

    private static final String NUMBERS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String CAPITAL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * One generator serves every method; java.util.Random may be used from several threads.
     */
    private static final Random random = new Random();

    public static String getRandomNumbersAndLetters(int length) {
        return getRandom(NUMBERS + LETTERS, length);
    }

    public static String getRandomNumbersAndCapitalLetters(int length) {
        return getRandom(NUMBERS + CAPITAL_LETTERS, length);
    }

    public static String getRandomNumbers(int length) {
        return getRandom(NUMBERS, length);
    }

    public static String getRandomLetters(int length) {
        return getRandom(LETTERS, length);
    }

    /**
     * A random UUID without its dashes (32 hex digits).
     */
    public static String getCreateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String getRandom(String source, int length) {
        // Each character is drawn independently and repeats are allowed, so length 4 from digits
        // could give "0707". Length 0 gives "", and a negative length makes the StringBuilder
        // constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(source.charAt(random.nextInt(source.length())));
        }
        return builder.toString();
    }
}
