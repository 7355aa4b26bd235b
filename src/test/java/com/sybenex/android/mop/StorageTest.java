/*
 * Drives the storage calls through the answer helper against the ApiServer that SdkTestSupport
 * sets up. It checks that buckets and objects round-trip, and which error codes come back for
 * calls made too early or with bad arguments. Each test first resets or initializes the SDK and
 * signs in, because the storage calls read that shared SDK state. The first test builds two
 * buckets and three objects, reads them back in several ways, then updates and removes them in
 * order.
 */
package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;

import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.api.StorageApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void aBucketKeepsItsObjectsAndTheyAreReadUpdatedAndRemoved() throws Exception {
        // Signing in must come before any bucket call; the second test shows that without it the
        // same calls answer INVALID_SESSION.
        SdkTestSupport.signIn(SdkTestSupport.initializeSdk(), "storage@example.com");
        JSONObject slots = new JSONObject().put("slots", "3");
        // Metadata goes in as a JSONObject and comes back under the "metadata" key with its values
        // unchanged, so the string "3" reads back as "3".
        assertEquals("3", answer(cb -> NcStorage.addBucket("saves", slots, cb)).getData().getJSONObject("metadata").getString("slots"));
        JSONObject version = new JSONObject().put("v", "1");
        answer(cb -> NcStorage.addBucket("options", version, cb));
        // Three objects named a, b and c are added in that order, which the one-object page below
        // relies on when it expects b.
        for (String slot : new String[]{"a", "b", "c"}) {
            answer(cb -> NcStorage.addBucketObject("saves", slot, "level of " + slot, null, cb));
        }

        assertEquals("3", answer(cb -> NcStorage.getBucket("saves", cb)).getData().getJSONObject("metadata").getString("slots"));
        // total_count counts both buckets, and the test expects "options" at index 0 of the
        // returned page even though "saves" was added first.
        JSONObject buckets = answer(cb -> NcStorage.getBuckets(1, 5, cb)).getData();
        assertEquals(2, buckets.getInt("total_count"));
        assertEquals("options", buckets.getJSONArray("buckets").getJSONObject(0).getString("bucket_name"));
        assertEquals("level of a", answer(cb -> NcStorage.getBucketObject("saves", "a", cb)).getData().getString("value"));
        // A one-object page is expected to hold b, while total_count still reports all three
        // objects in the bucket.
        JSONObject page = answer(cb -> NcStorage.getBucketObjects("saves", 1, 1, cb)).getData();
        assertEquals(3, page.getInt("total_count"));
        assertEquals("b", page.getJSONArray("objects").getJSONObject(0).getString("object_name"));
        // Each entry maps one bucket name to one object name; the options entry names an object
        // that was never added, so only saves/c comes back and the missing one is left out rather
        // than reported.
        JSONArray names = new JSONArray().put(new JSONObject().put("saves", "c")).put(new JSONObject().put("options", "none"));
        JSONArray found = answer(cb -> NcStorage.getMultipleBucketObjects(names, cb)).getData().getJSONArray("objects");
        assertEquals(1, found.length());
        assertEquals("level of c", found.getJSONObject(0).getString("value"));

        // The read right after checks that the new value replaced the old one under the same
        // object name.
        answer(cb -> NcStorage.updateBucketObject("saves", "a", "level 2", NcStorage.EXPIRATION_INFINITY, cb));
        assertEquals("level 2", answer(cb -> NcStorage.getBucketObject("saves", "a", cb)).getData().getString("value"));
        // Removal is checked through the read error: a missing object answers
        // StorageApi.OBJECT_NOT_FOUND in the error's "error" field, and a removed bucket answers
        // BUCKET_NOT_FOUND.
        answer(cb -> NcStorage.removeBucketObject("saves", "a", cb));
        assertEquals(StorageApi.OBJECT_NOT_FOUND, answer(cb -> NcStorage.getBucketObject("saves", "a", cb)).getError().optInt("error"));
        answer(cb -> NcStorage.removeBucket("saves", cb));
        assertEquals(StorageApi.BUCKET_NOT_FOUND, answer(cb -> NcStorage.getBucket("saves", cb)).getError().optInt("error"));
    }

    @Test
    public void callsBeforeInitializeOrSignInOrWithAnEmptyNameAnswerTheCodesError() throws Exception {
        // resetSdk puts the SDK back to not initialized, so the first call answers NOT_INITIALIZED
        // before any session check is reached.
        SdkTestSupport.resetSdk();
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                answer(cb -> NcStorage.getBuckets(0, 1, cb)).getError().optInt("error"));
        ApiServer server = SdkTestSupport.initializeSdk();
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(),
                answer(cb -> NcStorage.getBuckets(0, 1, cb)).getError().optInt("error"));
        SdkTestSupport.signIn(server, "storage-args@example.com");
        // An empty object name is refused with INVALID_PARAMETER, and the error's "domain" field
        // names the call that refused it.
        NcResult refused = answer(cb -> NcStorage.addBucketObject("saves", "", "v", null, cb));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), refused.getError().optInt("error"));
        assertEquals(NcDomain.NcStorage_AddBucketObject.getCode(), refused.getError().optInt("domain"));
    }
}
