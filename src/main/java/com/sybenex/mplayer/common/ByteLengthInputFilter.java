/*
 * Android InputFilter that caps a field by the byte length of its text in the given charset:
 * filter builds the text the edit would produce, then accepts, trims or rejects the inserted
 * characters.
 */
package com.sybenex.mplayer.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class ByteLengthInputFilter implements InputFilter {

    protected int maxBytes;

    private String charsetName;

    public ByteLengthInputFilter(int maxBytes, String encoding) {
        this.maxBytes = maxBytes;
        this.charsetName = encoding;
    }

    private int byteLength(String str) {
        try {
            return str.getBytes(charsetName).length;
        } catch (UnsupportedEncodingException error) {
            return 0;
        }
    }

    protected  int remainingBytes(String str) {
        return maxBytes - (byteLength(str) - str.length());
    }

    // Limits the input so that the resulting text stays within the byte budget.
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destText = new String();
        destText += dest.subSequence(0, dstart);
        destText += source.subSequence(start, end);
        destText += dest.subSequence(dend, dest.length());
        // Example with UTF-8 and maxBytes 10: typing "가나다" after "ab" gives 11 bytes over 5 chars,
        // so remainingBytes is 4, less the 2 kept characters, leaving 2, and only "가나" is
        // inserted.
        int newLen = remainingBytes(destText) - (dest.length() - (dend - dstart));
        if (newLen <= 0) {
            return "";
        } else if (newLen >= end - start) {
            return null;
        } else {
            return source.subSequence(start, start + newLen);
        }
    }

}
