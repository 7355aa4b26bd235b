/*
 * Checks an Integer argument against optional inclusive bounds set through the chainable setMin
 * and setMax; a null value always fails.
 */
package com.sybenex.android.mop.internal.validate;

public class RangeValidator extends AbstractValidator<Integer> {
    private Integer mMin;
    private Integer mMax;


    public RangeValidator(String name, Integer value) {
        super(name, value);
    }

    @Override
    public boolean isValid() {
        if(mValue == null) {
            return false;
        }

        int value = mValue.intValue();

        // A null bound is not checked, so with neither bound set any non-null value passes. Bounds
        // are inclusive, so a value of 10 with max 10 passes.
        if(mMin != null && mMin.intValue() > value) {
            return false;
        }

        if (mMax != null && mMax.intValue() < value) {
            return false;
        }

        return true;
    }

    @Override
    public String getDisplayErrorMessage() {

        if(mValue == null)
            return String.format("Argument %s cannot be null.", mName);

        int value = mValue.intValue();

        // With both bounds set, either violation gives the between message; for example min 1, max
        // 10 and value 0 give 'Argument x is 0. Must be between 1 and 10.' The last branch is
        // reached only when the value is in range.
        if(mMin != null && mMax != null && (mMin.intValue() > value || mMax.intValue() < value)) {
            return String.format("Argument %s is %s. Must be between %s and %s.", mName, mValue, mMin, mMax);
        } else if(mMin != null && mMin.intValue() > value) {
            return String.format("Argument %s is %s. Must be greater than or equal to %s.", mName, mValue, mMin);
        } else if(mMax != null && mMax.intValue() < value) {
            return String.format("Argument %s is %s. Must be less than or equal to %s.", mName, mValue, mMax);
        } else {
            return String.format("Argument %s is %s.", mName, mValue);
        }

    }

    @Override
    public String getDisplayValue() {
        return String.valueOf(mValue);
    }

    public RangeValidator setMin(Integer min) {
        mMin = min;
        return this;
    }

    public RangeValidator setMax(Integer max) {
        mMax = max;
        return this;
    }
}
