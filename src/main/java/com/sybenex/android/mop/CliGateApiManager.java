/*
 * Sends CliGate signaling requests and turns each reply into an NcCallback result. The single
 * instance registers its packet parsers with ProviderManager when it is constructed. Each public
 * request method runs the same steps: checkConnected first, and on failure it reports the method's
 * code with 3001. On success it builds the request packet and adds an IQListener filtered on that
 * packet's transaction id. It then sets the parameters and sends the packet. The reply that
 * matches is logged with its round-trip delay and passed to the callback, either as success data
 * or as an error tagged with the method's code.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.cligate.api.listener.IQListener;
import com.sybenex.android.mop.cligate.api.packet.Notice;
import com.sybenex.android.mop.cligate.api.packet.UserInfo;
import com.sybenex.android.mop.cligate.api.packet.UserLogout;
import com.sybenex.android.mop.cligate.api.packet.push.GetPushsBadgeCountIQ;
import com.sybenex.android.mop.cligate.api.packet.push.ListPushsIQ;
import com.sybenex.android.mop.cligate.api.packet.push.RemovePushsIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.CreateRoomIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.GetAppDataIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.GetIceServersIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.JoinIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.LeaveRoomIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.ListGamesIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.NotifySignaling;
import com.sybenex.android.mop.cligate.api.packet.signaling.RegisterUserIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.SendMessageIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.SetAppDataIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.SignalingKeepAliveIQ;
import com.sybenex.android.mop.cligate.api.packet.signaling.UpdateRoomIQ;
import com.sybenex.android.mop.cligate.filter.IQTransactionIdFilter;
import com.sybenex.android.mop.cligate.model.ErrorData;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.provider.ProviderManager;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

/**
 * a class which has api call.
 *
 * { @hide }
 *
 */
public class CliGateApiManager extends BaseCliGateManager {
    static private final String TAG = CliGateApiManager.class.getSimpleName();
    /**
     * Created lazily by get(); constructing it is what runs registerProviders, so provider
     * registration happens once per process through this field.
     */
    static private  CliGateApiManager mInstance;

    /**
     * Separate log tag used only for the round-trip timing lines, which measure from
     * apiCallStartedTimeMs to the moment the matching reply is processed.
     */
    private final static String API_DELAY_TAG = "API_DELAY";

    /**
     * Double-checked lazy creation: the first call builds the instance, and with it the provider
     * registrations; every later call returns the same object.
     */
    static public CliGateApiManager get() {
        if(mInstance == null)
            synchronized (CliGateApiManager.class) {
                if (mInstance == null)
                    mInstance = new CliGateApiManager();
            }
        return mInstance;
    }

    private CliGateApiManager() {
        registerProviders();
    }

    /**
     * Associates path strings with IQ providers and with notification providers in the shared
     * ProviderManager. Of the IQ types, only KeepAlive, RegisterUser, Join, LeaveRoom, SendMessage
     * and GetIceServers are sent from this class; CreateRoom, ListGames, UpdateRoom, SetAppData,
     * GetAppData and the push types are only registered here.
     */
    private void registerProviders() {
        // IQ and notification providers
        ProviderManager providerManager = ProviderManager.getInstance();
        providerManager.addIQProvider("/MplayerSignaling/KeepAlive",     new SignalingKeepAliveIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/RegisterUser",  new RegisterUserIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/CreateRoom",    new CreateRoomIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/Join",          new JoinIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/LeaveRoom",     new LeaveRoomIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/SendMessage",   new SendMessageIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/GetIceServers", new GetIceServersIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/ListGames",     new ListGamesIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/UpdateRoom",    new UpdateRoomIQ.Provider());
        providerManager.addIQProvider("/MplayerPush/GetPushsBadgeCount", new GetPushsBadgeCountIQ.Provider());
        providerManager.addIQProvider("/MplayerPush/ListPushs",          new ListPushsIQ.Provider());
        providerManager.addIQProvider("/MplayerPush/RemovePushs",        new RemovePushsIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/SetAppData",    new SetAppDataIQ.Provider());
        providerManager.addIQProvider("/MplayerSignaling/GetAppData",    new GetAppDataIQ.Provider());

        providerManager.addNotificationProvider("/Presence/Message",        new Notice.Provider());
        providerManager.addNotificationProvider("/Presence/UserInfo",       new UserInfo.Provider());
        providerManager.addNotificationProvider("/Presence/UserLogout",     new UserLogout.Provider());
        providerManager.addNotificationProvider("/MplayerSignaling/NotifySignaling",   new NotifySignaling.Provider());
    }

    /**
     * Uses 812 as the code both for a failed connection check (with 3001) and for an error reply.
     * The timer starts inside onSuccess, so the logged delay covers only the send and reply, not
     * the connection check.
     */
    public void getIceServers (final NcCallback callback) {
        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onConnectFail(ErrorData errorData) {
                processCallback(callback, NcResultBuilder.buildError(812, 3001, ""));
            }

            @Override
            public void onSuccess() {
                final long apiCallStartedTimeMs = System.currentTimeMillis();

                GetIceServersIQ getIceServersIQ = new GetIceServersIQ();
                // The filter matches on this packet's transaction id, so the listener reacts only
                // to the reply to this particular request and not to other traffic on mConnection.
                IQTransactionIdFilter filter = new IQTransactionIdFilter(getIceServersIQ.getTransactionId());

                // The listener is registered before sendPacket, so a reply cannot arrive while
                // nothing is listening for its transaction id.
                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ iq) {
                        LogUtils.d(API_DELAY_TAG, "getIceServers delay=" + (System.currentTimeMillis() - apiCallStartedTimeMs) + "ms");

                        // An error reply is converted by the base buildError with this method's
                        // code; otherwise the reply's response data becomes the success payload.
                        if (iq.hasError())
                            processCallback(callback, buildError(812, iq.getError()));
                        else
                            processCallback(callback, NcResultBuilder.buildSuccess(iq.getResponseData()));
                    }

                }, filter);

