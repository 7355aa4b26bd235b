/*
 * Maps short lowercase codes to region constants and back: toString returns the code, and get
 * turns a code into a constant.
 */
package com.sybenex.mplayer.model;

public enum Region
{
    NCS("ncs"),
    ASM("asm"),
    NONE("none");

    private final String value;

    Region(String value)
    {
        this.value = value;
    }

    /**
     * Matching is exact and case sensitive, so "NCS" returns NONE, and "none" also returns NONE
     * through the fallback. A null argument throws NullPointerException from the string switch.
     * For each constant r, get(r.toString()) returns r.
     */
    public static Region get(String img)
    {
        switch (img)
        {
            case "ncs":
                return NCS;
            case "asm":
                return ASM;
        }
        return NONE;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
