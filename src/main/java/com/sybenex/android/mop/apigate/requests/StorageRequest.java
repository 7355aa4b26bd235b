/*
 * Builds SESSION-authenticated NcHttpRequest objects for storage buckets and the objects inside
 * them, forming each path with String.format from the caller's bucket and uuid. Writes go through
 * modifyBucket or modifyBucketObject, which take the method code as an argument. As a result, add,
 * update and remove differ only in that code (1, 2, 3) and in whether a param body is passed.
 * Single and paged reads go through readStorage with code 0 and no body, while
 * getMultipleBucketObjects uses code 1 with a body. Every builder passes the Integer 33 to the
 * six-argument NcHttpRequest constructor, and nothing is sent or stored.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class StorageRequest {

	/**
	 * method comes from the wrappers below. bucket is inserted into the path without encoding, so
	 * a null bucket yields the segment "null", as String.format prints it.
	 */
	public static NcHttpRequest modifyBucket(final NcJSONObject param, final String bucket, final String sessionKey, final BaseHttpRequest.Listener listener, int method) {
		NcHttpRequest request = null;

		String url = String.format("/storage/v1.0/buckets/%s", bucket);
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		request = new NcHttpRequest(method, url, param, accessToken, Integer.valueOf(33), listener);

		return request;
	}
	
	public static NcHttpRequest addBucket(final NcJSONObject param, final String bucket, final String sessionKey, BaseHttpRequest.Listener listener) {
		return modifyBucket(param, bucket, sessionKey, listener, 1);
	}
	
	public static NcHttpRequest removeBucket(final String bucket, final String sessionKey, BaseHttpRequest.Listener listener) {
		// Removal passes a null param, so the request has no body.
		return modifyBucket(null, bucket, sessionKey, listener, 3);
	}

	/**
	 * Same pattern as modifyBucket, one level deeper: both bucket and uuid are formatted into the
	 * path without encoding.
	 */
	public static NcHttpRequest modifyBucketObject(final NcJSONObject param, final String bucket, final String uuid, final String sessionKey, final BaseHttpRequest.Listener listener, int method) {
		NcHttpRequest request = null;

		String url = String.format("/storage/v1.0/buckets/%s/objects/%s", bucket, uuid);
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		request = new NcHttpRequest(method, url, param, accessToken, Integer.valueOf(33), listener);

		return request;
	}

	public static NcHttpRequest addBucketObject(final NcJSONObject param, final String bucket, final String uuid, final String sessionKey, BaseHttpRequest.Listener listener) {
		return modifyBucketObject(param, bucket, uuid, sessionKey, listener, 1);
	}

	/**
	 * Differs from addBucketObject only in method code 2 instead of 1.
	 */
	public static NcHttpRequest updateBucketObject(final NcJSONObject param, final String bucket, final String uuid, final String sessionKey, BaseHttpRequest.Listener listener) {
		return modifyBucketObject(param, bucket, uuid, sessionKey, listener, 2);
	}

	public static NcHttpRequest removeBucketObject(final String bucket, final String uuid, final String sessionKey, BaseHttpRequest.Listener listener) {
		return modifyBucketObject(null, bucket, uuid, sessionKey, listener, 3);
	}

	/**
	 * Shared by the read builders: a GET sends no body, so paging values go into the query of url.
	 */
	private static NcHttpRequest readStorage(final String url, final String sessionKey, final BaseHttpRequest.Listener listener) {
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		// The null param keeps the request bodiless, and the Integer 33 matches the write
		// builders.
		return new NcHttpRequest(0, url, null, accessToken, Integer.valueOf(33), listener);
	}

	public static NcHttpRequest getBucket(final String bucket, final String sessionKey, BaseHttpRequest.Listener listener) {
		return readStorage(String.format("/storage/v1.0/buckets/%s", bucket), sessionKey, listener);
	}

	public static NcHttpRequest getBuckets(final int offset, final int count, final String sessionKey, BaseHttpRequest.Listener listener) {
		// Example: offset 40 and count 20 give /storage/v1.0/buckets?offset=40&count=20; neither
		// value is checked for being negative.
		return readStorage(String.format("/storage/v1.0/buckets?offset=%d&count=%d", offset, count), sessionKey, listener);
	}

	public static NcHttpRequest getBucketObject(final String bucket, final String uuid, final String sessionKey, BaseHttpRequest.Listener listener) {
		return readStorage(String.format("/storage/v1.0/buckets/%s/objects/%s", bucket, uuid), sessionKey, listener);
	}

	public static NcHttpRequest getBucketObjects(final String bucket, final int offset, final int count, final String sessionKey, BaseHttpRequest.Listener listener) {
		return readStorage(String.format("/storage/v1.0/buckets/%s/objects?offset=%d&count=%d", bucket, offset, count), sessionKey, listener);
	}

	/**
	 * param carries the names as {"bucket_object_names": [{bucket: object}, ...]} in the body, so
	 * this read is a POST.
	 */
	public static NcHttpRequest getMultipleBucketObjects(final NcJSONObject param, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		// The path is fixed, so which objects are read is decided entirely by param.
		return new NcHttpRequest(1, "/storage/v1.0/objects;get", param, accessToken, Integer.valueOf(33), listener);
	}

}
