/*
 * Holds process-wide streaming settings in static fields: an on/off flag, a nullable endpoint and
 * three fixed interval values. The nested accessor is a single shared object whose methods just
 * forward to the static methods, so both paths read and write the same state. The flag starts
 * false and the endpoint null until the setters are called.
 */
package com.sybenex.yetisdk;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.Nullable;

public final class Environment2 {

    /**
     * The only accessor instance, built through the marker constructor with a null marker.
     */
    public static final EnvironmentAccessor accessor = new EnvironmentAccessor(null);

    private static boolean enabled;
    @Nullable
    private static String endpoint;


    private Environment2() {
    }

    public static final class EnvironmentAccessor {
        private EnvironmentAccessor() {
        }

        /**
         * Ignores the marker and delegates to the private constructor.
         */
        public EnvironmentAccessor(DefaultConstructorMarker marker) {
            this();
        }

        public final void setEndpoint(@Nullable String endpoint) {
            Environment2.setEndpoint(endpoint);
        }

        public final void setEnabled(boolean enabled) {
            Environment2.setEnabled(enabled);
        }

        public final boolean getEnabled() {
            return Environment2.getEnabled();
        }

        @Nullable
        public final String getEndpoint() {
            return Environment2.getEndpoint();
        }

        public final int getDefaultTimeout() {
            return Environment2.getDefaultTimeout();
        }

        public final int getLongTimeout() {
            return Environment2.getLongTimeout();
        }

        public final int getGatePingInterval() {
            // Logs under the class's tag on every call, then returns the same value it logged.
            YetiLog.debug(Environment2.getTag(), "getTimeIntervalCliGatePing call " + Environment2.getGatePingInterval());
            return Environment2.getGatePingInterval();
        }
    }

    public static final void setEndpoint(String endpoint) {
        Environment2.endpoint = endpoint;
    }

    public static final void setEnabled(boolean enabled) {
        Environment2.enabled = enabled;
    }

    public static final boolean getEnabled() {
        return enabled;
    }

    public static final String getEndpoint() {
        return endpoint;
    }

    /**
     * No code in this class reassigns 30000, 60000 or 25000, so their getters always return these
     * initial values.
     */
    private static int defaultTimeout = 30000;

    public static final int getDefaultTimeout() {
        return defaultTimeout;
    }

    /**
     * Evaluates to "Environment2" and tags the ping-interval debug log.
     */
    private static final String tag = Environment2.class.getSimpleName();

    public static final String getTag() {
        return tag;
    }

    private static int longTimeout = 60000;

    public static final int getLongTimeout() {
        return longTimeout;
    }

    private static int gatePingInterval = 25000;

    public static final int getGatePingInterval() {
        return gatePingInterval;
    }
}
