/*
 * Twelve constants, C1R1 through C2R6, naming slots of the key grid.
 */
package com.sybenex.mplayer.virtualkeyboard;

public enum KeyGridSlot {
    C1R1,
    C1R2,
    C1R3,
    C1R4,
    C1R5,
    C1R6,
    C2R1,
    C2R2,
    C2R3,
    C2R4,
    C2R5,
    C2R6,
}
