/*
 * Unchecked exception that carries only a message.
 */
package com.sybenex.android.mop.internal;

public class ContextNotFoundException extends RuntimeException {
    public ContextNotFoundException(String message) {
        super(message);
    }
}
