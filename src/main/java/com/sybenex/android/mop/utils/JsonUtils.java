package com.sybenex.android.mop.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Returns null when the key is missing or the text is not a JSON object; parse errors are
     * logged, not thrown.
     */
    private static Object getDataFromJson(String json, String key) {
        Object result = null;
        try {
            result = new JSONObject(json).opt(key);
        } catch (JSONException e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
        return result;
    }

    public static int getIntegerFromJson(String json, String key) {
        return getIntegerFromJson(json, key, 0);
    }

    public static int getIntegerFromJson(String json, String key, int defaultValue) {
        Object data = JsonUtils.getDataFromJson(json, key);
        // The value must be stored as an Integer: {"n":5} gives 5, but "5", 5.0, a large Long or a
        // JSON null give the default.
        return data instanceof Integer ? ((Integer) data).intValue() : defaultValue;
    }

    public static String getStringFromJson(String json, String key) {
        return getStringFromJson(json, key, null);
    }

    public static String getStringFromJson(String json, String key, String defaultValue) {
        // A value that is not a string, a JSON null among them, or an empty string returns the
        // default.
        Object value = getDataFromJson(json, key);
        String data = value instanceof String ? (String) value : null;
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        }
        return data;
    }

    /**
     * JSONObject.NULL gives an empty map, and any failure in toMap also gives an empty map rather
     * than a partial one.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (json != JSONObject.NULL) {
                map = toMap(json);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
        return map;
    }

    /**
     * Nested objects and arrays are converted recursively; a JSON null stays JSONObject.NULL, not
     * Java null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        @SuppressWarnings("unchecked")
        Iterator<String> keys = object.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps element order; nested values are converted as in toMap.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Returns a new array without the element at pos; the input is not changed. An out-of-range
     * pos copies everything, and on error the elements copied so far are returned.
     */
    public static JSONArray removeJSONArray(JSONArray jarray, int pos) {
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos) {
                    Njarray.put(jarray.get(i));
                }
            }
        }
        catch (Exception e) {
            LogUtils.w(TAG, e);
        }
        return Njarray;
    }

    /**
     * Collects the JSON objects of a JSON array into a list.
     *
     * @param jsonArray
     *            A JSON array, may be null.
     * @return A list of the elements that are JSON objects; empty if the array is null.
     */
    public static List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Elements that are not objects are skipped, so indices in the list may not match
                // the array.
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    list.add(jsonObj);
                }
            }
        }
        return list;
    }

    /**
     * Collects the JSON objects of a JSON array into a list of {@link NcJSONObject}.
     *
     * @param jsonArray
     *            A JSON array, may be null.
     * @return A list of the elements that are JSON objects; empty if the array is null.
     * @throws JSONException
     */
    public static List<NcJSONObject> toNcJsonObjectList(JSONArray jsonArray) throws JSONException {
        List<NcJSONObject> list = new ArrayList<NcJSONObject>();
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    list.add(new NcJSONObject(jsonObj));
                }
            }
        }
        return list;
    }

    /**
     * Converts a {@link Map} to a {@link JSONObject}.
     *
     * @param map
     *            Any map of Strings to objects.
     * @return A new {@link JSONObject} instance with the given data.
     */
    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys must be Strings; entries with a null key are skipped.
            String key = (String) entry.getKey();

            if (key == null) {
                continue;
            }
            try {
                // A value that wraps to null removes the key, so unsupported values are absent
                // from the result.
                json.put(key, wrap(entry.getValue()));
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException : ", e);
            }
        }
        return json;
    }

    /**
     * Converts a {@link SparseArray} to a {@link JSONObject}.
     *
     * @param sparseArray
     *            Any sparse array of objects.
     * @return A new {@link JSONObject} instance with the given data.
     */
    public static JSONObject sparseArrayToJson(SparseArray<?> sparseArray) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sparseArray.keyAt(i);
            try {
                // Integer keys become decimal strings, e.g. 7 becomes "7".
                json.put(String.valueOf(key), wrap(sparseArray.get(key)));
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException : ", e);
            }
        }
        return json;
    }

    /**
     * Converts a {@link Collection} to a {@link JSONArray}.
     *
     * @param collection
     *            Any collection of objects, may be null.
     * @return A new {@link JSONArray} instance with the given data.
     */
    public static JSONArray collectionToJson(Collection collection) {
        JSONArray json = new JSONArray();
        if (collection != null) {
            for (Object value : collection) {
                // Unsupported values become null entries, so positions match the collection.
                json.put(wrap(value));
            }
        }
        return json;
    }

    /**
     * Converts an array, with any depth, to a {@link JSONArray}. Primitive arrays are supported.
     *
     * @param array
     *            Any array of objects or primitives.
     * @return A new {@link JSONArray} instance with the given data.
     * @throws JSONException
     *             If the parameter is not an array.
     */
    public static JSONArray arrayToJson(Object array) throws JSONException {
        Class<?> type = array.getClass();
        if (!type.isArray()) {
            throw new JSONException("Not a primitive data: " + type);
        }
        final int length = Array.getLength(array);

        JSONArray json = new JSONArray();
        for (int i = 0; i < length; ++i) {
            // Array.get boxes primitives, so int[]{1, 2} becomes [1,2]; nested arrays recurse.
            json.put(wrap(Array.get(array, i)));
        }

        return json;
    }

    /**
     * This method tries to convert the given object to a value that can be stored in JSON.
     *
     * @param o
     *            Object that needs to be wrapped.
     * @return If the object is already a {@link JSONObject} or a {@link JSONArray}, the same instance is returned. If
     *         the object is a {@link Collection}, an array or a {@link Map}, a corresponding instance of
     *         {@link JSONArray} or {@link JSONObject} is returned. Boxed primitives and Strings are returned as is,
     *         other java.* objects as their string form. In all other cases, or on error, the return value is null.
     */
    @SuppressWarnings("unchecked")
    private static Object wrap(Object o) {
        // Containers are checked before scalars. Any exception during nested conversion is
        // swallowed and gives null.
        if (o == null) {
            return null;
        }

        // Returned as the same instance, so later changes to it show in the result.
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }

        try {
            if (o instanceof Collection) {
                return collectionToJson((Collection) o);
            } else if (o.getClass().isArray()) {
                return arrayToJson(o);
            }
            if (o instanceof Map) {
                return mapToJson((Map<String, Object>) o);
            }
            if (o instanceof Boolean || o instanceof Byte || o instanceof Character || o instanceof Double
                    || o instanceof Float || o instanceof Integer || o instanceof Long || o instanceof Short
                    || o instanceof String) {
                return o;
            }
            // Other java.* types such as BigDecimal become their toString. JSONObject.NULL and
            // non-java classes fall through to null.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
            // ignored
        }

        return null;
    }
}
