/*
 * Knuth-Morris-Pratt search. computeFailure records, for each needle prefix, the longest proper
 * prefix that is also a suffix. indexOf uses that table to return the first match position, or -1,
 * without re-scanning haystack bytes.
 */
package com.sybenex.yetisdk.util;

public class KmpSearch {

    public static int indexOf(byte[] haystack, byte[] needle) {
        int[] fail = computeFailure(needle);
        int j = 0;
        for (int i = 0; i < haystack.length; i++) {
            while (j > 0 && needle[j] != haystack[i]) {
                j = fail[j - 1];
            }
            if (needle[j] == haystack[i]) {
                j++;
            }
            if (j == needle.length) {
                return i - needle.length + 1;
            }
        }
        return -1;
    }

    private static int[] computeFailure(byte[] needle) {
        int[] fi = new int[needle.length];
        int j = 0;
        for (int i = 1; i < needle.length; i++) {
            while (j > 0 && needle[j] != needle[i]) {
                j = fi[j - 1];
            }
            if (needle[j] == needle[i]) {
                j++;
            }
            // For needle {1, 2, 1, 2} this yields {0, 0, 1, 2}.
            fi[i] = j;
        }
        return fi;
    }
}
