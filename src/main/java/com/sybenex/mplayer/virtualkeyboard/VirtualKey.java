/*
 * Immutable value for one virtual key, holding a required display name, a required key code and an
 * optional resource name. Equality, hashing and the text form cover all three fields, so two keys
 * with identical fields act alike in sets and maps.
 */
package com.sybenex.mplayer.virtualkeyboard;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VirtualKey {
    @NotNull
    private final String displayName;
    @NotNull
    private final String keyCode;
    @Nullable
    private final String resourceName;

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    @NotNull
    public final String getKeyCode() {
        return this.keyCode;
    }

    @Nullable
    public final String getResourceName() {
        return this.resourceName;
    }

    /**
     * Both required strings are checked first, and a null one throws at once; resourceName may be
     * null.
     */
    public VirtualKey(@NotNull String displayName, @NotNull String keyCode, @Nullable String resourceName) {
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(keyCode, "keyCode");
        this.displayName = displayName;
        this.keyCode = keyCode;
        this.resourceName = resourceName;
    }

    @NotNull
    public String toString() {
        return "VirtualKey(displayName=" + this.displayName + ", keyCode=" + this.keyCode + ", resourceName=" + this.resourceName + ")";
    }

    /**
     * Equals 961·h(displayName) + 31·h(keyCode) + h(resourceName), where a null field contributes
     * 0. For "A", "B", null this is 62465 + 2046 = 64511.
     */
    public int hashCode() {
        String value = this.displayName;
        int partial = (value != null ? value.hashCode() : 0) * 31;
        value = this.keyCode;
        int combined = ((value != null ? value.hashCode() : 0) + partial) * 31;
        value = this.resourceName;
        return combined + (value != null ? value.hashCode() : 0);
    }

    /**
     * The same instance returns true at once. Otherwise all three fields must match under
     * null-safe comparison, and a null or non-VirtualKey argument gives false.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof VirtualKey) {
                VirtualKey key = (VirtualKey)other;
                if (Intrinsics.areEqual(this.displayName, key.displayName) && Intrinsics.areEqual(this.keyCode, key.keyCode) && Intrinsics.areEqual(this.resourceName, key.resourceName)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
