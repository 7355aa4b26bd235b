/*
 * An unchecked base exception, so callers need not declare or catch SDK failures.
 */
package com.sybenex.android.mop;

/**
 * Base of the SDK's exceptions.
 */
public class NcException extends RuntimeException {
    public NcException() {
        super();
    }

    public NcException(String message) {
        super(message);
    }
}
