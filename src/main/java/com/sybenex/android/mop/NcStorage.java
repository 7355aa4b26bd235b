package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static facade over StorageManager. Every full overload runs the same four steps in this order:
 * tag the metadata, wrap the callback, validate, delegate. A failed check returns before
 * StorageManager is called. Validate holds the wrapped callback, so this class never reports the
 * failure itself. The short overloads pass null metadata, so MetaData.get must accept null.
 */
public class NcStorage {
    /**
     * This is the sentinel for expirationSeconds in updateBucketObject. It passes through
     * unchanged because that argument has no range check, and so does any other negative value.
     */
    public static final int EXPIRATION_INFINITY = -1;
    private static final String TAG = NcStorage.class.getSimpleName();

    /**
     * See addBucket(String bucketName, JSONObject bucketMetadata, NcCallback callback, MetaData apiMetaData)
     */
    public static void addBucket(String bucketName, JSONObject bucketMetadata, NcCallback callback) {
        addBucket(bucketName, bucketMetadata, callback, null);
    }

    /**
     * Creates a bucket.
     *
     * @param bucketName     Bucket name.
     * @param bucketMetadata Bucket metadata as a JSON object.
     *                       <pre>
     *                       {
     *                            "key1": "value1",
     *                            ....
     *                       }
     *                       </pre>
     * @param callback       NcCallback
     * @param apiMetaData    A data object to be used inside this API.
     */
    public static void addBucket(String bucketName, JSONObject bucketMetadata,
                                 NcCallback callback, MetaData apiMetaData) {
        // The API name and domain are set before wrap, so the logging wrapper receives metadata
        // that is already tagged. Swapping these two lines would wrap the callback with untagged
        // metadata. From here on only the reassigned apiMetaData and callback are used, so the
        // call stays inside the API log.
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "addBucket", NcDomain.NcStorage_AddBucket);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        // Unlike objectMetadata in addBucketObject, bucket metadata is required here, so a null or
        // empty JSON object stops the call.
        validate.addValidator(new NotEmptyValidator("bucketMetadata", bucketMetadata));
        // The arguments are registered for logging before isValid, so they are in place whether
        // the call proceeds or stops.
        validate.setLog("bucketName=%s, bucketMetadata=%s", bucketName, bucketMetadata);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().addBucket(bucketName, bucketMetadata, callback, apiMetaData);
    }


    /**
     * See addBucketObject(String bucketName, String objectName, String objectValue, JSONObject objectMetadata, NcCallback callback, MetaData apiMetaData)
     */
    public static void addBucketObject(String bucketName, String objectName, String objectValue,
                                       JSONObject objectMetadata, NcCallback callback) {
        addBucketObject(bucketName, objectName, objectValue, objectMetadata, callback, null);
    }

    /**
     * Creates an object in a bucket.
     *
     * @param bucketName     Bucket name.
     * @param objectName     Object name.
     * @param objectValue    Object value.
     * @param objectMetadata Object metadata (optional).
     * @param callback       NcCallback
     * @param apiMetaData    A data object to be used inside this API.
     */
    public static void addBucketObject(String bucketName, String objectName, String objectValue, JSONObject objectMetadata,
                                       NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "addBucketObject", NcDomain.NcStorage_AddBucketObject);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        validate.addValidator(new NotEmptyValidator("objectValue", objectValue));
        validate.setLog("bucketName=%s, objectName=%s, objectValue=%s, bucketMetadata=%s", bucketName, objectName, objectValue, objectMetadata);
        if (validate.isValid() == false) {
            return;
        }

        // objectMetadata has no validator, so null or an empty object reaches StorageManager as
        // given.
        StorageManager.get().addBucketObject(bucketName, objectName, objectValue, objectMetadata, callback, apiMetaData);
    }


    /**
     * See getBucket(String bucketName, NcCallback callback, MetaData apiMetaData)
     */
    public static void getBucket(String bucketName, NcCallback callback) {
        getBucket(bucketName, callback, null);
    }

    /**
     * Retrieves the configuration information of a bucket.
     *
     * @param bucketName  Bucket name.
     * @param callback    NcCallback
     * @param apiMetaData A data object to be used inside this API.
     */
    public static void getBucket(String bucketName, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "getBucket", NcDomain.NcStorage_GetBucket);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.setLog("bucketName=%s", bucketName);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().getBucket(bucketName, callback, apiMetaData);
    }


    /**
     * See getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData apiMetaData)
     */
    public static void getBucketObject(String bucketName, String objectName, NcCallback callback) {
        getBucketObject(bucketName, objectName, callback, null);
    }

    /**
     * Retrieves the object of a bucket.
     *
     * @param bucketName  Bucket name.
     * @param objectName  Object name.
     * @param callback    NcCallback
     * @param apiMetaData A data object to be used inside this API.
     */
    public static void getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "getBucketObject", NcDomain.NcStorage_GetBucketObject);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        validate.setLog("bucketName=%s, objectName=%s", bucketName, objectName);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().getBucketObject(bucketName, objectName, callback, apiMetaData);
    }

    /**
     * See getBucketObjects(String bucketName, int offset, int count, NcCallback callback, MetaData apiMetaData)
     */
    public static void getBucketObjects(String bucketName, int offset, int count, NcCallback callback) {
        getBucketObjects(bucketName, offset, count, callback, null);
    }

    /**
     * Retrieves multiple objects of a bucket in bulk according to the offset and count.
     *
     * @param bucketName  Bucket name.
     * @param offset      The number of first objects to skip. (0..n)<br>
     * @param count       Number of objects to fetch. (1..n)<br>
     * @param callback    NcCallback
     * @param apiMetaData A data object to be used inside this API.
     */
    public static void getBucketObjects(String bucketName, int offset, int count, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "getBucketObjects", NcDomain.NcStorage_GetBucketObjects);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        // Offset may be 0 but not negative. Count must be at least 1, so a request for zero
        // objects is rejected. Neither has an upper bound. Example: offset 20, count 10 skips the
        // first twenty objects and asks for the next ten.
        validate.addValidator(new RangeValidator("offset", offset).setMin(0));
        validate.addValidator(new RangeValidator("count", count).setMin(1));
        validate.setLog("bucketName=%s, offset=%d, count=%d", bucketName, offset, count);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().getBucketObjects(bucketName, offset, count, callback, apiMetaData);
    }


    /**
     * See getBuckets(int offset, int count, NcCallback callback, MetaData apiMetaData)
     */
    public static void getBuckets(int offset, int count, NcCallback callback) {
        getBuckets(offset, count, callback, null);
    }

    /**
     * Retrieves multiple buckets according to the specified offset and count.
     *
     * @param offset      The number of first buckets to skip. (0..n)<br>
     * @param count       Number of buckets to fetch. (1..n)<br>
     * @param callback    NcCallback
     * @param apiMetaData A data object to be used inside this API.<br>
     */
    public static void getBuckets(int offset, int count, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "getBuckets", NcDomain.NcStorage_GetBuckets);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        // This uses the same paging rule as getBucketObjects: offset 0 or more, count 1 or more,
        // no maximum. Offset 0, count 5 asks for the first five buckets.
        validate.addValidator(new RangeValidator("offset", offset).setMin(0));
        validate.addValidator(new RangeValidator("count", count).setMin(1));
        validate.setLog("offset=%d, count=%d", offset, count);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().getBuckets(offset, count, callback, apiMetaData);
    }


    /**
     * See getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData apiMetaData)
     */
    public static void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback) {
        getMultipleBucketObjects(bucketObjectNames, callback, null);
    }

    /**
     * Retrieves multiple objects of multiple buckets in bulk.
     *
     * @param bucketObjectNames An array of the buckets to search
     *                          <pre>{
     *                         &emsp;[
     *                             "bucketName": "object"
     *                             [, ...]
     *                         ]
     *                          }</pre>
     * @param callback          NcCallback
     * @param apiMetaData       A data object to be used inside this API.
     */
    public static void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "getMultipleBucketObjects", NcDomain.NcStorage_GetMultipleBucketObjects);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        // Only the array itself must be non-empty. Its entries are not checked here, so malformed
        // or duplicate bucket/object pairs are forwarded as given.
        validate.addValidator(new NotEmptyValidator("bucketObjectNames", bucketObjectNames));
        validate.setLog("bucketObjectNames=%s", bucketObjectNames);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().getMultipleBucketObjects(bucketObjectNames, callback, apiMetaData);
    }


    /**
     * See removeBucket(String bucketName, NcCallback callback, MetaData apiMetaData)
     */
    public static void removeBucket(String bucketName, NcCallback callback) {
        removeBucket(bucketName, callback, null);
    }

    /**
     * Remove a bucket.
     *
     * @param bucketName  Bucket name.
     * @param callback    NcCallback
     * @param apiMetaData A data object to be used inside this API.
     */
    public static void removeBucket(String bucketName, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "removeBucket", NcDomain.NcStorage_RemoveBucket);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.setLog("bucketName=%s", bucketName);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().removeBucket(bucketName, callback, apiMetaData);
    }


    /**
     * See removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData apiMetaData)
     */
    public static void removeBucketObject(String bucketName, String objectName, NcCallback callback) {
        removeBucketObject(bucketName, objectName, callback, null);
    }

    /**
     * Remove an object of a bucket.
     *
     * @param bucketName  Bucket name.
     * @param objectName  Object name.
     * @param callback    NcCallback
     * @param apiMetaData A data object to be used inside this API.
     */
    public static void removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData apiMetaData) {
        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "removeBucketObject", NcDomain.NcStorage_RemoveBucketObject);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        validate.setLog("bucketName=%s, objectName=%s", bucketName, objectName);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().removeBucketObject(bucketName, objectName, callback, apiMetaData);
    }


    /**
     * See updateBucketObject(String bucketName, String objectName, String objectValue, int expirationSeconds, NcCallback callback, MetaData apiMetaData)
     */
    public static void updateBucketObject(String bucketName, String objectName, String objectValue, int expirationSeconds, NcCallback callback) {
        updateBucketObject(bucketName, objectName, objectValue, expirationSeconds, callback, null);
    }

    /**
     * Modify a bucket object.
     *
     * @param bucketName        Bucket name.
     * @param objectName        Object name.
     * @param objectValue       Object value
     * @param expirationSeconds Lifespan of the object in seconds; {@link #EXPIRATION_INFINITY} for permanent.
     * @param callback          NcCallback
     * @param apiMetaData       A data object to be used inside this API.
     */
    public static void updateBucketObject(String bucketName, String objectName, String objectValue,
                                          int expirationSeconds, NcCallback callback, MetaData apiMetaData) {

        apiMetaData = MetaData.get(apiMetaData).setApiInfo(TAG, "updateBucketObject", NcDomain.NcStorage_UpdateBucketObject);
        callback = ApiLogHelper.wrap(callback, apiMetaData);

        Validate validate = new Validate(callback, apiMetaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        validate.addValidator(new NotEmptyValidator("objectValue", objectValue));
        // expirationSeconds gets no validator, so zero, negative values and EXPIRATION_INFINITY
        // all reach StorageManager unchanged.
        validate.setLog("bucketName=%s, objectName=%s, objectValue=%s, expirationSeconds = %d", bucketName, objectName, objectValue, expirationSeconds);
        if (validate.isValid() == false) {
            return;
        }

        StorageManager.get().updateBucketObject(bucketName, objectName, objectValue, expirationSeconds, callback, apiMetaData);
    }
}
