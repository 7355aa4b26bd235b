/*
 * Turns short colour escape codes into opaque Android colour ints and hands out the list of those
 * codes. Each code is a backslash, then F or a, then one more character. getSymbols gives callers
 * the code list. getColor looks a code up in a string switch and builds its colour through
 * fromRGB, which fixes alpha at 255. The only state is the static list and the single INSTANCE,
 * neither of which the class writes to after loading, so no call order is needed.
 */
package com.sybenex.mplayer.model;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class is final and its constructor is private, so INSTANCE is the only object it creates.
 * Its lookup methods are instance methods, so callers reach them through ColorSymbol.INSTANCE.
 */
public final class ColorSymbol {
    /**
     * Static fields initialise in textual order, so INSTANCE is built while symbols is still null.
     * That is harmless only because the constructor is empty; a constructor that read symbols
     * would see null.
     */
    public static final ColorSymbol INSTANCE = new ColorSymbol();
    /**
     * In Java source each doubled backslash is one backslash at run time, so "\\F0" is the three
     * characters backslash, F, 0, and "\\F\\" ends in a single backslash. Arrays.asList gives a
     * fixed-size list backed by the array: set works, but add and remove throw
     * UnsupportedOperationException.
     */
    @NotNull
    private static final List<String> symbols = Arrays.asList(
            "\\F0", "\\F1", "\\F2", "\\F3", "\\F4", "\\F5", "\\F6", "\\F7", "\\F8", "\\F9",
            "\\FA", "\\FB", "\\FC", "\\FD", "\\FE", "\\FF", "\\FG", "\\FH", "\\FI", "\\FJ",
            "\\FK", "\\FL", "\\FM", "\\FN", "\\FO", "\\FP", "\\FQ", "\\FR", "\\FS", "\\FT",
            "\\FU", "\\FV", "\\FW", "\\FX", "\\FY", "\\FZ",
            "\\Fa", "\\Fb", "\\Fc", "\\Fd", "\\Fe", "\\Ff", "\\Fg", "\\Fh", "\\Fi", "\\Fj",
            "\\Fk", "\\Fl", "\\Fm", "\\Fn", "\\Fo", "\\Fp", "\\Fq", "\\Fr", "\\Fs", "\\Ft",
            "\\Fu", "\\Fv", "\\Fw", "\\Fx", "\\Fy", "\\Fz",
            "\\F:", "\\F;", "\\F<", "\\F=", "\\F>", "\\F?", "\\F@", "\\F[", "\\F\\", "\\F]", "\\F^", "\\F_", "\\F`", "\\F{", "\\F|", "\\F}", "\\F~",
            "\\a0", "\\a1", "\\a2", "\\a3", "\\a4", "\\a5", "\\a6", "\\a7", "\\a8", "\\a9",
            "\\aA", "\\aB", "\\aC", "\\aD", "\\aE", "\\aF", "\\aG", "\\aH", "\\aI", "\\aJ",
            "\\aK", "\\aL", "\\aM", "\\aN", "\\aO", "\\aP", "\\aQ", "\\aR", "\\aS", "\\aT",
            "\\aU", "\\aV", "\\aW", "\\aX", "\\aY", "\\aZ",
            "\\aa", "\\ab", "\\ac", "\\ad", "\\ae",
            "\\a:", "\\a;", "\\a<", "\\a=", "\\a>", "\\a?", "\\a@", "\\a[", "\\a\\", "\\a]", "\\a^", "\\a_", "\\a`"
    );

    /**
     * Kept private so that the class builds no object other than INSTANCE.
     */
    private ColorSymbol() {
    }


    /**
     * Color.argb packs the values as alpha<<24 | red<<16 | green<<8 | blue and does not
     * range-check them. Each component must therefore stay within 0..255 or its bits spill into
     * the next byte; every call in this class passes literals in that range.
     */
    private final int fromRGB(int r, int g, int b) {
        // Example: fromRGB(0, 0, 255) gives 0xFF0000FF, which as a signed Java int is -16776961,
        // because the alpha byte sets the sign bit.
        return Color.argb(255, r, g, b);
    }

