/*
 * Produces an RC4 keystream from a key of 1 to 256 bytes and XORs it with the data. One instance
 * keeps its stream position across calls, so each direction needs its own instance and calls must
 * follow the peer's byte order.
 */
package com.sybenex.android.mop.cligate.secure;

public class RC4 implements Security {
	private final byte S[] = new byte[256];
	private final byte T[] = new byte[256];
	private final int keylen;
	private int iIndex, jIndex;

	public RC4(byte[] key) {
		if (key.length < 1 || key.length > 256) {
			throw new IllegalArgumentException(
					"key must be between 1 and 256 bytes");
		}

		keylen = key.length;
		int i, j;

		for (i = 0; i < 256; i++) {
			S[i] = (byte) i;
			T[i] = key[i % keylen];
		}
		// Key scheduling: the & 0xFF keeps j in 0..255 even though the byte values being added are
		// signed.
		for (j = i = 0; i < 256; i++) {
			j = (j + S[i] + T[i]) & 0xFF;
			byte tmp = S[i];
			S[i] = S[j];
			S[j] = tmp;
		}

	};

	public byte[] decrypt(byte input[]) {
		return encrypt(input);
	}

	public byte[] encrypt(byte[] input) {
		int t;
		byte[] output = new byte[input.length];

		for (int i = 0; i < input.length; i++) {
			iIndex = (iIndex + 1) & 0xFF;
			jIndex = (jIndex + S[iIndex]) & 0xFF;
			byte tmp = S[iIndex];
			S[iIndex] = S[jIndex];
			S[jIndex] = tmp;
			t = (S[iIndex] + (S[(jIndex)])) & 0xFF;
			output[i] = (byte) (S[t] ^ input[i]);
		}

		return output;
	}
}
