// Stand-in for JosaFormatter's KoreanUtils (github b1uec0in/JosaFormatter, served only by
// JitPack): String.format that then fits each Korean particle written right after an argument to
// that argument's last syllable (은/는, 이/가, 을/를, 과/와, 으로/로, ...).
package com.github.b1uec0in.josaformatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KoreanUtils {
    private static final Pattern SPEC = Pattern.compile("%(\\d+\\$)?[-#+ 0,(<]*\\d*(\\.\\d+)?[a-zA-Z%]");
    /** Pairs of {after a final consonant, after a vowel}; the longer forms first. */
    private static final String[][] PARTICLES = {{"이나", "나"}, {"이랑", "랑"}, {"으로", "로"},
            {"은", "는"}, {"이", "가"}, {"을", "를"}, {"과", "와"}};

    public static String format(String format, Object... args) {
        Matcher m = SPEC.matcher(format);
        StringBuilder out = new StringBuilder();
        int last = 0, next = 0;
        String previous = null;
        while (m.find()) {
            out.append(fit(previous, format.substring(last, m.start())));
            String spec = m.group();
            boolean takesArg = !spec.endsWith("%") && !spec.endsWith("n");
            previous = spec.contains("$") ? String.format(spec, args) : takesArg ? String.format(spec, args[next++]) : String.format(spec);
            out.append(previous);
            last = m.end();
        }
        return out.append(fit(previous, format.substring(last))).toString();
    }

    private static String fit(String word, String text) {
        if (word == null || word.isEmpty()) return text;
        char c = word.charAt(word.length() - 1);
        if (c < 0xAC00 || c > 0xD7A3) return text;
        int finalConsonant = (c - 0xAC00) % 28;
        for (String[] pair : PARTICLES) {
            for (String form : pair) {
                if (text.startsWith(form)) {
                    // 으로 follows a vowel or a final ㄹ (8) as 로.
                    boolean closed = finalConsonant != 0 && !(pair[0].equals("으로") && finalConsonant == 8);
                    return (closed ? pair[0] : pair[1]) + text.substring(form.length());
                }
            }
        }
        return text;
    }
}
