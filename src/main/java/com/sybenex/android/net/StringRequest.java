package com.sybenex.android.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {
  /**
   * Guards mListener so cancel() and deliverResponse() on different threads see a consistent
   * value.
   */
  private final Object mLock = new Object();

  // Guarded by mLock.
  private Response.Listener<String> mListener;

  /**
   * Creates a new request with the given method.
   *
   * @param method the HTTP method to use
   * @param url URL to fetch the string at
   * @param listener Listener to receive the String response
   * @param errorListener Error listener
   */
  public StringRequest(int method, String url, Response.Listener<String> listener,
          Response.ErrorListener errorListener) {
      super(method, url, errorListener);
      mListener = listener;
  }

  /**
   * Creates a new request with method 0.
   *
   * @param url URL to fetch the string at
   * @param listener Listener to receive the String response
   * @param errorListener Error listener
   */
  public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      this(0, url, listener, errorListener);
  }

  @Override
  public void cancel() {
      super.cancel();
      synchronized (mLock) {
          // Once the listener is cleared, a response delivered after cancel is dropped.
          mListener = null;
      }
  }

  @Override
  protected void deliverResponse(String response) {
      Response.Listener<String> listener;
      synchronized (mLock) {
          // The listener is copied out under the lock and called outside it, so the callback never
          // runs while holding mLock.
          listener = mListener;
      }
      if (listener != null) {
          listener.onResponse(response);
      }
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
      String parsed;
      try {
          // No default charset is given here, unlike JsonObjectRequest, so header parsing chooses
          // its own default.
          parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      } catch (UnsupportedEncodingException e) {
          // An unsupported charset falls back to the platform default decoding, so this request
          // never yields a parse error.
          parsed = new String(response.data);
      }
      return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }
}
