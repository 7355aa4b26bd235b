/*
 * Routes each incoming packet to one of four abstract callbacks by checking its runtime class
 * against Notice, UserInfo, UserLogout and NotifySignaling, in that order. A subclass supplies the
 * four handlers and is then registered as an ordinary PacketListener. processPacket catches and
 * prints a JSONException thrown by any handler, so the exception never reaches the connection that
 * delivered the packet. A packet of any other type is dropped without a callback.
 */
package com.sybenex.android.mop.cligate.api.listener;

import com.sybenex.android.mop.cligate.PacketListener;
import com.sybenex.android.mop.cligate.api.packet.Notice;
import com.sybenex.android.mop.cligate.api.packet.UserInfo;
import com.sybenex.android.mop.cligate.api.packet.UserLogout;
import com.sybenex.android.mop.cligate.api.packet.signaling.NotifySignaling;
import com.sybenex.android.mop.cligate.packet.Packet;

import org.json.JSONException;

/**
 * Notification 을 수신하기 위해 사용하기 위한 추상 클래스.
 */
public abstract class NotificationListener implements PacketListener {
    public abstract void onNotice(Notice notice) throws JSONException;
    public abstract void onUserInfo(UserInfo userInfo) throws JSONException;
    public abstract void onUserLogout(UserLogout userLogout) throws JSONException;
    public abstract void onNotifySignaling(NotifySignaling notifySignaling) throws JSONException;

    /**
     * Only the first matching branch runs. In the shown code, each of the four notification
     * classes extends Notification directly, so no packet can match two branches.
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Notice) {
            Notice tNotice = (Notice) packet;

            try {
                onNotice(tNotice);
            } catch (JSONException ex) {
                // The stack trace is printed and the listener stays in place for later packets.
                // The failed notification is not handed to the handler again.
                ex.printStackTrace();
            }
        } else if (packet instanceof UserInfo) {
            UserInfo tUserInfo = (UserInfo) packet;

            try {
                onUserInfo(tUserInfo);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (packet instanceof UserLogout) {
            UserLogout tUserLogout = (UserLogout) packet;

            try {
                onUserLogout(tUserLogout);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (packet instanceof NotifySignaling) {
            NotifySignaling tNotifySignaling = (NotifySignaling) packet;

            try {
                onNotifySignaling(tNotifySignaling);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
