/*
 * Unchecked exception with a message, thrown when login precedes initialize.
 */
package com.sybenex.yetisdk;

public class YetiException extends RuntimeException {

    public YetiException(String message) {
        super(message);
    }
}
