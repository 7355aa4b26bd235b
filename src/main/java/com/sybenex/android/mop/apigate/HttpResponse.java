/*
 * Result of one BaseHttpRequest given to its listener: the request plus either parsed data or an
 * error object. BaseHttpRequest.onResponse fills only one of the two, so hasError tells the
 * outcomes apart.
 */
package com.sybenex.android.mop.apigate;

public class HttpResponse {
	private BaseHttpRequest request;
	private NcJSONObject data;
	private NcJSONObject error;

	public HttpResponse(BaseHttpRequest request, NcJSONObject data, NcJSONObject error) {
		this.request = request;
		this.data = data;
		this.error = error;
	}

	public NcJSONObject getData() {
		return data;
	}

	public NcJSONObject getError() {
		return error;
	}

	public BaseHttpRequest getRequest() {
		return request;
	}

	public boolean hasError() {
		return error != null;
	}

	public void setData(NcJSONObject data) {
		this.data = data;
	}

	public void setError(NcJSONObject error) {
		this.error = error;
	}

	public void setRequest(BaseHttpRequest request) {
		this.request = request;
	}

	@Override
	public String toString() {
		return "HttpResponse{" +
				"request=" + request +
				", data=" + data +
				", error=" + error +
				'}';
	}
}
