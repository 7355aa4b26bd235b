/*
 * Maps game code strings to preference keys, video names and drawable or string resource ids, and
 * reports which games were launched recently. saveLastGameCode records a timestamp under a
 * per-game key through PreferenceUtil, and getActiveGameFlags reads those keys back to build an
 * eight-character bit string. The lookup methods switch on the exact, case-sensitive code, and the
 * video and card lookups give each test code the same result as its live game.
 */
package com.sybenex.mplayer.common;

import android.text.format.DateUtils;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;

import org.jetbrains.annotations.NotNull;

public final class GameCodeHelper {
    public static final GameCodeHelper INSTANCE = new GameCodeHelper();

    private GameCodeHelper() {
    }

    // Eight binary digits, one bit per game played within the last 30 days
    @NotNull
    public final String getActiveGameFlags() {
        long now = System.currentTimeMillis();

        // These keys match what saveLastGameCode writes, where a bnsrtest launch is stored under
        // bnsr, so live and test BnS share one bit.
        long lastLin = PreferenceUtil.getLastTimestamp("lin");
        long lastLinTest = PreferenceUtil.getLastTimestamp("lintest");
        long lastLin2 = PreferenceUtil.getLastTimestamp("lin2");
        long lastLin2Test = PreferenceUtil.getLastTimestamp("lin2test");
        long lastBns = PreferenceUtil.getLastTimestamp("bnsr");
        long lastBnsSecondRead = PreferenceUtil.getLastTimestamp("bnsr");
        long lastTl = PreferenceUtil.getLastTimestamp("tl");
        // Thirty days is 2,592,000,000 ms; DAY_IN_MILLIS is a long, so the product does not
        // overflow int.
        final long TTL = 30 * DateUtils.DAY_IN_MILLIS;

        // Bit layout: lin 0x01, lin2 0x02, bnsr 0x04, tl 0x08, lin2test 0x40, lintest 0x80; 0x10
        // and 0x20 are never set, so the largest possible value is 0xCF.
        int groupCode = 0;
        if (now - lastLin < TTL) {
            groupCode |= 0x01;
        }
        if (now - lastLinTest < TTL) {
            groupCode |= 0x80;
        }
        if (now - lastLin2 < TTL) {
            groupCode |= 0x02;
        }
        if (now - lastLin2Test < TTL) {
            groupCode |= 0x40;
        }
        if (now - lastBns < TTL) {
            groupCode |= 0x04;
        }
        if (now - lastBnsSecondRead < TTL) {
            groupCode |= 0x04;
        }
        if (now - lastTl < TTL) {
            groupCode |= 0x08;
        }

        String code = Integer.toBinaryString(groupCode);
        // Left-pads to eight characters; the value never exceeds 0xCF, so the binary string has at
        // most eight digits and substring never gets a negative index. Example: lin and tl recent
        // gives 9, "1001", then "00001001".
        return "00000000".substring(code.length()) + code;
    }

    public final void saveLastGameCode(@NotNull String gameCode) {
        String preferenceKey;
        // Lowercases first, so "LIN" and "lin" share a key; bnsrtest is the one code stored under
        // a different key (bnsr), and unknown codes are stored under their lowercased text.
        switch (gameCode.toLowerCase()) {
            case "lin":
                preferenceKey = "lin";
                break;
            case "lintest":
                preferenceKey = "lintest";
                break;
            case "lin2":
                preferenceKey = "lin2";
                break;
            case "lin2test":
                preferenceKey = "lin2test";
                break;
            case "aion":
                preferenceKey = "aion";
                break;
            case "bnsr":
                preferenceKey = "bnsr";
                break;
            case "bnsrtest":
                preferenceKey = "bnsr";
                break;
            default:
                preferenceKey = gameCode.toLowerCase();
                break;
        }
        PreferenceUtil.putLastTimestamp(preferenceKey);
    }

    /**
     * Matches exact, case-sensitive codes, unlike saveLastGameCode; test codes share their live
     * game's video, and tl or any other code gets the default name.
     */
    @NotNull
    public final String getHorizontalVideoName(@NotNull String gameCode) {
        switch (gameCode) {
            case "lin":
            case "lintest":
                return "video_lin_horizontal";
            case "lin2":
            case "lin2test":
                return "video_lin2_horizontal";
            case "bnsr":
            case "bnsrtest":
                return "video_bns_horizontal";
            default:
                return "video_default_horizontal";
        }
    }

    /**
     * Same grouping as getHorizontalVideoName, returning the vertical variant.
     */
    @NotNull
    public final String getVerticalVideoName(@NotNull String gameCode) {
        switch (gameCode) {
            case "lin":
            case "lintest":
                return "video_lin_vertical";
            case "lin2":
            case "lin2test":
                return "video_lin2_vertical";
            case "bnsr":
            case "bnsrtest":
                return "video_bns_vertical";
            default:
                return "video_default_vertical";
        }
    }

    /**
     * Unlike the dimmed variant, unknown codes get 0, which is never a valid Android resource id,
     * so callers need to check it before use.
     */
    public final int getLogoCardRes(@NotNull String gameCode) {
        switch (gameCode) {
            case "lin":
            case "lintest":
                return R.drawable.img_lineage_logo_card;
            case "lin2":
            case "lin2test":
                return R.drawable.img_lineage_2_logo_card;
            case "bnsr":
            case "bnsrtest":
                return R.drawable.img_bns_logo_card;
            case "tl":
                return R.drawable.img_tl_logo_card;
            default:
                return 0;
        }
    }

    /**
     * Every code gets a drawable here; anything unlisted falls back to the default dimmed card.
     */
    public final int getDimmedCardRes(@NotNull String gameCode) {
        switch (gameCode) {
            case "lin":
            case "lintest":
                return R.drawable.img_game_lineage_card_dimmed;
            case "lin2":
            case "lin2test":
                return R.drawable.img_game_lineage_2_card_dimmed;
            case "bnsr":
            case "bnsrtest":
                return R.drawable.img_game_bns_card_dimmed;
            case "tl":
                return R.drawable.img_game_tl_card_dimmed;
            default:
                return R.drawable.img_game_default_card_dimmed;
        }
    }

    /**
     * All three test codes share one test-server label, lin2 and bnsr have their own, and lin, tl
     * and unknown codes fall to the generic live label.
     */
    public final int getServerNameRes(@NotNull String gameCode) {
        switch (gameCode) {
            case "lintest":
            case "lin2test":
            case "bnsrtest":
                return R.string.word_server_test;
            case "lin2":
                return R.string.word_server_live_lin2;
            case "bnsr":
                return R.string.word_server_frontier;
            default:
                return R.string.word_server_live;
        }
    }
}
