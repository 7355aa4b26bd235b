/*
 * Growable byte buffer. append copies bytes into a backing array that grows on demand, and
 * toByteArray or slice copy data back out. reset only rewinds the size and keeps the array.
 */
package com.sybenex.yetisdk.util;

public class ByteBuilder {

    private int size;
    protected byte[] buffer;

    public ByteBuilder () {
        this (32);
    }

    public ByteBuilder (int initialSize) {
        if (initialSize <= 0)
            throw new IllegalArgumentException();

        buffer = new byte[initialSize];
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > buffer.length) {
            byte[] oldBuf = buffer;
            // Grows to at least double the old length. With 32 bytes, size 30 and an append of 10,
            // the new array holds max(64, 40) = 64 bytes, and only the first size bytes are
            // copied.
            byte[] newBuf = new byte[Math.max(oldBuf.length << 1, minCapacity)];
            System.arraycopy(oldBuf, 0, newBuf, 0, size);
            buffer = newBuf;
        }
    }

    public final void reset () {
        size = 0;
    }

    public final void append (byte[] buffer, int index, int length) {
        int newCount = size + length;

        ensureCapacity(newCount);

        System.arraycopy(buffer, index, this.buffer, size, length);
        size = newCount;
    }

    /**
     * Reads straight from the backing array, so callers keep startIndex + length within getSize().
     */
    public final byte[] slice(int startIndex, int length) {
        byte[] buf = new byte[length];
        System.arraycopy(this.buffer, startIndex, buf, 0, length);
        return buf;
    }

    public final int getSize () {
        return size;
    }

    public final byte[] toByteArray () {
        byte[] newValue = new byte[size];
        System.arraycopy(buffer, 0, newValue, 0, size);
        return newValue;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, size);
    }
}
