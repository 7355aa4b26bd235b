// Stand-in for JosaFormatter's KoreanUtils (com.github.b1uec0in.josaformatter), which no registry
// here serves: String.format, then each josa pair written as "이(가)", "은(는)", "을(를)",
// "과(와)" or "(으)로" after an argument takes the form that the word before it needs.
package com.github.b1uec0in.josaformatter;

public final class KoreanUtils {
    private static final String[][] PAIRS = {
            {"이(가)", "이", "가"}, {"은(는)", "은", "는"}, {"을(를)", "을", "를"},
            {"과(와)", "과", "와"}, {"(으)로", "으로", "로"}};

    private KoreanUtils() {
    }

    public static String format(String format, Object... args) {
        StringBuilder out = new StringBuilder(String.format(format, args));
        for (String[] pair : PAIRS) {
            for (int at = out.indexOf(pair[0]); at >= 0; at = out.indexOf(pair[0], at)) {
                boolean batchim = at > 0 && hasBatchim(out.charAt(at - 1), pair[0].equals("(으)로"));
                out.replace(at, at + pair[0].length(), batchim ? pair[1] : pair[2]);
            }
        }
        return out.toString();
    }

    /** Whether a Hangul syllable ends in a consonant; for "로", a final ㄹ counts as none. */
    private static boolean hasBatchim(char c, boolean ro) {
        // Non-Hangul counts as no final consonant here, so "3" takes "를"; the library reads digits
        // by sound ("삼을").
        if (c < 0xAC00 || c > 0xD7A3) {
            return false;
        }
        int jong = (c - 0xAC00) % 28;
        return jong != 0 && !(ro && jong == 8);
    }
}
