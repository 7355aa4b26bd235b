package com.sybenex.yetisdk.common;

/**
 * The packet body decoder under the name the login and message replies use; it is
 * com.sybenex.yetisdk.data.Codec.
 */
public class Codec extends com.sybenex.yetisdk.data.Codec {
}
