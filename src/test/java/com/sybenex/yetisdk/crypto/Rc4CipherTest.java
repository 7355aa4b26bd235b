/*
 * Checks Rc4Cipher against a fixed expected ciphertext for the ASCII key and text, that one
 * instance keeps a single keystream across encrypt calls, and that decrypt with a fresh instance
 * undoes it.
 */
package com.sybenex.yetisdk.crypto;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Rc4CipherTest {
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void encryptsWithTheRc4KeystreamOneStreamAcrossCalls() {
        byte[] expected = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        assertArrayEquals(expected, new Rc4Cipher(ascii("Key")).encrypt(ascii("Plaintext")));

        // The gateway keeps one keystream per direction: a packet cut in two encrypts the same.
        Rc4Cipher split = new Rc4Cipher(ascii("Key"));
        // The second call continues the keystream where the first stopped, so 5 plus 4 bytes match
        // the 9 from one call.
        byte[] head = split.encrypt(ascii("Plain"));
        byte[] tail = split.encrypt(ascii("text"));
        byte[] joined = new byte[9];
        System.arraycopy(head, 0, joined, 0, 5);
        System.arraycopy(tail, 0, joined, 5, 4);
        assertArrayEquals(expected, joined);

        assertArrayEquals(ascii("Plaintext"), new Rc4Cipher(ascii("Key")).decrypt(expected));
    }
}
