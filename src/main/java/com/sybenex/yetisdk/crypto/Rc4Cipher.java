/*
 * RC4 stream cipher. The constructor runs the key schedule over a 256-byte permutation. Every
 * encrypt call continues the same keystream from the saved i and j indices, so both ends must
 * process data in the same order. Decrypt is the same operation.
 */
package com.sybenex.yetisdk.crypto;

public class Rc4Cipher implements StreamCipher {
    private final byte[] state = new byte[256]; //s
    private final byte[] key = new byte[256]; //k
    private final int keyLength; //l
    private int iIndex; //i
    private int jIndex; //j

    public Rc4Cipher(byte[] key) {
        if (key.length < 1 || key.length > 256) {
            throw new IllegalArgumentException("key must be between 1 and 256 bytes");
        }

        this.keyLength = key.length;

        for (int i = 0; i < 256; i++)
        {
            this.state[i] = (byte) i;
            this.key[i] = key[i % this.keyLength];
        }

        int index = 0;
        for (int i = 0; i < 256; i++)
        {
            // Java bytes are signed, but masking the sum with 0xff still gives the unsigned sum
            // mod 256. For example, 250 + (byte)250 read as -6 + 10 = 254, the same as 510 mod
            // 256.
            index = (index + state[i] + this.key[i]) & 0xff;
            byte temp = state[i];
            state[i] = state[index];
            state[index] = temp;
        }
    }

    @Override
    public byte[] encrypt(byte[] input) {
        byte[] doing = new byte[input.length];

        for (int i = 0; i < input.length; i++)
        {
            iIndex = (iIndex + 1) & 0xff;
            jIndex = (jIndex + state[iIndex]) & 0xff;
            byte temp = state[iIndex];
            state[iIndex] = state[jIndex];
            state[jIndex] = temp;
            int result = (state[iIndex] + state[jIndex]) & 0xff;
            doing[i] = (byte) (state[result] ^ input[i]);
        }
        return doing;
    }

    @Override
    public byte[] decrypt(byte[] input) {
        return encrypt(input);
    }
}
