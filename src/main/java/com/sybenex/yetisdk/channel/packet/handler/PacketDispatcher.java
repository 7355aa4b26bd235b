/*
 * Routes each incoming packet, by its runtime type, to one of four abstract handlers that a
 * subclass supplies: presence messages, user info, user logout and signaling notifications. Any
 * other packet type falls into an empty branch and is ignored. A JSONException thrown by a handler
 * is caught and its stack trace printed, so it is not passed on to the caller of processPacket.
 * Other exceptions from a handler are not caught here.
 */
package com.sybenex.yetisdk.channel.packet.handler;

import com.sybenex.yetisdk.channel.packet.presence.PresenceMessage;
import com.sybenex.yetisdk.channel.packet.presence.UserInfo2;
import com.sybenex.yetisdk.channel.packet.presence.UserLogout2;
import com.sybenex.yetisdk.signaling.request.NotifySignalingMessage;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.channel.PacketListener2;

import org.json.JSONException;

/**
 * 패킷 수신 처리를 담당하는 클래스이다.
 */
public abstract class PacketDispatcher implements PacketListener2 {
    
    @Override
    public void processPacket(Packet2 packet) {
        // The instanceof checks run in this order and the first match wins, so a class extending
        // more than one of these types goes to the earliest branch.
        if (packet instanceof PresenceMessage) {
            PresenceMessage s = (PresenceMessage) packet;

            try {
                handlePresenceMessage(s);
            }
            catch(JSONException jsonExcept) {
                // The failure is only printed; the packet is dropped and no error is reported to
                // the caller.
                jsonExcept.printStackTrace();
            }
        }
        else if (packet instanceof UserInfo2) {
            UserInfo2 s = (UserInfo2) packet;

            try {
                handleUserInfo(s);
            }
            catch(JSONException jsonExcept) {
                jsonExcept.printStackTrace();
            }
        }
        else if (packet instanceof UserLogout2) {
            UserLogout2 s = (UserLogout2) packet;

            try {
                handleUserLogout(s);
            }
            catch(JSONException jsonExcept) {
                jsonExcept.printStackTrace();
            }
        }
        else if (packet instanceof NotifySignalingMessage) {
            NotifySignalingMessage s = (NotifySignalingMessage) packet;

            try {
                // NotifySignalingMessage is the only type routed to handleOther; anything
                // unmatched reaches the empty else.
                handleOther(s);
            }
            catch(JSONException jsonExcept) {
                jsonExcept.printStackTrace();
            }
        }
        else {
            // 실제 처리는 하지 않는다.
        }
    }

    /**
     * Each handler may throw JSONException; processPacket catches it separately for each packet.
     */
    public abstract void handleUserInfo(UserInfo2 userInfo) throws JSONException;
    public abstract void handleUserLogout(UserLogout2 userLogout) throws JSONException;
    public abstract void handleOther(NotifySignalingMessage notifySignalingMessage) throws JSONException;

    public abstract void handlePresenceMessage(PresenceMessage presenceMessage) throws JSONException;
}
