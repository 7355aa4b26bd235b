/*
 * Turns SDK calls into request packets for the gate server through one shared client, reachable
 * via getInstance, that reuses the connection and session inherited from GateConnection. Every
 * public API method follows the same path: ensureConnected, then on success build a request,
 * register a packet listener filtered by that request's transaction id, fill the request and send
 * it. When the matching Iq arrives, the handler logs the round-trip delay and passes either an
 * operation-tagged error result or a result parsed by ApiResultFactory to notifyCompleted.
 * Response and notification parsers are registered in ProviderRegistry only when setServerAddress
 * is called. A failed connection is reported as error code 3002 to the global event listener,
 * except in leaveRoom, which completes the callback with null.
 */
package com.sybenex.yetisdk;

import com.sybenex.yetisdk.packet.filter.PacketIdFilter;
import com.sybenex.yetisdk.channel.packet.presence.PresenceMessage;
import com.sybenex.yetisdk.channel.packet.presence.UserInfo2;
import com.sybenex.yetisdk.channel.packet.presence.UserLogout2;
import com.sybenex.yetisdk.channel.packet.push.GetPushsBadgeCountRequest;
import com.sybenex.yetisdk.channel.packet.push.ListPushsRequest;
import com.sybenex.yetisdk.channel.packet.push.ListUserCategoryOptionsRequest;
import com.sybenex.yetisdk.channel.packet.push.ListUserGameOptionsRequest;
import com.sybenex.yetisdk.channel.packet.push.RemovePushsRequest;
import com.sybenex.yetisdk.channel.packet.push.UpdateUserCategoryOptionRequest;
import com.sybenex.yetisdk.channel.packet.push.UpdateUserGameOptionRequest;
import com.sybenex.yetisdk.signaling.request.DeleteDeviceRequest;
import com.sybenex.yetisdk.signaling.request.GetAppDataRequest;
import com.sybenex.yetisdk.signaling.request.GetIceServersRequest;
import com.sybenex.yetisdk.signaling.request.GetMultiPlayAccountsRequest;
import com.sybenex.yetisdk.signaling.request.GetSecurityCodeRequest;
import com.sybenex.yetisdk.signaling.request.JoinRequest;
import com.sybenex.yetisdk.signaling.request.LeaveRoomRequest;
import com.sybenex.yetisdk.signaling.request.ListDevicesRequest;
import com.sybenex.yetisdk.signaling.request.ListGamesRequest;
import com.sybenex.yetisdk.signaling.request.NotifySignalingMessage;
import com.sybenex.yetisdk.signaling.request.RegisterUserRequest;
import com.sybenex.yetisdk.signaling.request.SendMessage;
import com.sybenex.yetisdk.signaling.request.SetAppData;
import com.sybenex.yetisdk.signaling.request.UnregisterUser;
import com.sybenex.yetisdk.signaling.request.UpdateDevice;
import com.sybenex.yetisdk.signaling.request.UpdateMultiPlayAccounts;
import com.sybenex.yetisdk.channel.packet.handler.BasePacketHandler;
import com.sybenex.yetisdk.parser.ProviderRegistry;
import com.sybenex.yetisdk.packet.Iq;

import java.util.List;
import java.util.Map;

/**
 * Singleton facade over the gate connection; every request method is asynchronous and returns
 * before the server replies, delivering its outcome later through the ResultCallback it was given.
 */
class YetiApiClient extends GateConnection {
    /**
     * Log tag for the "call" entry lines; the latency lines written from the response handlers use
     * the separate "API_DELAY" tag instead.
     */
    private static final String TAG = "d";
    /**
     * Lazily created shared instance, assigned only inside getInstance and never reset in this
     * class.
     */
    private static YetiApiClient instance;

    /**
     * Private so that getInstance is the only way to obtain a client.
     */
    private YetiApiClient() {
    }

    /**
     * Creates the instance on first use and returns the same object on every later call.
     */
    public static YetiApiClient getInstance() {
        // First check without locking, so calls after creation skip the synchronized block
        // entirely.
        if (instance == null) {
            synchronized (YetiApiClient.class) {
                // Checked again under the class lock because two threads can both pass the first
                // check; only the first to enter the block creates the object, so at most one
                // instance is built.
                if (instance == null) {
                    instance = new YetiApiClient();
                }
            }
        }
        return instance;
    }

