package com.sybenex.android.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, allowing for an
 * optional {@link JSONObject} to be passed in as part of the request body.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

  /**
   * Creates a new request.
   * @param method the HTTP method to use
   * @param url URL to fetch the JSON at
   * @param jsonRequest A {@link JSONObject} to post with the request. Null is allowed and
   *   indicates no body will be posted along with request.
   * @param listener Listener to receive the JSON response
   * @param errorListener Error listener
   */
  public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
      // A null body is passed on as null, so no body is posted; otherwise the object is sent in
      // its string form.
      super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
              errorListener);
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
      // Both failure paths return an error response rather than throwing, so a bad charset or
      // malformed JSON reaches the error listener.
      try {
          // Falls back to UTF-8 when the response headers name no charset.
          String jsonString =
              new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
          return Response.success(new JSONObject(jsonString),
                  HttpHeaderParser.parseCacheHeaders(response));
      } catch (UnsupportedEncodingException e) {
          return Response.error(new VolleyError(e));
      } catch (JSONException je) {
          return Response.error(new VolleyError(je));
      }
  }
}
