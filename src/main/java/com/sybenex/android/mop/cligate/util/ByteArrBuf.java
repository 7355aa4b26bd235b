/*
 * Collects bytes in a growable array and hands out copies; mCount marks how many leading bytes are
 * valid, and the array may be longer.
 */
package com.sybenex.android.mop.cligate.util;

public class ByteArrBuf {
	private int mCount;
	protected byte[] mBuffer;

	public ByteArrBuf() {
		this(32);
	}

	public ByteArrBuf(int initialSize) {
		if (initialSize <= 0) {
			throw new IllegalArgumentException();
		}

		mBuffer = new byte[initialSize];
	}

	public ByteArrBuf(byte[] buf) {
		this(buf, buf.length);
	}

	/**
	 * Wraps the given array without copying it, so later writes that fit in place change the
	 * caller's array.
	 */
	public ByteArrBuf(byte[] buf, int size) {
		mBuffer = buf;
		mCount = size;
	}

	private void capacity(int minCapacity) {
		if (minCapacity > mBuffer.length) {
			// Grows to at least double the old length: a 32-byte buffer asked to hold 40 bytes
			// becomes 64 bytes.
			byte[] newBuffer = new byte[Math.max(mBuffer.length << 1,
					minCapacity)];
			System.arraycopy(mBuffer, 0, newBuffer, 0, mCount);
			mBuffer = newBuffer;
		}
	}

	public final byte[] getRawData() {
		byte[] d = new byte[mCount];
		System.arraycopy(mBuffer, 0, d, 0, mCount);
		return d;
	}

	public final byte[] getRawData(int offset, int size) {
		byte[] d = new byte[size];
		System.arraycopy(mBuffer, offset, d, 0, size);
		return d;
	}

	/**
	 * Keeps the current array and its capacity; only the valid length drops to zero.
	 */
	public final void reset() {
		mCount = 0;
	}

	public final int size() {
		return mCount;
	}

	public String toString() {
		return new String(mBuffer, 0, mCount);
	}

	public final void write(byte[] buffer, int offset, int len) {
		int newCount = mCount + len;
		capacity(newCount);
		System.arraycopy(buffer, offset, mBuffer, mCount, len);
		mCount = newCount;
	}
}
