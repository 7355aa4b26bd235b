/*
 * Checks that a string names an existing Android resource of at least one requested kind. Callers
 * must set a Context and add the types to try before calling isValid. The types are tried in the
 * order added, and the first lookup that returns a nonzero id succeeds.
 */
package com.sybenex.android.mop.internal.validate;

import android.content.Context;

import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceValidator extends AbstractValidator<String> {

    public enum RESOURCE_TYPE {
        STRING, INTEGER, DRAWABLE, MIPMAP, LAYOUT, ID, DIMEN, ARRAY
    }

    private Context mContext;
    /**
     * Types to look up; duplicates are allowed and only repeat a lookup.
     */
    private List<RESOURCE_TYPE> mTypes = new ArrayList<>();

    public ResourceValidator(String name, String value) {
        super(name, value);
    }

    public ResourceValidator setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public ResourceValidator addRescourceType(RESOURCE_TYPE type) {
        mTypes.add(type);
        return this;
    }

    public ResourceValidator addRescourceTypes(List<RESOURCE_TYPE> types) {
        mTypes.addAll(types);
        return this;
    }

    @Override
    public boolean isValid() {
        // Without a Context no lookup is possible, and getDisplayErrorMessage reports this case
        // with its own message.
        if(mContext == null)
            return false;

        // Stays 0 when the type list is empty, so a validator with no types always fails.
        int id = 0;
        for(RESOURCE_TYPE type : mTypes) {
            switch (type) {
                case STRING:
                    id = ResourceUtils.getStringResId(mContext, this.mValue);
                    break;
                case INTEGER:
                    id = ResourceUtils.getIntegerResId(mContext, this.mValue);
                    break;
                case DRAWABLE:
                    id = ResourceUtils.getDrawableResId(mContext, this.mValue);
                    break;
                case MIPMAP:
                    id = ResourceUtils.getMipmapResId(mContext, this.mValue);
                    break;
                case LAYOUT:
                    id = ResourceUtils.getLayoutResId(mContext, this.mValue);
                    break;
                case ID:
                    id = ResourceUtils.getIdResId(mContext, this.mValue);
                    break;
                case DIMEN:
                    id = ResourceUtils.getDimenResId(mContext, this.mValue);
                    break;
                case ARRAY:
                    id = ResourceUtils.getArrayResId(mContext, this.mValue);
                    break;
                default:
                    id = 0;
            }

            // An id of 0 is treated as not found, so the loop moves on to the next type; the first
            // hit ends the search.
            if(id != 0)
                break;
        }

        if (id != 0)
            return true;
        else
            return false;
    }

    @Override
    public String getDisplayErrorMessage() {
        if(mContext == null)
            return "Context is null. Please call 'setContext()' before validate.";

        // Reached once a Context is set but every lookup has returned 0.
        return String.format("Can not find resource for %s(%s). ", mName, mValue);
    }


    @Override
    public String getDisplayValue() {
        return mValue == null ? "null" : mValue.toString();
    }


}
