/*
 * Callback given each packet that passes the filter of its InterceptorWrapper.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.Packet;

public interface PacketInterceptor {

    void interceptPacket(Packet packet);

}
