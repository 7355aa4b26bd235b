/*
 * Mirrors generated Android resource ids as constants in two nested holders. ViewIds copies R.id
 * values and LayoutIds copies R.layout values, so virtual keyboard code can refer to them through
 * this class. Each constant copies the generated field of the same name.
 */
package com.sybenex.mplayer.virtualkeyboard;

import com.sybenex.mplayer.R;

public final class ResourceIds {

    public static final class ViewIds {
        public static final int layout_key = R.id.layout_key;
        /**
         * The twelve layout_keyboard ids are declared row by row, alternating c1 and c2, while
         * KeyGridSlot lists every C1 slot before any C2 slot. Declaration order therefore cannot
         * pair the two sets; pair them by name instead.
         */
        public static final int layout_keyboard_c1r1 = R.id.layout_keyboard_c1r1;
        public static final int layout_keyboard_c2r1 = R.id.layout_keyboard_c2r1;
        public static final int layout_keyboard_c1r2 = R.id.layout_keyboard_c1r2;
        public static final int layout_keyboard_c2r2 = R.id.layout_keyboard_c2r2;
        public static final int layout_keyboard_c1r3 = R.id.layout_keyboard_c1r3;
        public static final int layout_keyboard_c2r3 = R.id.layout_keyboard_c2r3;
        public static final int layout_keyboard_c1r4 = R.id.layout_keyboard_c1r4;
        public static final int layout_keyboard_c2r4 = R.id.layout_keyboard_c2r4;
        public static final int layout_keyboard_c1r5 = R.id.layout_keyboard_c1r5;
        public static final int layout_keyboard_c2r5 = R.id.layout_keyboard_c2r5;
        public static final int layout_keyboard_c1r6 = R.id.layout_keyboard_c1r6;
        public static final int layout_keyboard_c2r6 = R.id.layout_keyboard_c2r6;
        public static final int txt_key_name = R.id.txt_key_name;
        public static final int txt_key_name_sub = R.id.txt_key_name_sub;
        public static final int img_key_name = R.id.img_key_name;
        public static final int layout_key_name = R.id.layout_key_name;
        public static final int layout_key_card = R.id.layout_key_card;
    }

    public static final class LayoutIds {
        public static final int layout_key = R.layout.layout_key;
        public static final int layout_virtual_keyboard = R.layout.layout_virtual_keyboard;
        public static final int layout_empty = R.layout.layout_empty;
    }
}
