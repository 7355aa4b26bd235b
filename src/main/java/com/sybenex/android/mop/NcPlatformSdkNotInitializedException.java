/*
 * A subclass of NcException with a no-argument constructor and one that takes a message.
 */
package com.sybenex.android.mop;

public class NcPlatformSdkNotInitializedException extends NcException
{
    public NcPlatformSdkNotInitializedException()
    {
        super();
    }

    public NcPlatformSdkNotInitializedException(String message)
    {
        super(message);
    }
}
