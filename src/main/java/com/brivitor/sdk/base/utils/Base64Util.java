/*
 * Encodes bytes as standard-alphabet Base64, three input bytes to four characters, padding the
 * tail with = and inserting a space after every 60 output characters.
 */
package com.brivitor.sdk.base.utils;

public final class Base64Util {
    private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
        .toCharArray();

    public static String encode(byte[] data) {
        final int length = data.length;
        // 每输出15组（60个字符）后追加一个空格，countEnter用于计数
        int countEnter = 0;
        int len = length * 3 / 2;
        final StringBuffer out = new StringBuffer(len);
        int i = 0;
        int tmp;
        while (i <= length - 3) { // 这里-3代表最后一组字符和3个字符一组循环
            // Packs three bytes into 24 bits and emits four 6-bit indices. Example: 0x4D 0x61 0x6E
            // give 0x4D616E, whose indices 19, 22, 5 and 46 map to TWFu.
            tmp = (data[i] & 0xFF) << 16 | (data[i + 1] & 0xFF) << 8 | (data[i + 2] & 0xFF);
            out.append(legalChars[tmp >> 18 & 0x3f]);
            out.append(legalChars[tmp >> 12 & 0x3f]);
            out.append(legalChars[tmp >> 6 & 0x3f]);
            out.append(legalChars[tmp & 0x3f]);
            i += 3;
            // countEnter is 14 before the 15th group's increment, so a space follows every 60th
            // character, even at the end: 45 input bytes yield 60 characters plus a space.
            if (countEnter++ >= 14) {
                out.append(" ");
                countEnter = 0;
            }
        }
        // Two leftover bytes give three characters and one =, one leftover gives two and ==; with
        // 5 bytes the loop stops at i = 3 and this branch finishes 8 characters. Empty input
        // returns an empty string.
        if (i == length - 2) { // 最后一组字符有2个字符
            tmp = (data[i] & 0xFF) << 16 | (data[i + 1] & 0xFF) << 8;
            out.append(legalChars[tmp >> 18 & 0x3f]);
            out.append(legalChars[tmp >> 12 & 0x3f]);
            out.append(legalChars[tmp >> 6 & 0x3f]);
            out.append("=");
        } else if (i == length - 1) { // 最后一组字符有1个字符
            tmp = (data[i] & 0xFF) << 16;
            out.append(legalChars[tmp >> 18 & 0x3f]);
            out.append(legalChars[tmp >> 12 & 0x3f]);
            out.append("==");
        }
        return out.toString();
    }
}
