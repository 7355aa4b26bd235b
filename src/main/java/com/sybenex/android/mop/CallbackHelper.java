package com.sybenex.android.mop;

import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry holding at most one callback per CallbackId.
 */
public final class CallbackHelper {
	private static final String TAG = CallbackHelper.class.getSimpleName();

	public enum CallbackId {
		Login(true),                 // return result forever (callback is never removed once it is registered)
		Billing(true),               // return result forever (callback is never removed once it is registered)
		Payment(true),               // return result forever (callback is never removed once it is registered)
		WebLogout(true),             // return result forever (callback is never removed once it is registered)
		PushRegisterDeviceToken,
		PushUnRegisterDeviceToken,
		PushUpdateDeviceTokenOptions,
		PushGetDeviceTokenInfo,
		RedeemedItem(true),
		ShowAgreement,
        OneStorePayment(true),
		OpenWebView; 

		/**
		 * Permanent callbacks stay until unregistered; the others are removed by the first
		 * getCallback, so executeCallback reaches them once.
		 */
		private boolean isPermanent;

		private CallbackId() {
			this.isPermanent = false; // return result only one time
		}

		private CallbackId(boolean isPermanent) {
			this.isPermanent = isPermanent;
		}
	}

	private static CallbackHelper mInstance = null;
	/**
	 * Keyed by ordinal, so reordering the enum changes the keys.
	 */
	private Map<Integer, NcCallback> mCallbacks;
	
    private CallbackHelper() {
    	mCallbacks = Collections.synchronizedMap(new HashMap<Integer, NcCallback>());
    }
    
    public static CallbackHelper get() {
    	if (mInstance == null) {
    		synchronized (CallbackHelper.class) {
    			if (mInstance == null) {
    				mInstance = new CallbackHelper();
    			}
    		}
    	}
    	
    	return mInstance;
    }
    
    public void executeCallback(CallbackId id, NcResult result) {
    	NcCallback callback = getCallback(id);
    	
    	if (callback != null) {
    		// A null result is delivered as success.
    		callback.onCompleted(result == null ? NcResultBuilder.buildSuccess() : result);
    	}
    }
    
    public NcCallback getCallback(CallbackId id) {
    	if (mCallbacks != null) {
    		return !id.isPermanent ? mCallbacks.remove(id.ordinal()) : mCallbacks.get(id.ordinal());
    	}
    	
    	return null;
    }

    public void registerCallback(CallbackId id, NcCallback callback) {
    	// A later registration replaces the earlier one; null is ignored.
    	if (callback != null) {
    		mCallbacks.put(id.ordinal(), callback);
    	}
    }
    
    public void unregisterCallback(CallbackId id) {
    	mCallbacks.remove(id.ordinal());
    }
}
