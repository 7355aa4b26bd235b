/*
 * Checks that an argument is present and non-empty; the constructors limit the value to a String,
 * List, Map, JSONArray or JSONObject.
 */
package com.sybenex.android.mop.internal.validate;

import android.text.TextUtils;

import com.sybenex.android.mop.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotEmptyValidator extends AbstractValidator<Object> {

    public NotEmptyValidator(String name, String value) {
        super(name, value);
    }

    public NotEmptyValidator(String name, List value) {
        super(name, value);
    }

    public NotEmptyValidator(String name, Map value) {
        super(name, value);
    }

    public NotEmptyValidator(String name, JSONArray value) {
        super(name, value);
    }

    public NotEmptyValidator(String name, JSONObject value) {
        super(name, value);
    }

    @Override
    public boolean isValid() {
        boolean result;

        // Each supported type is tested by its own length or size, so an empty string, list, map
        // or JSON container fails. A null value matches no instanceof test and reaches the final
        // branch, which gives false.
        if (mValue instanceof String) {
            result = !TextUtils.isEmpty((String) mValue);
        } else if (mValue instanceof JSONArray) {
            JSONArray value = (JSONArray)mValue;
            result = value != null && value.length() != 0;
        } else if (mValue instanceof List) {
            List value = (List)mValue;
            result = value != null && value.size() != 0;
        } else if (mValue instanceof Map) {
            Map value = (Map)mValue;
            result = value != null && value.size() != 0;
        } else if (mValue instanceof JSONObject) {
            JSONObject value = (JSONObject)mValue;
            result = value != null && value.length() != 0;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public String getDisplayErrorMessage() {
        return String.format("Argument %s cannot be null or empty.", mName);
    }


    @Override
    public String getDisplayValue() {
        return mValue == null ? "null" : mValue.toString();
    }

    /**
     * Validate.getLogParams puts this into the logged JSON parameters, so the value goes through
     * Utils.getJsonEscapedString instead of being returned raw as in the base class.
     */
    @Override
    public Object getJsonValue() {
        return Utils.getJsonEscapedString(mValue);
    }
}