    // Registers the response parsers for IQ paths and the parsers for server-pushed notifications.
    private void registerProviders() {
        // All parsers go into the process-wide registry, so they apply to whatever session later
        // parses incoming packets, not only to this client.
        ProviderRegistry registry = ProviderRegistry.getInstance();
        // IQ providers are keyed by the request path and parse replies to requests this client
        // sends; each path here matches one of the request types used by the methods below.
        registry.setIqProvider("/YetiSignaling/RegisterUser", new RegisterUserRequest.Parser());
        registry.setIqProvider("/YetiSignaling/UnregisterUser", new UnregisterUser.Provider());
        registry.setIqProvider("/YetiSignaling/Join", new JoinRequest.Parser());
        registry.setIqProvider("/YetiSignaling/LeaveRoom", new LeaveRoomRequest.Parser());
        registry.setIqProvider("/YetiSignaling/SendMessage", new SendMessage.Provider());
        registry.setIqProvider("/YetiSignaling/GetIceServers", new GetIceServersRequest.Parser());
        registry.setIqProvider("/YetiSignaling/ListGames", new ListGamesRequest.Parser());
        registry.setIqProvider("/YetiSignaling/SetAppData", new SetAppData.Provider());
        registry.setIqProvider("/YetiSignaling/GetAppData", new GetAppDataRequest.Parser());
        registry.setIqProvider("/YetiSignaling/GetSecurityCode", new GetSecurityCodeRequest.Parser());
        registry.setIqProvider("/YetiSignaling/ListDevices", new ListDevicesRequest.Parser());
        registry.setIqProvider("/YetiSignaling/UpdateDevice", new UpdateDevice.Provider());
        registry.setIqProvider("/YetiSignaling/DeleteDevice", new DeleteDeviceRequest.Parser());
        registry.setIqProvider("/YetiSignaling/GetMultiPlayAccounts", new GetMultiPlayAccountsRequest.Parser());
        registry.setIqProvider("/YetiSignaling/UpdateMultiPlayAccounts", new UpdateMultiPlayAccounts.Provider());
        // The push-related paths use a second path prefix but are registered in the same way as
        // the signaling paths above.
        registry.setIqProvider("/YetiPush/GetPushsBadgeCount", new GetPushsBadgeCountRequest.GetPushsBadgeCountParser());
        registry.setIqProvider("/YetiPush/ListPushs", new ListPushsRequest.ListPushsParser());
        registry.setIqProvider("/YetiPush/RemovePushs", new RemovePushsRequest.RemovePushsParser());
        registry.setIqProvider("/YetiPush/ListUserGameOptions", new ListUserGameOptionsRequest.ListUserGameOptionsParser());
        registry.setIqProvider("/YetiPush/UpdateUserGameOption", new UpdateUserGameOptionRequest.UpdateUserGameOptionParser());
        registry.setIqProvider("/YetiPush/ListUserCategoryOptions", new ListUserCategoryOptionsRequest.ListUserCategoryOptionsParser());
        registry.setIqProvider("/YetiPush/UpdateUserCategoryOption", new UpdateUserCategoryOptionRequest.UpdateUserCategoryOptionParser());
        // Notification providers handle packets the server pushes without a preceding request, so
        // no transaction-id listener in this class ever sees them.
        registry.setNotificationProvider("/Presence/Message", new PresenceMessage.PresenceMessageParser());
        registry.setNotificationProvider("/Presence/UserInfo", new UserInfo2.UserInfoParser());
        registry.setNotificationProvider("/Presence/UserLogout", new UserLogout2.UserLogoutParser());
        registry.setNotificationProvider("/YetiSignaling/NotifySignaling", new NotifySignalingMessage.Parser());
    }

