package com.sybenex.mplayer.ui.activity;

public final class StreamingActivityEnumMap {
    // Maps each screen mode's ordinal to its switch case number
    public static final int[] SCREEN_MODE_SWITCH_MAP = new int[StreamingActivity.ScreenMode.values().length];

    static {
        // Modes not listed here keep the default 0.
        SCREEN_MODE_SWITCH_MAP[StreamingActivity.ScreenMode.NORMAL.ordinal()] = 1;
        SCREEN_MODE_SWITCH_MAP[StreamingActivity.ScreenMode.EXPANDED_STOP.ordinal()] = 2;
    }
}
