/*
 * Storage calls for the signed-in user, all on one pattern: read the stored session, stop if
 * session() found none, build an NcJSONObject body where the call has one, and run the
 * StorageRequest with the bucket and object names as arguments. The answer reaches the caller's
 * NcCallback through the listener that resultListener makes from callback and metaData. Nothing is
 * kept between calls, so the single instance holds no state.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.StorageRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's storage: buckets with their metadata, and named objects in them. Every call
 * needs a session (without one the user is logged out through the callback, as the other session
 * calls do) and answers the data as the server sends it.
 */
class StorageManager extends BaseManager {
    /**
     * Created eagerly with the class; get() always returns this one instance.
     */
    private static final StorageManager mInstance = new StorageManager();

    static StorageManager get() {
        return mInstance;
    }

    /**
     * The session, or null after logging out through the callback when there is none.
     */
    private String session(NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        // Null and an empty string both count as no session. The callback is then handed to the
        // logout call for the API domain and null comes back, which is why every method checks for
        // null next.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return null;
        }
        return session;
    }

    void addBucket(String bucketName, JSONObject bucketMetadata, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        // Returning here keeps a request from going out without a session; the callback has
        // already been handed to the logout call inside session().
        if (session == null) return;
        NcJSONObject param = new NcJSONObject();
        // The metadata object sits under "metadata", while the bucket name goes in the request's
        // path arguments, not in the body.
        param.put("metadata", bucketMetadata);
        StorageRequest.addBucket(param, bucketName, session, resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * A null objectMetadata is left out of the request.
     */
    void addBucketObject(String bucketName, String objectName, String objectValue, JSONObject objectMetadata,
                         NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        NcJSONObject param = new NcJSONObject();
        // The value and the metadata travel in the body, while the bucket and object names go as
        // separate arguments to the request.
        param.put("value", objectValue);
        param.put("metadata", objectMetadata);
        StorageRequest.addBucketObject(param, bucketName, objectName, session, resultListener(callback, metaData)).execute(metaData);
    }

    void getBucket(String bucketName, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        StorageRequest.getBucket(bucketName, session, resultListener(callback, metaData)).execute(metaData);
    }

    void getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        StorageRequest.getBucketObject(bucketName, objectName, session, resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * offset and count are passed on without checks, so zero or negative values reach the request
     * as they are.
     */
    void getBucketObjects(String bucketName, int offset, int count, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        StorageRequest.getBucketObjects(bucketName, offset, count, session, resultListener(callback, metaData)).execute(metaData);
    }

    void getBuckets(int offset, int count, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        StorageRequest.getBuckets(offset, count, session, resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * One request for many objects: the caller's array goes whole under "bucket_object_names", and
     * its element format is left to the caller.
     */
    void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        NcJSONObject param = new NcJSONObject();
        param.put("bucket_object_names", bucketObjectNames);
        StorageRequest.getMultipleBucketObjects(param, session, resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * Removes by name only, and this method changes no local state whatever the answer.
     */
    void removeBucket(String bucketName, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        StorageRequest.removeBucket(bucketName, session, resultListener(callback, metaData)).execute(metaData);
    }

    void removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        StorageRequest.removeBucketObject(bucketName, objectName, session, resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * expirationSeconds goes as given; NcStorage.EXPIRATION_INFINITY (-1) keeps the object for good.
     */
    void updateBucketObject(String bucketName, String objectName, String objectValue, int expirationSeconds,
                            NcCallback callback, MetaData metaData) {
        String session = session(callback, metaData);
        if (session == null) return;
        NcJSONObject param = new NcJSONObject();
        param.put("value", objectValue);
        // expiration_seconds is an int put as given, so zero and negatives other than -1 are not
        // screened here.
        param.put("expiration_seconds", expirationSeconds);
        StorageRequest.updateBucketObject(param, bucketName, objectName, session, resultListener(callback, metaData)).execute(metaData);
    }
}