    /**
     * Sets the enabled flag for one category inside an app group; the result or error reaches
     * resultCallback only if the connection succeeds.
     */
    public void updateUserCategoryOptions(final int appGroupId, final int categoryId, final boolean enabled, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "updateUserCategoryOptions call");
        // ensureConnected runs the request only from onSuccess, so no packet is built or sent
        // while the gate is unreachable.
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                // The start time is taken after the connection is up, so the logged delay covers
                // only the request and reply. For example, if connecting takes 300 ms and the
                // reply comes 50 ms after sending, this logs 50 ms, whereas methods that stamp the
                // time before ensureConnected, such as unregisterUser, would log 350 ms.
                final long currentTimeMillis = System.currentTimeMillis();
                UpdateUserCategoryOptionRequest updateUserCategoryOptionRequest = new UpdateUserCategoryOptionRequest();
                // The listener is added before sendPacket so a reply that arrives immediately
                // cannot slip past unobserved; the PacketIdFilter makes only the Iq carrying this
                // request's transaction id reach handle.
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        // Elapsed time is computed when the reply is handled, using the start time
                        // captured in the enclosing onSuccess.
                        YetiLog.debug("API_DELAY", "updateUserCategoryOptionsIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        // A channel error becomes an error result tagged with this operation, so
                        // the callback can tell which call failed.
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.updateUserCategoryOptions(), iq.getChannelError()));
                        } else {
                            // On success the result is built by ApiResultFactory.fromJson from the
                            // value iq.getSourceId() returns.
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(updateUserCategoryOptionRequest.getTransactionId()));
                // The filter above already used the transaction id read before setOption, so this
                // flow relies on the id staying the same once the request is filled.
                updateUserCategoryOptionRequest.setOption(appGroupId, categoryId, enabled);
                // Sending is the last step, after both the listener and the payload are in place.
                YetiApiClient.this.sendPacket(updateUserCategoryOptionRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                // The error handed to onFailure is not forwarded; a new ErrorData2 with code 3002
                // goes to the global listener, and resultCallback is not called on this path.
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Lists the per-category options for one app group; apart from the request type and its single
     * parameter it follows the same flow as updateUserCategoryOptions.
     */
    public void listUserCategoryOptions(final int appGroupId, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "listUserCategoryOptions call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                // Stamped inside onSuccess, so the logged delay excludes connection time.
                final long currentTimeMillis = System.currentTimeMillis();
                ListUserCategoryOptionsRequest listUserCategoryOptionsRequest = new ListUserCategoryOptionsRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "listUserCategoryOptionsIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.listUserCategoryOptions(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(listUserCategoryOptionsRequest.getTransactionId()));
                // Only the app group id is set on this request before it is sent.
                listUserCategoryOptionsRequest.setAppGroupId(appGroupId);
                YetiApiClient.this.sendPacket(listUserCategoryOptionsRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                // Connection failure again goes to the global event listener as 3002 instead of to
                // the caller's callback.
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Removes a user registration for an app; the reply is routed back to resultCallback through
     * the transaction-id filter.
     */
    public void unregisterUser(final int appId, final String userId, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "unregisterUser call");
        // Unlike the category and game option methods, the time is stamped before ensureConnected,
        // so the logged delay includes any time spent connecting.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                UnregisterUser unregisterUser = new UnregisterUser();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "unregisterUser delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            // Channel errors are turned into an operation-tagged error result
                            // before completion.
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.registerUser(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(unregisterUser.getTransactionId()));
                // The app id and user id are applied only after the listener is registered and
                // just before sending.
                unregisterUser.configure(appId, userId);
                YetiApiClient.this.sendPacket(unregisterUser);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Registers a user and device with a push token for an app; all four values go into the
     * request in a single populate call.
     */
    public void registerUser(final int appId, final String userId, final String deviceId, final String pushToken, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "registerUser call");
        // Stamped before connecting, so slow connection setup appears in this method's logged
        // delay.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                RegisterUserRequest registerUserRequest = new RegisterUserRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "registerUser delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.registerUser(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(registerUserRequest.getTransactionId()));
                // Filled after the listener exists, so the transaction id used for filtering is
                // the one the sent packet carries.
                registerUserRequest.populate(appId, userId, deviceId, pushToken);
                YetiApiClient.this.sendPacket(registerUserRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Joins a room for the given user and device, sending the device name and caller-supplied
     * metadata string with the request.
     */
    public void join(final int appId, final String roomId, final String userId, final String deviceId, final String deviceName, final String metadata, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "join call");
        // The start time precedes ensureConnected, so the join delay log counts connection time as
        // well as the server's reply time.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                JoinRequest joinRequest = new JoinRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "join delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.join(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(joinRequest.getTransactionId()));
                // All six request fields are set in one populate call just before the packet is
                // sent.
                joinRequest.populate(appId, roomId, userId, deviceId, deviceName, metadata);
                YetiApiClient.this.sendPacket(joinRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Requests games for an app and user, optionally narrowed by a list of game ids and a map of
     * filter names to value lists.
     */
    public void listGames(final int appId, final String userId, final List<String> gameIds, final Map<String, List<String>> filters, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "listGames call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                ListGamesRequest listGamesRequest = new ListGamesRequest();
                // Here the request is populated before the listener is added; either order works
                // because the only requirement is that both happen before sendPacket.
                listGamesRequest.populate(appId, userId, gameIds, filters);
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "listGames delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            // Errors are tagged as the listGames operation so the caller can tell
                            // them apart from other calls sharing the same callback type.
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.listGames(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(listGamesRequest.getTransactionId()));
                // Only sent once the filter for its transaction id is registered.
                YetiApiClient.this.sendPacket(listGamesRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Turns the game option on or off for one app; the time is stamped inside onSuccess, so
     * connection time is excluded from the log.
     */
    public void updateUserGameOptions(final int appId, final boolean enabled, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "updateUserGameOptions call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                UpdateUserGameOptionRequest updateUserGameOptionRequest = new UpdateUserGameOptionRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "updateUserGameOptionsIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.updateUserGameOptions(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(updateUserGameOptionRequest.getTransactionId()));
                // The app id and flag are set after registration of the listener, matching the
                // order used by the category option update.
                updateUserGameOptionRequest.setOption(appId, enabled);
                YetiApiClient.this.sendPacket(updateUserGameOptionRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Takes no request parameters; only the callback is supplied, and the request is readied by
     * prepare.
     */
    public void listUserGameOptions(final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "listUserGameOptions call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                ListUserGameOptionsRequest listUserGameOptionsRequest = new ListUserGameOptionsRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "listUserGameOptionsIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.listUserGameOptions(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(listUserGameOptionsRequest.getTransactionId()));
                // prepare is called just before sending, after the listener has been attached.
                listUserGameOptionsRequest.prepare();
                YetiApiClient.this.sendPacket(listUserGameOptionsRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Providers are registered after the superclass stores the address, so every call to this
     * method registers the full parser set again; requests sent before the first call have no
     * parsers registered by this class.
     */
    @Override
    public void setServerAddress(String host, int port) {
        super.setServerAddress(host, port);
        // Without this step, replies on the paths listed in registerProviders would not be parsed
        // by the providers registered here.
        registerProviders();
    }

    /**
     * Fetches ICE server data for a user and app; unlike most methods it writes no "call" entry
     * under TAG.
     */
    public void getIceServers(final String userId, final int appId, final ResultCallback resultCallback) {
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                GetIceServersRequest getIceServersRequest = new GetIceServersRequest();
                // Populated immediately after construction, before the listener is registered,
                // which is fine because both steps precede sendPacket.
                getIceServersRequest.populate(userId, appId);
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "getIceServers delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.getIceServers(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(getIceServersRequest.getTransactionId()));
                // The reply is parsed and handed to resultCallback by the handler registered just
                // above.
                YetiApiClient.this.sendPacket(getIceServersRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Lists pushes for a user and app, paged by offset and limit; the app id is a String here
     * while the signaling calls take it as an int.
     */
    public void listPushs(final String userId, final String appId, final int offset, final int limit, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "listPushs call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                ListPushsRequest listPushsRequest = new ListPushsRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        // The delay is measured from inside onSuccess, so only the request and
                        // reply are counted.
                        YetiLog.debug("API_DELAY", "listPushs delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.listPushs(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(listPushsRequest.getTransactionId()));
                // Paging values are passed through unchanged; this method does not check them.
                listPushsRequest.configure(userId, appId, offset, limit);
                YetiApiClient.this.sendPacket(listPushsRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Sends a typed message with a payload map to a target for an app; it logs no "call" entry,
     * and the message type is included in the delay log line.
     */
    public void sendMessage(final String messageType, final String targetId, final int appId, final Map<String, Object> payload, final ResultCallback resultCallback) {
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                SendMessage sendMessage = new SendMessage();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        // Including messageType lets delays for different message types be told
                        // apart in the shared "API_DELAY" log.
                        YetiLog.debug("API_DELAY", "sendMessage " + messageType + " delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.sendMessage(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(sendMessage.getTransactionId()));
                // The target, app id and payload are applied only after the reply listener is in
                // place.
                sendMessage.configure(messageType, targetId, appId, payload);
                YetiApiClient.this.sendPacket(sendMessage);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Removes a push for an app, identified by the two string ids; the outcome reaches
     * resultCallback only after a successful connect.
     */
    public void removePushs(final String appId, final String pushId, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "removePushs call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                RemovePushsRequest removePushsRequest = new RemovePushsRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "removePushsIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.removePushs(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(removePushsRequest.getTransactionId()));
                // Both ids are set in one call just before the request is sent.
                removePushsRequest.setIds(appId, pushId);
                YetiApiClient.this.sendPacket(removePushsRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Requests badge counts for a list of app ids; the list is attached right after the request is
     * constructed.
     */
    public void getPushsBadgeCount(final List<String> appIds, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "getPushsBadgeCount call");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                GetPushsBadgeCountRequest getPushsBadgeCountRequest = new GetPushsBadgeCountRequest();
                // Set before the listener is registered; the order only matters relative to
                // sendPacket.
                getPushsBadgeCountRequest.setAppIds(appIds);
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "getPushsBadgeCount delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.getPushsBadgeCount(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(getPushsBadgeCountRequest.getTransactionId()));
                YetiApiClient.this.sendPacket(getPushsBadgeCountRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Leaves a room for an app; this is the one method whose failures all end in resultCallback
     * rather than in the global event listener.
     */
    public void leaveRoom(final int appId, final String roomId, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "leaveRoom call.");
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                final long currentTimeMillis = System.currentTimeMillis();
                LeaveRoomRequest leaveRoomRequest = new LeaveRoomRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "leaveRoom delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            // A channel error completes the callback with null instead of an error
                            // result, so callers of leaveRoom must treat a null result as failure.
                            YetiApiClient.this.notifyCompleted(resultCallback, null);
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(leaveRoomRequest.getTransactionId()));
                leaveRoomRequest.populate(appId, roomId);
                YetiApiClient.this.sendPacket(leaveRoomRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                // A connection failure is also reported as a null completion, and the global
                // listener is not told.
                YetiApiClient.this.notifyCompleted(resultCallback, null);
            }
        });
    }

    /**
     * Deletes a device record for a user within an app, identified by device id and name.
     */
    public void deleteDevice(final int appId, final String userId, final String deviceId, final String deviceName, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "deleteDevice call");
        // Stamped before ensureConnected, so the deleteDevice delay log includes connection time.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                DeleteDeviceRequest deleteDeviceRequest = new DeleteDeviceRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "deleteDeviceIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.deleteDevice(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(deleteDeviceRequest.getTransactionId()));
                // All four identifying values are set right before the request goes out.
                deleteDeviceRequest.populate(appId, userId, deviceId, deviceName);
                YetiApiClient.this.sendPacket(deleteDeviceRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Updates a device's name, type and push token for a user within an app.
     */
    public void updateDevice(final int appId, final String userId, final String deviceId, final String deviceName, final String deviceType, final String pushToken, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "updateDevice call");
        // The start time precedes connecting, so the updateDevice delay includes connection time.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                UpdateDevice updateDevice = new UpdateDevice();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "updateDeviceIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.updateDevice(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(updateDevice.getTransactionId()));
                // The six values go into the request in one configure call after the listener is
                // registered.
                updateDevice.configure(appId, userId, deviceId, deviceName, deviceType, pushToken);
                YetiApiClient.this.sendPacket(updateDevice);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Requests a security code for a user within an app.
     */
    public void getSecurityCode(final int appId, final String userId, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "getSecurityCode call");
        // Stamped before connecting, so the logged getSecurityCode delay includes connection time.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                GetSecurityCodeRequest getSecurityCodeRequest = new GetSecurityCodeRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "getSecurityCodeIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.getSecurityCode(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(getSecurityCodeRequest.getTransactionId()));
                // The app id and user id are the only request fields; they are applied just before
                // sending.
                getSecurityCodeRequest.populate(appId, userId);
                YetiApiClient.this.sendPacket(getSecurityCodeRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }

    /**
     * Lists the devices registered for a user within an app.
     */
    public void listDevices(final int appId, final String userId, final ResultCallback resultCallback) {
        YetiLog.debug(TAG, "listDevices call");
        // Stamped before ensureConnected, so the listDevices delay includes connection time.
        final long currentTimeMillis = System.currentTimeMillis();
        ensureConnected(new ConnectCallback() {
            @Override
            public void onSuccess() {
                ListDevicesRequest listDevicesRequest = new ListDevicesRequest();
                YetiApiClient.this.gateSession.addPacketListener(new BasePacketHandler(YetiApiClient.this.gateSession) {
                    @Override
                    public void handle(Iq iq) {
                        YetiLog.debug("API_DELAY", "listDevicesIQ delay=" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        if (iq.hasChannelError()) {
                            YetiApiClient.this.notifyCompleted(resultCallback, YetiApiClient.this.makeErrorResult(YetiError.Operation.listDevices(), iq.getChannelError()));
                        } else {
                            YetiApiClient.this.notifyCompleted(resultCallback, ApiResultFactory.fromJson(iq.getSourceId()));
                        }
                    }
                }, new PacketIdFilter(listDevicesRequest.getTransactionId()));
                // Populated after the listener is attached, keeping the filter and the sent packet
                // on the same transaction id.
                listDevicesRequest.populate(appId, userId);
                YetiApiClient.this.sendPacket(listDevicesRequest);
            }

            @Override
            public void onFailure(ErrorData2 error) {
                // Only the global event listener learns of the connection failure here; when it is
                // null the failure is silently dropped.
                if (YetiClient.getEventListener() != null) {
                    YetiClient.getEventListener().onError(new ErrorData2(3002));
                }
            }
        });
    }
}
