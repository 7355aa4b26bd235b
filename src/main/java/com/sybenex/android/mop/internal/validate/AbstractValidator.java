/*
 * Base for argument checks: each holds a parameter name and value, subclasses decide validity and
 * the error text, and the display and JSON forms default to toString and the raw value.
 */
package com.sybenex.android.mop.internal.validate;

public abstract class AbstractValidator<T> {

    protected String mName;
    protected T mValue;

    public AbstractValidator(String name, T value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getDisplayValue() {
        return mValue == null ? "null" : mValue.toString();
    }

    public Object getJsonValue() {
        return mValue;
    }

    public abstract boolean isValid();

    public abstract String getDisplayErrorMessage();

    public String getName() {
        return mName;
    }
}
