package com.sybenex.android.mop.cligate.api.listener;

import com.sybenex.android.mop.cligate.Connection;
import com.sybenex.android.mop.cligate.PacketListener;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Packet;

/**
 *  IQ 를 전송한 후 응답을 전달 받기 위해 사용하는 추상 클래스. 응답을 한 번 처리한 후 Connection 에서 자신을 제거한다.
 */
public abstract class IQListener implements PacketListener {
    /**
     * Set once in the constructor and used only to unregister this listener after its response.
     */
    private Connection mConnection;

    protected IQListener(Connection connection) {
        this.mConnection = connection;
    }

    public abstract void processPacket(IQ packet);

    @Override
    public void processPacket(Packet packet) {
        // A packet that is not an IQ makes this cast throw ClassCastException.
        this.processPacket((IQ) packet);
        // Removal runs only after the callback returns, so a callback that throws leaves this
        // listener registered.
        if (mConnection != null) {
            mConnection.removePacketListener(this);
        }
    }
}
