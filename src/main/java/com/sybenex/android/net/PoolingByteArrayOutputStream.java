package com.sybenex.android.net;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
* Variation of {@link ByteArrayOutputStream} that uses a pool to provide
* intermediate buffers, thus cutting down on garbage creation.
*/
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
  /**
   * Pool that provides and takes back the buffers.
   */
  private final ByteArrayPool pool;

  /**
   * Constructs a new PoolingByteArrayOutputStream. The buffer capacity is
   * initially at least 256 bytes, though its size increases if necessary.
   */
  public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
      this.pool = pool;
      // Requests below 256 bytes are raised to 256, so a size of 0 still gets a usable buffer.
      this.buf = this.pool.getBuf(Math.max(size, 256));
  }

  /**
   * Ensures there is enough space in the buffer for the given number of
   * additional bytes.
   */
  private void ensureCapacity(int minCapacity) {
    // Is the buffer big enough?
    if (count + minCapacity <= buf.length) {
      return;
    }

    // Expand the buffer.
    byte[] newbuf = pool.getBuf((count + minCapacity) * 2);
    System.arraycopy(buf, 0, newbuf, 0, count);
    // The old buffer goes back to the pool only after its contents are copied, since the pool may
    // hand it out again.
    pool.returnBuf(buf);
    buf = newbuf;
  }

  /**
   * Closes this stream and frees its buffers.
   *
   * @throws IOException
   */
  @Override
  public void close() throws IOException {
    pool.returnBuf(buf);
    // Any write after close fails, because the buffer is gone.
    buf = null;
    super.close();
  }

  @Override
  public void finalize() {
    pool.returnBuf(buf);
  }

  @Override
  public synchronized void write(int oneByte) {
    ensureCapacity(1);
    super.write(oneByte);
  }

  @Override
  public synchronized void write(byte[] buffer, int offset, int len) {
    ensureCapacity(len);
    super.write(buffer, offset, len);
  }
}
