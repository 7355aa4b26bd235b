/*
 * Runs the argument checks for a public API call and reports failures. A caller builds a Validate
 * with the call's MetaData and an optional callback, registers validators with addValidator,
 * optionally adds extra logged values with setLog, and then calls isValid. isValid first records
 * the call and its parameters through ApiLogManager and the debug log. It then requires SDK
 * initialization unless that was turned off, and runs the validators in order. On failure it logs
 * a warning and sends an error result to the callback, and it returns whether the call may
 * proceed.
 */
package com.sybenex.android.mop.internal.validate;

import android.text.TextUtils;

import com.sybenex.android.mop.ApiLogManager;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Validate {

    private final static String TAG = Validate.class.getSimpleName();
    private String mFormat = null;
    private Object[] mArgs = null;
    private MetaData mMetaData;
    private NcCallback mCallback;
    /**
     * When true, isValid fails with NOT_INITIALIZED before any validator runs if the SDK is not
     * initialized; the constructors that take no flag set it to true.
     */
    private boolean mSdkInitializationRequired;
    private List<AbstractValidator> mValidatorList = new ArrayList<>();

    public Validate(MetaData metaData) {
        this(null, metaData, true);
    }

    public Validate(MetaData metaData, boolean isSdkInitializationRequired) {
        this(null, metaData, isSdkInitializationRequired);
    }

    public Validate(NcCallback callback, MetaData metaData) {
        this(callback, metaData, true);
    }

    public Validate(NcCallback callback, MetaData metaData, boolean isSdkInitializationRequired) {
        mMetaData = metaData;
        mCallback = callback;

        if(mMetaData == null) {
            // A null MetaData is replaced so that later getApiClass and getApiMethod calls have an
            // object to work on.
            mMetaData = new MetaData();
        }

        mSdkInitializationRequired = isSdkInitializationRequired;
    }

    /**
     * Builds the debug line as method[name=value, ...] from the validators' display values,
     * followed by the setLog text. For example, a validator id holding 'a' and setLog("count=%d",
     * 3) give load[id=a, count=3] when the API method is load. A formatting failure is logged and
     * leaves only the separator.
     */
    private String getLog() {
        if(mMetaData == null)
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append(mMetaData.getApiMethod());
        sb.append("[");

        int count = mValidatorList.size();
        AbstractValidator validator;
        for(int i = 0; i < count; i++) {
            validator = mValidatorList.get(i);
            sb.append(validator.getName());
            sb.append("=");
            sb.append(validator.getDisplayValue());
            if(i < count-1)
                sb.append(", ");
        }


        if (!TextUtils.isEmpty(mFormat)) {
            if (count > 0) {
                sb.append(", ");
            }
            try {
                sb.append(String.format(mFormat, mArgs));
            } catch (Exception e) {
                LogUtils.e(TAG, "getLog() Exception", e);
            }
        }



        sb.append("]");

        return sb.toString();
    }


    private JSONObject getLogParams() {
        JSONObject result = new JSONObject();
        try {
            for(AbstractValidator validator : mValidatorList) {
                result.put(validator.getName(), validator.getJsonValue());
            }

            if(!TextUtils.isEmpty(mFormat) && mArgs != null) {
                // Names come from splitting the format on commas and taking the text before '='.
                // They are paired with args by position, up to the shorter count, so format
                // 'id=%s, count=%d' with args ('a', 3) yields the keys id and count.
                String[] tmp = mFormat.split(",");
                int len = tmp.length < mArgs.length ? tmp.length : mArgs.length;
                for(int i = 0; i < len; i++) {
                    String name = tmp[i].split("=")[0].trim();
                    String value = Utils.getJsonEscapedString(mArgs[i]);

                    if(name != null && value != null)
                        result.put(name, value);
                }
            }

        } catch (JSONException e) {
            LogUtils.e(mMetaData.getApiClass(), "JSONException", e);
        }

        return result;
    }


    public void addValidator(AbstractValidator validator) {
        mValidatorList.add(validator);
    }

    public boolean isValid() {
        boolean result = false;

        String errorMessage = null;

        // custom log
        if(ApiLogManager.get().isActive(mMetaData)) {
            // Logging happens before any check, so calls that are rejected are recorded too.
            ApiLogManager.get().start(getLogParams(), mMetaData);
        }

        if(NcEnvironment.get().getCurrentEnableLog())
            LogUtils.d(mMetaData == null ? "ApiCalled" : mMetaData.getApiClass(), getLog());

        if(mSdkInitializationRequired && !NcPlatformSdk.isInitialized()) {
            if(mMetaData != null) {
                LogUtils.w(mMetaData.getApiClass(), String.format("%s Error : %s", mMetaData.getApiMethod(),
                        "The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."));
            }

            if(mCallback != null) {
                mCallback.onCompleted(
                        NcResultBuilder.buildError(
                                mMetaData == null ? NcDomain.NcPlatformSdk_Initialize.getCode() : mMetaData.getApiDomain(),
                                NcError.Error.NOT_INITIALIZED,
                                "The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."
                        ));
            }

        } else {
            // With no validators the result is true; otherwise the first failing validator stops
            // the loop and supplies the error message.
            result = true;
            for (AbstractValidator validator : mValidatorList) {
                if (!validator.isValid()) {
                    result = false;
                    errorMessage = validator.getDisplayErrorMessage();
                    break;
                } else {
                    result = true;
                }
            }

            if (!result) {
                if(mMetaData != null) {
                    LogUtils.w(mMetaData.getApiClass(), String.format("%s Error : %s", mMetaData.getApiMethod(), errorMessage));
                }

                // The callback hears only about failures; on success nothing is sent and the
                // caller continues.
                if(mCallback != null) {
                    mCallback.onCompleted(
                            NcResultBuilder.buildError(
                                    mMetaData == null ? NcDomain.NcPlatformSdk_Initialize.getCode() : mMetaData.getApiDomain(),
                                    NcError.Error.INVALID_PARAMETER,
                                    errorMessage
                            ));
                }
            }
        }

        return result;
    }

    public void setLog(String format, Object... args) {

        // With logging off nothing is stored, so getLog and getLogParams then see no extra values.
        if (!NcEnvironment.get().getCurrentEnableLog()) {
            return;
        }

        for (int i = 0; i < args.length; i++) {
            // Null arguments become the string "null" in the varargs array itself, so an array
            // passed in directly by the caller is changed.
            if (args[i] == null) {
                args[i] = "null";
            }
        }

        mFormat = format;
        mArgs = args;
    }
}
