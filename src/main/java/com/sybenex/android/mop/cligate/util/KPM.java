/*
 * Finds the first occurrence of a byte pattern in a buffer with a prefix-table search that never
 * steps back in the buffer.
 */
package com.sybenex.android.mop.cligate.util;

public class KPM {
	
	private static int[] computeFailure(byte[] pattern) {
		int[] failure = new int[pattern.length];

		int j = 0;

		// failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
		// suffix; for the bytes A B A B it is {0, 0, 1, 2}.
		for (int i=1; i<pattern.length; i++) {
			while (j > 0 && pattern[j] != pattern[i]) {
				j = failure[j - 1];
			}

			if (pattern[j] == pattern[i]) {
				j++;
			}

			failure[i] = j;
		}

		return failure;
	}

	/**
	 * search the pattern [] in the buffer [].
	 * 
	 * @param buffer
	 * @param pattern
	 * @return -1 if there is no match otherwise return index.
	 */
	public static int indexOf(byte[] buffer, byte[] pattern) {
		int[] failure = computeFailure(pattern);
		
		int j = 0;

		for (int i=0; i<buffer.length; i++) {
			while (j > 0 && pattern[j] != buffer[i]) {
				j = failure[j - 1];
			}

			if (pattern[j] == buffer[i]) {
				j++;
			}
			
			if (j == pattern.length) {
				// j reached the full pattern length at i, the last matched byte, so the match
				// starts pattern.length - 1 bytes earlier.
				return i - pattern.length + 1;
			}
		}

		return -1;
	}

}
