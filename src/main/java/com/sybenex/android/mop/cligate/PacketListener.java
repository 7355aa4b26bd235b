/*
 * Callback given each packet that passes the filter of its ListenerWrapper; the same interface
 * serves both received and sent packets.
 */
package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.Packet;

public interface PacketListener {

    void processPacket(Packet packet);

}
