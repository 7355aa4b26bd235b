/*
 * Contract for byte-array ciphers such as Rc4Cipher. Implementations may keep keystream state
 * between calls.
 */
package com.sybenex.yetisdk.crypto;

public interface StreamCipher {
    /**
     * 암호화 합니다.
     *
     * @param input Input
     * @return 암호화 된 결과
     */
    byte[] encrypt(byte[] input);

    /**
     * 복호화 합니다. 보통은 {@see encrypt} 함수를 다시 부릅니다.
     *
     * @param input Input
     * @return 복호화 된 결과
     */
    byte[] decrypt(byte[] input);
}
