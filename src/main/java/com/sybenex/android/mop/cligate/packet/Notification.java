/*
 * Base class for packets that are received but not sent; toPacket returns null unless a subclass
 * overrides it.
 */
package com.sybenex.android.mop.cligate.packet;

public abstract class Notification extends Packet {
    public Notification(String name) {
        super(name);
    }

    @Override
    public String toPacket() {
        return null;
    }
}
