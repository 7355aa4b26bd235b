/*
 * Pairs symmetric encrypt and decrypt operations on byte arrays, as RC4 implements them.
 */
package com.sybenex.android.mop.cligate.secure;

public interface Security {
	byte[] encrypt(byte[] data);
	
	byte[] decrypt(byte[] data);
	
}
