/*
 * Receives the ApiResult of one asynchronous YetiApiClient request.
 */
package com.sybenex.yetisdk;

interface ResultCallback
{
    void onCompleted(ApiResult result);
}
