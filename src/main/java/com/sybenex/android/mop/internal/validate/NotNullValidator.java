/*
 * Fails only when the argument is null, and passes its value through Utils.getJsonEscapedString
 * when Validate builds the logged JSON parameters.
 */
package com.sybenex.android.mop.internal.validate;

import com.sybenex.android.mop.Utils;

public class NotNullValidator extends AbstractValidator<Object> {

    public NotNullValidator(String name, Object value) {
        super(name, value);
    }

    public boolean isValid() {
        return mValue != null;
    }

    @Override
    public String getDisplayErrorMessage() {
        return String.format("Argument %s cannot be null.", mName);
    }

    @Override
    public Object getJsonValue() {
        return Utils.getJsonEscapedString(mValue);
    }

}
