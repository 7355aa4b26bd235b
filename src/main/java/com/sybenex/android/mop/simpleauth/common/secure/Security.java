/*
 * String-in, String-out encryption contract; AES implements it with Base64 ciphertext.
 */
package com.sybenex.android.mop.simpleauth.common.secure;

public interface Security {
    String encrypt(String source);

    String decrypt(String source);
}
