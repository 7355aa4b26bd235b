/*
 * Generic callback with untyped arguments and result, stored by InternalCallbackHelper.
 */
package com.sybenex.android.mop.internal;

public interface InternalCallback {
	Object callback(Object...params);
}
