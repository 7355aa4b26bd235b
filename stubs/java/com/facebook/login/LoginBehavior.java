// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