    // Maps a colour escape symbol to an opaque colour; unknown symbols give null.
    @Nullable
    public final Integer getColor(@Nullable String symbol) {
        // The result is a boxed Integer so that null can mean "no colour". It stays null when
        // symbol is null or matches no case, and each matching case autoboxes the int from
        // fromRGB.
        Integer ret = null;
        // The null guard is needed because a switch on a null String throws NullPointerException.
        // A String switch matches with equals, so the match is exact and case-sensitive:
        // surrounding spaces, or a longer string that contains a code, give null.
        if(symbol != null) {switch (symbol) {
                // Case order has no effect on the result, and each label can appear only once,
                // since duplicate labels do not compile. Colours do repeat across codes, though:
                // "\\F>", "\\aA" and "\\Fk" are all white, and "\\Fq", "\\aG" and "\\F3" are all
                // pure red. Example: "\\FQ" goes to fromRGB(252, 227, 202), which gives
                // 0xFFFCE3CA.
                case "\\FQ":
                    ret = fromRGB(252, 227, 202);
                    break;
                case "\\F{":
                    ret = fromRGB(247, 102, 164);
                    break;
                case "\\F_":
                    ret = fromRGB(255, 128, 255);
                    break;
                case "\\Fd":
                    ret = fromRGB(99, 130, 165);
                    break;
                case "\\F|":
                    ret = fromRGB(255, 241, 181);
                    break;
                case "\\F=":
                    ret = fromRGB(255, 255, 0);
                    break;
                case "\\Fc":
                    ret = fromRGB(181, 81, 74);
                    break;
                case "\\Fb":
                    ret = fromRGB(0, 0, 164);
                    break;
                // White here is 255, 255, 255 with alpha 255, which is 0xFFFFFFFF, or -1 as a
                // signed int. A caller that treats -1 as an error value would misread this colour.
                case "\\F>":
                    ret = fromRGB(255, 255, 255);
                    break;
                case "\\aa":
                    ret = fromRGB(75, 126, 253);
                    break;
                case "\\Fx":
                    ret = fromRGB(119, 89, 212);
                    break;
                case "\\Fs":
                    ret = fromRGB(109, 164, 186);
                    break;
                case "\\Fg":
                    ret = fromRGB(157, 185, 206);
                    break;
                case "\\F`":
                    ret = fromRGB(169, 149, 117);
                    break;
                case "\\FH":
                    ret = fromRGB(255, 241, 181);
                    break;
                case "\\ad":
                    ret = fromRGB(76, 156, 255);
                    break;
                case "\\FD":
                    ret = fromRGB(144, 136, 255);
                    break;
                case "\\FL":
                    ret = fromRGB(40, 40, 40);
                    break;
                case "\\F<":
                    ret = fromRGB(240, 191, 240);
                    break;
                case "\\FM":
                    ret = fromRGB(186, 234, 226);
                    break;
                case "\\FZ":
                    ret = fromRGB(255, 102, 255);
                    break;
                case "\\FR":
                    ret = fromRGB(186, 160, 110);
                    break;
                case "\\aK":
                    ret = fromRGB(0, 140, 89);
                    break;
                case "\\FE":
                    ret = fromRGB(58, 170, 148);
                    break;
                case "\\F]":
                    ret = fromRGB(255, 122, 131);
                    break;
                case "\\aU":
                    ret = fromRGB(255, 239, 104);
                    break;
                case "\\F4":
                    ret = fromRGB(160, 32, 240);
                    break;
                case "\\Fp":
                    ret = fromRGB(170, 32, 254);
                    break;
                case "\\aA":
                    ret = fromRGB(255, 255, 255);
                    break;
                case "\\Ft":
                    ret = fromRGB(42, 90, 195);
                    break;
                case "\\FF":
                    ret = fromRGB(0, 191, 0);
                    break;
                case "\\aJ":
                    ret = fromRGB(120, 120, 120);
                    break;
                case "\\FV":
                    ret = fromRGB(161, 148, 209);
                    break;
                case "\\FO":
                    ret = fromRGB(224, 203, 255);
                    break;
                case "\\Fq":
                    ret = fromRGB(255, 0, 0);
                    break;
                case "\\Ff":
                    ret = fromRGB(247, 184, 84);
                    break;
                case "\\FK":
                    ret = fromRGB(202, 207, 189);
                    break;
                case "\\F6":
                    ret = fromRGB(165, 42, 42);
                    break;
                case "\\Fn":
                    ret = fromRGB(255, 255, 0);
                    break;
                case "\\Fy":
                    ret = fromRGB(255, 216, 79);
                    break;
                case "\\aP":
                    ret = fromRGB(129, 255, 81);
                    break;
                case "\\aI":
                    ret = fromRGB(109, 164, 186);
                    break;
                case "\\F;":
                    ret = fromRGB(192, 235, 180);
                    break;
                case "\\F9":
                    ret = fromRGB(120, 120, 120);
                    break;
                case "\\aV":
                    ret = fromRGB(178, 220, 97);
                    break;
                case "\\aQ":
                    ret = fromRGB(247, 102, 164);
                    break;
                case "\\F8":
                    ret = fromRGB(70, 70, 70);
                    break;
                case "\\FS":
                    ret = fromRGB(90, 164, 140);
                    break;
                case "\\Fh":
                    ret = fromRGB(31, 47, 63);
                    break;
                case "\\aB":
                    ret = fromRGB(127, 122, 127);
                    break;
                case "\\FB":
                    ret = fromRGB(41, 90, 191);
                    break;
                case "\\FA":
                    ret = fromRGB(191, 41, 62);
                    break;
                case "\\Fo":
                    ret = fromRGB(246, 156, 246);
                    break;
                case "\\aD":
                    ret = fromRGB(255, 255, 0);
                    break;
                case "\\Fv":
                    ret = fromRGB(0, 188, 0);
                    break;
                case "\\Fw":
                    ret = fromRGB(69, 69, 69);
                    break;
                case "\\FJ":
                    ret = fromRGB(205, 136, 112);
                    break;
                case "\\Fr":
                    ret = fromRGB(240, 124, 0);
                    break;
                case "\\FG":
                    ret = fromRGB(150, 150, 150);
                    break;
                case "\\aC":
                    ret = fromRGB(195, 164, 109);
                    break;
                case "\\Fl":
                    ret = fromRGB(127, 122, 127);
                    break;
                case "\\aN":
                    ret = fromRGB(119, 89, 212);
                    break;
                case "\\aS":
                    ret = fromRGB(191, 189, 189);
                    break;
                case "\\aF":
                    ret = fromRGB(170, 32, 254);
                    break;
                case "\\F}":
                    ret = fromRGB(191, 189, 189);
                    break;
                case "\\aR":
                    ret = fromRGB(255, 241, 181);
                    break;
                case "\\a>":
                    ret = fromRGB(31, 47, 63);
                    break;
                case "\\FX":
                    ret = fromRGB(183, 140, 183);
                    break;
                case "\\a@":
                    ret = fromRGB(28, 25, 24);
                    break;
                case "\\ae":
                    ret = fromRGB(255, 100, 0);
                    break;
                case "\\a8":
                    ret = fromRGB(0, 0, 164);
                    break;
                case "\\FY":
                    ret = fromRGB(206, 140, 140);
                    break;
                case "\\F:":
                    ret = fromRGB(191, 221, 255);
                    break;
                case "\\FU":
                    ret = fromRGB(111, 161, 179);
                    break;
                case "\\F2":
                    ret = fromRGB(0, 255, 0);
                    break;
                case "\\F1":
                    ret = fromRGB(0, 0, 255);
                    break;
                // Black gives 0xFF000000, not 0, because alpha is always set. A caller therefore
                // cannot test for 0 to find black or to find a missing code; only null signals no
                // match.
                case "\\F0":
                    ret = fromRGB(0, 0, 0);
                    break;
                // This label is backslash, F, backslash, matching the "\\F\\" entry in symbols.
                // Its colour, 175, 235, 235, is the same as that of "\\a2".
                case "\\F\\":
                    ret = fromRGB(175, 235, 235);
                    break;
                case "\\aW":
                    ret = fromRGB(9, 191, 52);
                    break;
                case "\\aH":
                    ret = fromRGB(240, 124, 0);
                    break;
                case "\\a2":
                    ret = fromRGB(175, 235, 235);
                    break;
                case "\\FN":
                    ret = fromRGB(206, 210, 255);
                    break;
                case "\\F[":
                    ret = fromRGB(32, 10, 105);
                    break;
                case "\\a=":
                    ret = fromRGB(157, 185, 206);
                    break;
                case "\\F7":
                    ret = fromRGB(190, 190, 190);
                    break;
                case "\\aO":
                    ret = fromRGB(255, 216, 79);
                    break;
                case "\\Fu":
                    ret = fromRGB(0, 140, 89);
                    break;
                case "\\aM":
                    ret = fromRGB(69, 69, 69);
                    break;
                case "\\Fz":
                    ret = fromRGB(129, 255, 81);
                    break;
                case "\\a7":
                    ret = fromRGB(122, 122, 255);
                    break;
                case "\\a]":
                    ret = fromRGB(237, 12, 21);
                    break;
                case "\\Fj":
                    ret = fromRGB(28, 25, 24);
                    break;
                case "\\a3":
                    ret = fromRGB(255, 122, 131);
                    break;
                case "\\aL":
                    ret = fromRGB(0, 188, 0);
                    break;
                case "\\FT":
                    ret = fromRGB(122, 166, 98);
                    break;
                case "\\aT":
                    ret = fromRGB(255, 247, 191);
                    break;
                case "\\ab":
                    ret = fromRGB(252, 202, 206);
                    break;
                case "\\aX":
                    ret = fromRGB(253, 190, 255);
                    break;
                case "\\Fm":
                    ret = fromRGB(195, 164, 109);
                    break;
                case "\\a?":
                    ret = fromRGB(244, 235, 92);
                    break;
                case "\\FI":
                    ret = fromRGB(152, 153, 166);
                    break;
                case "\\FW":
                    ret = fromRGB(185, 141, 196);
                    break;
                case "\\a<":
                    ret = fromRGB(247, 184, 84);
                    break;
                case "\\aG":
                    ret = fromRGB(255, 0, 0);
                    break;
                case "\\a0":
                    ret = fromRGB(255, 102, 255);
                    break;
                case "\\Fk":
                    ret = fromRGB(255, 255, 255);
                    break;
                // Matching is case-sensitive, so "\\Fa" and "\\FA" are separate codes. "\\Fa"
                // gives 122, 122, 255, while "\\FA" gives 191, 41, 62.
                case "\\Fa":
                    ret = fromRGB(122, 122, 255);
                    break;
                case "\\F^":
                    ret = fromRGB(164, 0, 0);
                    break;
                case "\\FP":
                    ret = fromRGB(252, 202, 206);
                    break;
                case "\\aZ":
                    ret = fromRGB(255, 71, 255);
                    break;
                case "\\aE":
                    ret = fromRGB(246, 156, 246);
                    break;
                case "\\Fi":
                    ret = fromRGB(244, 235, 92);
                    break;
                case "\\a6":
                    ret = fromRGB(169, 149, 117);
                    break;
                case "\\a:":
                    ret = fromRGB(99, 130, 165);
                    break;
                case "\\FC":
                    ret = fromRGB(255, 106, 145);
                    break;
                case "\\a1":
                    ret = fromRGB(32, 10, 105);
                    break;
                case "\\Fe":
                    ret = fromRGB(255, 180, 0);
                    break;
                case "\\a4":
                    ret = fromRGB(164, 0, 0);
                    break;
                case "\\a^":
                    ret = fromRGB(201, 247, 252);
                    break;
                case "\\F?":
                    ret = fromRGB(197, 195, 196);
                    break;
                case "\\a`":
                    ret = fromRGB(0, 198, 255);
                    break;
                // Like "\\F\\", this label ends in a single backslash at run time. Its colour,
                // 255, 127, 65, packs to 0xFFFF7F41.
                case "\\a\\":
                    ret = fromRGB(255, 127, 65);
                    break;
                case "\\a;":
                    ret = fromRGB(255, 180, 0);
                    break;
                case "\\aY":
                    ret = fromRGB(255, 150, 224);
                    break;
                case "\\F3":
                    ret = fromRGB(255, 0, 0);
                    break;
                case "\\F5":
                    ret = fromRGB(107, 10, 10);
                    break;
                case "\\F@":
                    ret = fromRGB(128, 128, 0);
                    break;
                case "\\F~":
                    ret = fromRGB(255, 247, 191);
                    break;
                case "\\a5":
                    ret = fromRGB(255, 128, 255);
                    break;
                case "\\a9":
                    ret = fromRGB(181, 81, 74);
                    break;
                case "\\a[":
                    ret = fromRGB(194, 89, 255);
                    break;
                case "\\a_":
                    ret = fromRGB(130, 219, 255);
                    break;
                case "\\ac":
                    ret = fromRGB(255, 241, 181);
                    break;
            }
        }

        // Callers that unbox this result straight into an int get a NullPointerException for null
        // or unknown codes, so they must check for null first.
        return ret;
    }

    /**
     * The same static list comes back on every call, so a set() made through it is seen by every
     * later caller. Nothing here checks that each listed code has a case in getColor. A caller
     * that walks this list and calls getColor on each entry must therefore handle a null result.
     */
    @NotNull
    public final List<String> getSymbols() {
        // No copy is made here. The list's fixed size is the only limit on changes through the
        // returned reference: add and remove throw, but set does not.
        return symbols;
    }
}