                sendPacket(getIceServersIQ);
            }
        });
    }

    /**
     * Uses code 801 when the connection check fails but 802 when the reply carries an error. The
     * timer starts before checkConnected, so the logged delay includes the connection check. For
     * example, a 200 ms check followed by a reply 50 ms after sending logs about 250ms.
     */
    public void join(final int user_type,
                     final String play_app_id,
                     final int vp_width,
                     final int vp_height,
                     final int create_type,
                     final int err_code,
                     final String err_msg,
                     final NcCallback callback) {
        LogUtils.d(TAG, "join call(for agent)");

        final long apiCallStartedTimeMs = System.currentTimeMillis();

        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onConnectFail(ErrorData errorData) {
                processCallback(callback, NcResultBuilder.buildError(801, 3001, ""));
            }

            @Override
            public void onSuccess() {
                final JoinIQ joinIQ = new JoinIQ();
                // The transaction id is read right after construction and before setParams, so the
                // id must not depend on the join parameters.
                IQTransactionIdFilter filter = new IQTransactionIdFilter(joinIQ.getTransactionId());

                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ iq) {
                        LogUtils.d(API_DELAY_TAG, "join delay=" + (System.currentTimeMillis() - apiCallStartedTimeMs) + "ms");

                        if (iq.hasError())
                            processCallback(callback, buildError(802, iq.getError()));
                        else
                            processCallback(callback, NcResultBuilder.buildSuccess(iq.getResponseData()));
                    }

                }, filter);

                // Parameters are applied after the listener is in place and just before sending;
                // all seven values go into the packet unchanged.
                joinIQ.setParams(user_type, play_app_id, vp_width, vp_height, create_type, err_code, err_msg);
                sendPacket(joinIQ);
            }
        });
    }

    /**
     * Sending leave room request packet
     * @param user_type
     * @param room_id
     * @param callback
     *
     */
    public void leaveRoom(final int user_type, final String room_id, final NcCallback callback) {
        // Uses code 803 for both a failed connection check and an error reply; the delay is timed
        // from inside onSuccess.
        LogUtils.d(TAG, "leaveRoom call.");

        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onConnectFail(ErrorData errorData) {
                processCallback(callback, NcResultBuilder.buildError(803, 3001, ""));
            }

            @Override
            public void onSuccess() {
                final long apiCallStartedTimeMs = System.currentTimeMillis();

                // Numbered debug lines trace progress: 1 and 2 bracket packet and filter creation,
                // 5 comes just before sending, 3 is logged when the reply arrives, and 4 is logged
                // only for an error reply.
                LogUtils.d(TAG, "leaveRoom call. 1");
                final LeaveRoomIQ leaveRoomIQ = new LeaveRoomIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(leaveRoomIQ.getTransactionId());
                LogUtils.d(TAG, "leaveRoom call. 2");

                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ iq) {
                        LogUtils.d(TAG, "leaveRoom call. 3");
                        LogUtils.d(API_DELAY_TAG, "leaveRoom delay=" + (System.currentTimeMillis() - apiCallStartedTimeMs) + "ms");

                        if (iq.hasError()) {
                            LogUtils.d(TAG, "leaveRoom call. 4");
                            processCallback(callback, buildError(803, iq.getError()));
                        }

                        else
                            processCallback(callback, NcResultBuilder.buildSuccess(iq.getResponseData()));
                    }

                }, filter);

                leaveRoomIQ.setParams(user_type, room_id);
                LogUtils.d(TAG, "leaveRoom call. 5");
                sendPacket(leaveRoomIQ);
            }
        });
    }

    /**
     * Sending register user request packet
     * @param callback
     *
     */
    void registerUser(final NcCallback callback) {
        // Package-private, unlike the other request methods. It shares connection-failure code 801
        // with join, reports error replies as 820, and starts its timer before the connection
        // check.
        LogUtils.d(TAG, "registerUser call");

        final long apiCallStartedTimeMs = System.currentTimeMillis();

        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onConnectFail(ErrorData errorData) {
                processCallback(callback, NcResultBuilder.buildError(801, 3001, ""));
            }

            @Override
            public void onSuccess() {
                RegisterUserIQ registerUserIQ = new RegisterUserIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(registerUserIQ.getTransactionId());

                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ iq) {
                        LogUtils.d(API_DELAY_TAG, "registerUser delay=" + (System.currentTimeMillis() - apiCallStartedTimeMs) + "ms");

                        if (iq.hasError())
                            processCallback(callback, buildError(820, iq.getError()));
                        else
                            processCallback(callback, NcResultBuilder.buildSuccess(iq.getResponseData()));
                    }

                }, filter);

                // The packet always carries the fixed argument 0; callers of this method cannot
                // choose it.
                registerUserIQ.setParams(0);
                sendPacket(registerUserIQ);
            }
        });
    }

    /**
     * Uses code 811 for both failure paths. The command string is included in the delay log, so
     * timings of different message commands can be told apart.
     */
    public void sendMessage(final String command, final String room_id, final int user_type, final boolean isTxn, final Map<String, Object> options, final NcCallback callback) {
        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onConnectFail(ErrorData errorData) {
                processCallback(callback, NcResultBuilder.buildError(811, 3001, ""));
            }

            @Override
            public void onSuccess() {
                final long apiCallStartedTimeMs = System.currentTimeMillis();

                SendMessageIQ sendMessageIQ = new SendMessageIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(sendMessageIQ.getTransactionId());

                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ iq) {
                        final long apiDelay = System.currentTimeMillis() - apiCallStartedTimeMs;
                        LogUtils.d(API_DELAY_TAG, "sendMessage " + command + " delay=" + apiDelay + "ms");

                        if (iq.hasError())
                            processCallback(callback, buildError(811, iq.getError()));
                        else
                            processCallback(callback, NcResultBuilder.buildSuccess(iq.getResponseData()));
                    }

                }, filter);

                // Only the option values are logged, one line each, without their keys. A null map
                // is logged as "there is no val" and is still passed to setParams as null.
                if (options != null) {
                    for (Object val : options.values()) {
                        LogUtils.d(TAG, "options val: " + val);
                    }
                } else {
                    LogUtils.d(TAG, "there is no val");
                }

                sendMessageIQ.setParams(command, room_id, user_type, isTxn, options);
                sendPacket(sendMessageIQ);
            }
        });
    }

    /**
     * Uses code 817 for both failure paths. The single user_type is the only parameter carried in
     * the packet.
     */
    public void signalingKeepAliveIQ(final int user_type, final NcCallback callback) {
        LogUtils.d(TAG, "signalingKeepAliveIQ calls");

        checkConnected(new CheckCligateConnectCallback() {
            @Override
            public void onConnectFail(ErrorData errorData) {
                processCallback(callback, NcResultBuilder.buildError(817, 3001, ""));
            }

            @Override
            public void onSuccess() {
                final long apiCallStartedTimeMs = System.currentTimeMillis();

                final SignalingKeepAliveIQ signalingKeepAliveIQ = new SignalingKeepAliveIQ();
                IQTransactionIdFilter filter = new IQTransactionIdFilter(signalingKeepAliveIQ.getTransactionId());

                mConnection.addPacketListener(new IQListener(mConnection) {
                    @Override
                    public void processPacket(IQ iq) {
                        LogUtils.d(API_DELAY_TAG, "signalingKeepAliveIQ delay=" + (System.currentTimeMillis() - apiCallStartedTimeMs) + "ms");

                        if (iq.hasError())
                            processCallback(callback, buildError(817, iq.getError()));
                        else
                            processCallback(callback, NcResultBuilder.buildSuccess(iq.getResponseData()));
                    }

                }, filter);

                signalingKeepAliveIQ.setParams(user_type);
                sendPacket(signalingKeepAliveIQ);
            }
        });
    }
}
