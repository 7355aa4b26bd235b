// Stand-in for the platform's storage endpoints (see ApiServer): each user's buckets, with their
// metadata, and the named objects in them (a value, metadata and an expiry), kept in memory.
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StorageApi {
    public static final int BUCKET_NOT_FOUND = 13001;
    public static final int BUCKET_EXISTS = 13002;
    public static final int OBJECT_NOT_FOUND = 13003;
    public static final int OBJECT_EXISTS = 13004;

    static class Bucket {
        final String name;
        final JSONObject metadata;
        final Map<String, StoredObject> objects = new LinkedHashMap<>();

        Bucket(String name, JSONObject metadata) {
            this.name = name;
            this.metadata = metadata;
        }
    }

    static class StoredObject {
        String value;
        final JSONObject metadata;
        /** When the object expires (epoch ms), or 0 for never. */
        long expiresAt;

        StoredObject(String value, JSONObject metadata) {
            this.value = value;
            this.metadata = metadata;
        }
    }

    private final ApiServer server;
    private final Map<ApiServer.User, Map<String, Bucket>> buckets = new HashMap<>();

    StorageApi(ApiServer server) {
        this.server = server;
        String base = "/storage/v1\\.0/buckets";
        server.route("POST", base + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                String name = call.path.group(1);
                if (mine.containsKey(name)) throw new ApiServer.ApiError(BUCKET_EXISTS, "bucket exists: " + name);
                JSONObject metadata = call.params.optJSONObject("metadata");
                if (metadata == null) throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "metadata is required");
                Bucket bucket = new Bucket(name, metadata);
                mine.put(name, bucket);
                return bucketJson(bucket);
            }
        });
        server.route("GET", base + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                return bucketJson(bucket(mine, call.path.group(1)));
            }
        });
        server.route("GET", base, call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                JSONArray page = new JSONArray();
                for (Bucket bucket : page(new ArrayList<>(mine.values()), call)) page.put(bucketJson(bucket));
                return new JSONObject().put("total_count", mine.size()).put("buckets", page);
            }
        });
        server.route("DELETE", base + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                mine.remove(bucket(mine, call.path.group(1)).name);
                return null;
            }
        });
        String objects = base + "/([^/]+)/objects";
        server.route("POST", objects + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                Bucket bucket = bucket(mine, call.path.group(1));
                String name = call.path.group(2);
                if (live(bucket, name) != null) throw new ApiServer.ApiError(OBJECT_EXISTS, "object exists: " + name);
                StoredObject object = new StoredObject(call.param("value"), call.params.optJSONObject("metadata"));
                bucket.objects.put(name, object);
                return objectJson(bucket, name, object);
            }
        });
        server.route("PUT", objects + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                Bucket bucket = bucket(mine, call.path.group(1));
                StoredObject object = object(bucket, call.path.group(2));
                object.value = call.param("value");
                int seconds = call.params.optInt("expiration_seconds", -1);
                object.expiresAt = seconds < 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
                return objectJson(bucket, call.path.group(2), object);
            }
        });
        server.route("GET", objects + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                Bucket bucket = bucket(mine, call.path.group(1));
                return objectJson(bucket, call.path.group(2), object(bucket, call.path.group(2)));
            }
        });
        server.route("GET", objects, call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                Bucket bucket = bucket(mine, call.path.group(1));
                List<String> names = new ArrayList<>();
                for (String name : bucket.objects.keySet()) {
                    if (live(bucket, name) != null) names.add(name);
                }
                JSONArray page = new JSONArray();
                for (String name : page(names, call)) page.put(objectJson(bucket, name, bucket.objects.get(name)));
                return new JSONObject().put("total_count", names.size()).put("objects", page);
            }
        });
        server.route("DELETE", objects + "/([^/]+)", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            synchronized (this) {
                Bucket bucket = bucket(mine, call.path.group(1));
                object(bucket, call.path.group(2));
                bucket.objects.remove(call.path.group(2));
                return null;
            }
        });
        // Each entry names objects as {bucket: object}; the ones that exist are answered.
        server.route("POST", "/storage/v1\\.0/objects;get", call -> {
            Map<String, Bucket> mine = bucketsOf(call);
            JSONArray names = call.params.optJSONArray("bucket_object_names");
            if (names == null) throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "bucket_object_names is required");
            synchronized (this) {
                JSONArray found = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    JSONObject entry = names.getJSONObject(i);
                    for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                        String bucketName = keys.next();
                        Bucket bucket = mine.get(bucketName);
                        StoredObject object = bucket == null ? null : live(bucket, entry.getString(bucketName));
                        if (object != null) found.put(objectJson(bucket, entry.getString(bucketName), object));
                    }
                }
                return new JSONObject().put("objects", found);
            }
        });
    }

    private synchronized Map<String, Bucket> bucketsOf(ApiServer.Call call) {
        return buckets.computeIfAbsent(server.sessionUser(call), u -> new LinkedHashMap<>());
    }

    private static Bucket bucket(Map<String, Bucket> mine, String name) {
        Bucket bucket = mine.get(name);
        if (bucket == null) throw new ApiServer.ApiError(BUCKET_NOT_FOUND, "no such bucket: " + name);
        return bucket;
    }

    /** The object unless it has expired (an expired one is dropped). */
    private static StoredObject live(Bucket bucket, String name) {
        StoredObject object = bucket.objects.get(name);
        if (object != null && object.expiresAt != 0 && object.expiresAt <= System.currentTimeMillis()) {
            bucket.objects.remove(name);
            return null;
        }
        return object;
    }

    private static StoredObject object(Bucket bucket, String name) {
        StoredObject object = live(bucket, name);
        if (object == null) throw new ApiServer.ApiError(OBJECT_NOT_FOUND, "no such object: " + name);
        return object;
    }

    /** The items from "offset", at most "count" of them. */
    private static <T> List<T> page(List<T> items, ApiServer.Call call) {
        int from = Math.min(items.size(), Integer.parseInt(call.param("offset")));
        return items.subList(from, Math.min(items.size(), from + Integer.parseInt(call.param("count"))));
    }

    private static JSONObject bucketJson(Bucket bucket) throws JSONException {
        return new JSONObject().put("bucket_name", bucket.name).put("metadata", bucket.metadata);
    }

    private static JSONObject objectJson(Bucket bucket, String name, StoredObject object) throws JSONException {
        return new JSONObject().put("bucket_name", bucket.name).put("object_name", name).put("value", object.value)
                .put("metadata", object.metadata == null ? new JSONObject() : object.metadata)
                .put("expires_at", object.expiresAt);
    }
}
